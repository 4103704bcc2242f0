/*
 * Posts EventBus events from any thread so that delivery starts on the Android main thread.
 */
package com.galvedor.neptune.utils;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

/**
 * Utils for manipulate with EventBuss;
 *
 */

public final class EventBussUtils {

    private EventBussUtils() {

    }

    public static void postActionInMainThread(final Object event) {
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(event));
    }
}
