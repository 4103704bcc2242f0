package com.helpshift.support;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the support SDK's Support (its service can't be had here): the conversation is a
 * plain dialog that says so, in the language last set.
 */
public class Support {

    private static String sdkLanguage = "en";

    public static void setSDKLanguage(String language) {
        sdkLanguage = language;
    }

    public static void showConversation(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Support")
                .setMessage("zh_CN".equals(sdkLanguage)
                        ? "客服对话在此不可用。"
                        : "The support conversation is not available here.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
