package com.galvedor.neptune.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.orhanobut.logger.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {

    /**
     * Method checks if network is online(packets could be sent)
     *
     * @return true if network is online
     */
    public static boolean isOnline(final Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no active network, which counts as offline.
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Resolves the address of the DNS server in use.
     *
     * @return DNS address or N/A if DNS was not found
     */
    public static String getDnsServer() {
        try {
            // Looks up a public name whose answer reflects the resolver making the query; a
            // blocking DNS call, so keep it off the main thread.
            final InetAddress[] addresses = InetAddress.getAllByName("whoami.akamai.net");

            for (final InetAddress address : addresses) {
                // Only the first IPv4-shaped address is returned; IPv6 results fail isValidIP and
                // are skipped.
                if (isValidIP(address.getHostAddress())) {
                    return address.getHostAddress();
                }
            }
        } catch (final UnknownHostException e) {
            Logger.e(e.toString());
        }

        return "N/A";
    }

    /**
     * Checks provided String for IPv4 address validity
     *
     * @param _data String to check
     * @return true if semi-validation passed
     */
    public static boolean isValidIP(final String _data) {
        try {
            // Rejects a trailing dot up front because split drops trailing empty strings, so
            // "1.2.3.4." would otherwise split into four parts.
            if (_data == null || _data.isEmpty() || _data.endsWith(".")) {
                return false;
            }

            final String[] parts = _data.split("\\.");
            if (parts.length != 4) {
                return false;
            }

            for (final String s : parts) {
                // A non-numeric or empty part throws NumberFormatException, caught below as false.
                // "+1" parses and passes, hence the semi-validation.
                final int i = Integer.parseInt(s);
                if (i < 0 || i > 255) {
                    return false;
                }
            }

            return true;
        } catch (final NumberFormatException e) {
            return false;
        }
    }
}
