package com.helpshift.support;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the support SDK's Support (its service can't be had here): the conversation is a
 * plain dialog that says so.
 */
public class Support {

    public static void setSDKLanguage(String language) {
    }

    public static void showConversation(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Support")
                .setMessage("The support conversation is not available here.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
