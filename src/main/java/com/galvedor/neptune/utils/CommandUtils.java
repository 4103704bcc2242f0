/*
 * Runs the system ping or traceroute command against one host and returns all the command's
 * standard output as one string. Bad hosts and I/O errors give an empty string. Both methods block
 * until the command ends.
 */
package com.galvedor.neptune.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandUtils {

    public static String ping(String ip) {
        String str = "";
        String host = hostArgument(ip);
        if (host == null) {
            return str;
        }
        Process process = null;
        try {
            // Passing an argument array avoids shell parsing of the host; "-c 8" sends eight
            // packets, so the call lasts about eight seconds or more.
            process = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "8", host});

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int read = 0;
            char[] chars = new char[4096];
            StringBuffer output = new StringBuffer();
            // read returns -1 only when the process closes its output, so this loop waits for the
            // command to finish. Standard error is not read.
            while ((read = reader.read(chars)) > 0) {
                output.append(chars, 0, read);
            }
            reader.close();
            str = output.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also closes the process's streams when reading failed.
            if (process != null) process.destroy();
        }
        return str;
    }


    public static String traceRoute(String ip) {
        String str = "";
        String host = hostArgument(ip);
        if (host == null) {
            return str;
        }

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"traceroute", host});

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int read = 0;
            char[] chars = new char[4096];
            StringBuffer output = new StringBuffer();
            while ((read = reader.read(chars)) > 0) {
                output.append(chars, 0, read);
            }
            reader.close();
            str = output.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also closes the process's streams when reading failed.
            if (process != null) process.destroy();
        }
        return str;
    }

    private static String hostArgument(String ip) {
        // String.valueOf turns a null ip into the text "null", which then passes the checks below.
        String host = String.valueOf(ip).trim();
        // A leading "-" would make the command parse the value as an option.
        if (host.isEmpty() || host.startsWith("-")) {
            return null;
        }
        return host;
    }
}
