/*
 * Plain fields set by Gson from the configuration answer; Task keeps one so uploaded results carry
 * the settings they were gathered with.
 */
package com.galvedor.neptune.model;

/**
 * Settings of one polling routine.
 */
public class RoutineConfiguration {
    public boolean errorSendingEnabled;
    public int httpFailedTimeoutMs;
    public int httpFailedRetryCount;
    public int httpsFailedTimeoutMs;
    public int httpsFailedRetryCount;
    public boolean requestUseTrustAllFactory;
    public int locationManagerCheckDelayHours;
    public int tracerouteMaxHops;
}
