package com.galvedor.neptune.model.event;

/**
 * Polling state for the home screen: whether a run is active and its progress in percent.
 */
public class PollingEvent {

    private boolean active;

    private int progress;

    public PollingEvent(boolean active, int progress) {
        this.active = active;
        this.progress = progress;
    }

    public boolean isActive() {
        return active;
    }

    public int getProgress() {
        return progress;
    }
}
