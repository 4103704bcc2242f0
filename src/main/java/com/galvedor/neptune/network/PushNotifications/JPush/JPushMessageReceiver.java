package com.galvedor.neptune.network.PushNotifications.JPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvedor.neptune.utils.NotificationUtils;

/**
 * Takes the custom messages that the push service broadcasts (action
 * cn.jpush.android.intent.MESSAGE_RECEIVED) and hands their JSON to JPushBroadcastManager.
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra(EXTRA_MESSAGE);
        JPushUtilities.log("[JPushMessageReceiver] " + json);

        // Subscribes NotificationUtils to the broadcast manager if this process has not done so yet.
        NotificationUtils.getInstance(context);
        JPushBroadcastManager.getInstance(context).sendBroadcast(json);
    }
}
