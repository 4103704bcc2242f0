/*
 * Gson-filled answer of the configuration call: the servers to poll grouped by configuration, the
 * routine settings, and version and timing values.
 */
package com.galvedor.neptune.model;

import java.util.List;

/**
 * Polling configuration handed out by the server.
 */
public class Configuration {

    private List<ConfigurationEntry> configs;
    private RoutineConfiguration routineConfiguration;
    private String updatedToken;
    /**
     * VersionHelper.isLastVersion treats the app as current when its version code is at least
     * this; an absent value stays 0, so every installed version then counts as current.
     */
    private int latestVersionCode;
    private String latestVersionLink;
    private int pollingPeriodMinutes;
    private int intermediateTickMinutes;

    public List<ConfigurationEntry> getConfigs() {
        return configs;
    }

    public RoutineConfiguration getRoutineConfiguration() {
        return routineConfiguration;
    }

    public String getUpdatedToken() {
        return updatedToken;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getLatestVersionLink() {
        return latestVersionLink;
    }

    public int getPollingPeriodMinutes() {
        return pollingPeriodMinutes;
    }

    public int getIntermediateTickMinutes() {
        return intermediateTickMinutes;
    }

    /**
     * One configuration: its keywords (comma-separated) and the request URIs of its servers.
     */
    public static class ConfigurationEntry {
        public String configurationId;
        public String keywords;
        public List<String> servers;
    }
}
