/*
 * Starts MainService's main flow in response to three system broadcasts. It starts on a
 * connectivity change that finds the device online, on boot completion, and on a location mode
 * change that leaves location enabled.
 */
package com.galvedor.neptune.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galvedor.neptune.utils.LocationManager;
import com.galvedor.neptune.utils.NetworkUtils;

public class MainReceiver extends BroadcastReceiver {

    /**
     * Debounces connectivity broadcasts. Only the first online report after process start, or
     * after an offline report, starts the flow. Being static, the flag outlives individual
     * receiver instances within one process.
     */
    private static boolean firstConnect = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (NetworkUtils.isOnline(context)) {
                if (firstConnect) {
                    firstConnect = false;
                    MainService.startMainFlow(context);
                }
            } else{
                // Going offline re-arms the flag, so the next online broadcast starts the flow
                // again.
                firstConnect = true;
            }

        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            MainService.startMainFlow(context);
        } else if ("android.location.MODE_CHANGED".equals(action)) {
            if (LocationManager.isLocationEnabled(context))
                MainService.startMainFlow(context);
        }
    }
}
