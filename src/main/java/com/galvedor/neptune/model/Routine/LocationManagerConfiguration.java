package com.galvedor.neptune.model.Routine;

/**
 * Location type and the settings the server sends with it.
 */
public class LocationManagerConfiguration {
    public int type;
    public int paymentsScreenOption;
    public String paymentsScreenOptionValue;
    public boolean useAppUpdatePrompt;
}
