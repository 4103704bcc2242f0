/*
 * Gathers one polling run for RestApiWrapper.sendPollResults, which serializes the whole object,
 * private fields included, as the request body.
 */
package com.galvedor.neptune.model;

import java.util.ArrayList;
import java.util.UUID;

/**
 * One polling run: its period, the configuration it used and the results it gathered.
 */
public class Task {

    private String uuid;
    private int status;
    private boolean sent;
    private String configsJson;
    private long startedDate;
    private long startDate;
    private long endDate;
    private RoutineConfiguration routineConfiguration;
    /**
     * Created empty with the task; getPollResults returns this list itself, so callers add results
     * to it directly and never get null.
     */
    private ArrayList<PollResult> pollResults = new ArrayList<>();

    public void setRandomUuid() {
        // Each call draws a new random version 4 UUID and replaces any earlier one.
        uuid = UUID.randomUUID().toString();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSent() {
        return sent;
    }

    /**
     * Only a flag on this object; setting it sends nothing.
     */
    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getConfigsJson() {
        return configsJson;
    }

    public void setConfigsJson(String configsJson) {
        this.configsJson = configsJson;
    }

    public void setStartedDate(long startedDate) {
        this.startedDate = startedDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public RoutineConfiguration getRoutineConfiguration() {
        return routineConfiguration;
    }

    public void setRoutineConfiguration(RoutineConfiguration routineConfiguration) {
        this.routineConfiguration = routineConfiguration;
    }

    public ArrayList<PollResult> getPollResults() {
        return pollResults;
    }
}
