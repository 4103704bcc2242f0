/*
 * Writes debug messages through the Logger library under the JPush tag.
 */
package com.galvedor.neptune.network.PushNotifications.JPush;

import com.orhanobut.logger.Logger;

public class JPushUtilities {

    private static final String TAG = "JPush";

    public static void log(String message) {
        Logger.t(TAG).d(message);
    }
}
