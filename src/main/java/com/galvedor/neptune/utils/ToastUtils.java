/*
 * Shows toasts from a string resource or from literal text, with a short, long or explicit
 * duration and an optional gravity. Every overload ends in one of the two four-argument methods,
 * and the shorter ones default to bottom gravity. Both post the toast through runOnUiThread, so
 * they can be called from any thread, and they do nothing when the activity is null.
 */
package com.galvedor.neptune.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    private static final String TAG = ToastUtils.class.getSimpleName();

    public static void showSimpleToast(Activity activity, int resId) {
        showSimpleToast(activity, resId, Toast.LENGTH_SHORT);
    }

    public static void showSimpleToastLong(Activity activity, int resId) {
        showSimpleToast(activity, resId, Toast.LENGTH_LONG);
    }

    public static void showSimpleToast(Activity activity, String text) {
        showSimpleToast(activity, text, Toast.LENGTH_SHORT);
    }

    public static void showSimpleToast(final Activity activity, final int resId, final int duration) {
        showSimpleToast(activity, Gravity.BOTTOM, resId, duration);
    }

    public static void showSimpleToast(final Activity activity, final String text, final int duration) {
        showSimpleToast(activity, Gravity.BOTTOM, text, duration);
    }

    public static void showSimpleToast(final Activity activity, final int gravity, final int resId, final int duration) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity, resId, duration);
                // Keeps the horizontal position and shifts the toast 50 pixels from its gravity
                // edge.
                toast.setGravity(gravity, 0, 50);
                toast.show();
            });
        }
    }

    public static void showSimpleToast(final Activity activity, final int gravity, final String text, final int duration) {
        // Null or empty text is dropped without showing anything; the resource-id variant has no
        // such check.
        if (activity != null && !TextUtils.isEmpty(text)) {
            activity.runOnUiThread(() -> {
                Toast toast = Toast.makeText(activity, text, duration);
                toast.setGravity(gravity, 0, 50);
                toast.show();
            });
        }
    }
}
