/*
 * Keeps one persistent notification under a fixed id that shows either a polling progress bar or a
 * summary of unread push messages. The singleton constructor creates the channel on API 26 and
 * later, prepares two builders and two pending intents, subscribes to push broadcasts and draws
 * the first summary. Each incoming push goes through redraw, which stores the message, counts
 * unread ones and rebuilds the default builder. showProgressNotification and
 * hideProgressNotification switch the same slot to and from the progress view. The inProgressShown
 * flag stops redraw from overwriting a visible progress bar.
 */
package com.galvedor.neptune.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.galvedor.neptune.App;
import com.galvedor.neptune.R;
import com.galvedor.neptune.helper.TextHelper;
import com.galvedor.neptune.model.NotificationMessageModel;
import com.galvedor.neptune.network.PushNotifications.JPush.JPushBroadcastManager;
import com.galvedor.neptune.network.PushNotifications.JPush.JPushUtilities;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.ui.activity.MainActivity;
import com.galvedor.neptune.ui.activity.NotificationsActivity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class NotificationUtils {

    /**
     * Progress and summary notifications share this id, so posting one replaces the other in the
     * status bar.
     */
    public static final int NOTIFICATION_ID = 124578;
    /**
     * Set on both builders so that, on API 26 and later, their notifications go to the channel
     * created in the constructor.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "com.neptunecybersecurity.neptune.notificationchannel";

    /**
     * Static, so Preferences.getInstance runs when this class is first loaded.
     */
    private static final Preferences preferences = Preferences.getInstance();

    private PendingIntent notificationsActivityIntent;
    private PendingIntent mainActivityIntent;

    private PushNotificationSubscriber pushNotificationSubscriber;

    private NotificationCompat.Builder inProgressBuilder;
    private NotificationCompat.Builder defaultBuilder;

    private NotificationManager notificationManager;
    private Vibrator vibrationHandler;

    private boolean inProgressShown = false;

    private static NotificationUtils instance;

    private static final Object lock = new Object();
    /**
     * Serialises redraw and hideProgressNotification. redraw reads the flag while holding it, so
     * locks are always taken in this order, then inProgressLock.
     */
    private static final Object calculationLock = new Object();
    private static final Object inProgressLock = new Object();

    public static NotificationUtils getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // Only the application context reaches the constructor, so the long-lived instance
                // does not hold on to the calling activity.
                instance = new NotificationUtils(context.getApplicationContext());
            }
            return instance;
        }
    }

    private NotificationUtils(Context context) {
        // The channel uses default importance. If creating it fails, the error is logged and
        // construction continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                CharSequence name = context.getString(R.string.app_name);
                String description = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                mChannel.setDescription(description);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);
            } catch (Exception e) {
                Logger.e("Unable to setup notification manager for Android 8.0.0+", e.getMessage());
            }
        }

        try {
            vibrationHandler = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Throwable e) {
            Logger.e("Unable to setup vibration manager", e.getMessage());
        }

        notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Both pending intents use request code 0, but they target different activities, so they
        // stay distinct and do not overwrite each other.
        mainActivityIntent = PendingIntent.getActivity(context, 0, intent, 0);

        Intent intention = new Intent(context, NotificationsActivity.class);
        intention.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationsActivityIntent = PendingIntent.getActivity(context, 0, intention, 0);

        // Ongoing, so the user cannot swipe it away. Its tap target is set later by redraw,
        // depending on whether unread messages exist.
        inProgressBuilder = new NotificationCompat.Builder(context);
        inProgressBuilder.setContentTitle(App.getInstance().getString(R.string.polling_in_progress))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(((BitmapDrawable) App.getInstance().getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                .setOngoing(true)
                .setChannelId(NOTIFICATION_CHANNEL_ID);

        defaultBuilder = new NotificationCompat.Builder(context);
        defaultBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setChannelId(NOTIFICATION_CHANNEL_ID);

        pushNotificationSubscriber = new PushNotificationSubscriber();
        // Every broadcast push message is routed to redraw with vibration enabled.
        JPushBroadcastManager.getInstance(context).registerReceiver(pushNotificationSubscriber);
        // Draws the summary from stored messages without adding a new one.
        redraw();
    }

    /**
     * Sets the flag before posting, so a redraw running at the same moment skips posting and does
     * not overwrite the bar. The bar is determinate: total 10 and current 3 show 30%.
     */
    void showProgressNotification(int total, int current) {
        setInProgressShown(true);

        inProgressBuilder.setProgress(total, current, false);

        Notification notification = inProgressBuilder.build();

        // Hide the large icon on the right side of the system notification layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The framework view id is looked up by name at runtime. A result of 0 means the id
            // does not exist on this device, and hiding is skipped.
            int i = App.getInstance().getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (i != 0) {
                if (notification.contentView != null) {
                    notification.contentView.setViewVisibility(i, View.INVISIBLE);
                }
                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(i, View.INVISIBLE);
                }
                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(i, View.INVISIBLE);
                }
            }
        }
        try {
            // Errors while posting are ignored, so a failed post does not interrupt the caller's
            // polling.
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
        }
    }

    void hideProgressNotification() {
        // From API 26 the slot is replaced with the default notification rather than cancelled,
        // keeping the persistent entry visible. Under the redraw lock, so a redraw cannot run
        // between the posting and the flag being cleared and skip its own posting.
        synchronized (calculationLock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.notify(NOTIFICATION_ID, getDefaultNotification());
            } else {
                notificationManager.cancel(NOTIFICATION_ID);
            }
            setInProgressShown(false);
        }
    }

    /**
     * Reflects whatever the most recent redraw wrote into the builder.
     */
    public Notification getDefaultNotification() {
        return defaultBuilder.build();
    }

    private class PushNotificationSubscriber implements JPushBroadcastManager.ISubscriber {
        @Override
        public void onReceive(NotificationMessageModel msg) {
            if (msg != null) JPushUtilities.log("[NotificationUtils] " + msg.toString());
            // A null message is not logged but still triggers a redraw with vibration allowed.
            redraw(msg, true);
        }
    }

    public boolean isInProgressShown() {
        synchronized (inProgressLock) {
            return inProgressShown;
        }
    }

    private void setInProgressShown(boolean state) {
        synchronized (inProgressLock) {
            inProgressShown = state;
        }
    }

    public void redraw() {
        redraw(null, false);
    }

    private void redraw(NotificationMessageModel newMsg, boolean playSound) {
        synchronized (calculationLock) {
            // The stored list is returned, whether or not newMsg is null. The loop keeps the last
            // unread entry in list order. Example: read, unread A, unread B gives a count of 2,
            // lastMsg B, and a badge of 2.
            ArrayList<NotificationMessageModel> notReadPushNotifications = preferences.addPushMessage(newMsg);
            int newCount = 0;
            NotificationMessageModel lastMsg = null;
            for (NotificationMessageModel notification : notReadPushNotifications) {
                if (!notification.isRead) {
                    newCount++;
                    lastMsg = notification;
                }
            }

            JPushUtilities.log("[NotificationUtils] new messages amount = " + newCount);

            defaultBuilder.setNumber(newCount);

            // With no unread messages, both builders open the main screen, and the summary shows
            // default texts with no large icon or expanded style.
            if (newCount == 0) {
                inProgressBuilder.setContentIntent(mainActivityIntent);

                defaultBuilder.setContentTitle(App.getInstance().getString(R.string.notifications_widget_title_default));
                defaultBuilder.setContentText(App.getInstance().getString(R.string.notifications_widget_text_default));
                defaultBuilder.setContentIntent(mainActivityIntent);
                defaultBuilder.setLargeIcon(null);
                defaultBuilder.setStyle(null);
            } else {
                // With unread messages, both builders open the notifications screen. The summary
                // shows the last unread subject, and its expanded text is that subject plus the
                // message body with HTML stripped.
                inProgressBuilder.setContentIntent(notificationsActivityIntent);

                defaultBuilder.setContentTitle(App.getInstance().getString(R.string.notifications_widget_text_new_message));
                defaultBuilder.setContentText(lastMsg.Subject);
                defaultBuilder.setContentIntent(notificationsActivityIntent);
                defaultBuilder.setLargeIcon(((BitmapDrawable) App.getInstance().getResources().getDrawable(R.mipmap.envelope)).getBitmap());

                String message = TextHelper.fromHtml(lastMsg.Text).toString();
                String template = lastMsg.Subject + "\r\n" + message;
                defaultBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(template));

                // Vibrates for 400 ms only when a push arrived and unread messages remain. A
                // missing or failing vibrator is skipped.
                if (playSound && vibrationHandler != null) {
                    try {
                        vibrationHandler.vibrate(400);
                    } catch (Throwable ignored) {
                    }
                }
            }

            // While the progress bar is shown, nothing is posted. The updated builder is then
            // posted by hideProgressNotification on API 26 and later.
            if (!isInProgressShown()) notificationManager.notify(NOTIFICATION_ID, getDefaultNotification());
        }
    }
}
