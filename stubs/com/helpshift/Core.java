package com.helpshift;

import android.app.Application;

import com.helpshift.util.HelpshiftContext;

/**
 * Stand-in for the support SDK's Core (its service can't be had here): install only keeps the
 * application for HelpshiftContext.
 */
public class Core {

    public static void install(Application application) {
        HelpshiftContext.setApplicationContext(application);
    }
}
