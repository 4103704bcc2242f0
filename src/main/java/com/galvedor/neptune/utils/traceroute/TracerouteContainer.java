package com.galvedor.neptune.utils.traceroute;

/**
 * One hop of a traceroute: its address ("*" when it did not answer) and its time in ms.
 */
public class TracerouteContainer {

    private String ip;

    private float ms;

    public TracerouteContainer(String ip, float ms) {
        this.ip = ip;
        this.ms = ms;
    }

    public float getMs() {
        return ms;
    }
}
