package com.helpshift.util;

import android.content.Context;

/**
 * Stand-in for the support SDK's HelpshiftContext: holds the application context that
 * com.helpshift.Core.install gave it.
 */
public class HelpshiftContext {

    private static Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
