/*
 * Builds the hop list for one host by running ping once per TTL, from 1 up to the configured
 * maximum, and parsing each output. getTraceroute owns the loop and the parsing; ping runs the
 * command and returns its whole standard output.
 */
package com.galvedor.neptune.utils.traceroute;

import android.content.Context;

import com.galvedor.neptune.model.RoutineConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traceroute made of single pings with a growing TTL: each hop that drops the packet answers
 * "From ADDRESS ... Time to live exceeded", the host itself answers "bytes from ADDRESS ...
 * time=MS ms", which ends the trace.
 */
public class TracerouteWithPing {

    private static final Pattern FROM_PATTERN = Pattern.compile("[Ff]rom ([0-9.]+)");
    private static final Pattern TIME_PATTERN = Pattern.compile("time=([0-9.]+)");

    private final String host;
    private final int maxHops;

    public TracerouteWithPing(Context context, String host, RoutineConfiguration routineConfiguration) {
        this.host = host;
        this.maxHops = routineConfiguration.tracerouteMaxHops;
    }

    public ArrayList<TracerouteContainer> getTraceroute() throws IOException {
        ArrayList<TracerouteContainer> trace = new ArrayList<>();
        for (int ttl = 1; ttl <= maxHops; ttl++) {
            long start = System.currentTimeMillis();
            String output = ping(ttl);
            // The wall-clock time of the whole ping process. It is kept as the hop time when the
            // output carries no time= field, as a TTL-exceeded reply does not.
            float ms = System.currentTimeMillis() - start;

            Matcher from = FROM_PATTERN.matcher(output);
            if (!from.find()) {
                // No answering address means a silent hop, recorded as "*" with 0 ms; the trace
                // then goes on to the next TTL.
                trace.add(new TracerouteContainer("*", 0));
                continue;
            }
            Matcher time = TIME_PATTERN.matcher(output);
            if (time.find()) {
                ms = Float.parseFloat(time.group(1));
            }
            trace.add(new TracerouteContainer(from.group(1), ms));
            // Only the destination's reply contains "bytes from", so reaching the host stops the
            // loop; otherwise the trace ends after maxHops entries.
            if (output.contains("bytes from")) {
                break;
            }
        }
        return trace;
    }

    private String ping(int ttl) throws IOException {
        Process process = Runtime.getRuntime().exec(
                new String[]{"ping", "-n", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host});
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
        } finally {
            process.destroy();
        }
        return output.toString();
    }
}
