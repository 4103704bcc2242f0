/*
 * Tests the push-message path in the Robolectric sandbox. A JSON message is broadcast as a JPush
 * MESSAGE_RECEIVED intent to the app's receiver. The test then reads back the single notification
 * posted under NotificationUtils.NOTIFICATION_ID, the vibration, the unread count and stored
 * messages in Preferences, and the NotificationsActivity list. The @Before step gives each test
 * new singletons and an empty Preferences shared with NotificationUtils, so counts from one test
 * never carry into the next. Each message's Received time is the current clock minus an age, which
 * lets a test place a message inside or outside the listing window.
 */
package com.galvedor.neptune.network.PushNotifications.JPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvedor.neptune.R;
import com.galvedor.neptune.TestBackend;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.ui.activity.NotificationsActivity;
import com.galvedor.neptune.utils.NotificationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    /**
     * Durations in milliseconds for json's ageMillis. MINUTE being a long keeps the products in
     * long arithmetic: 31 * DAY is 2 678 400 000, which is more than an int can hold.
     */
    private static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;

    private Context context;

    @Before
    public void resetSingletons() {
        context = RuntimeEnvironment.getApplication();
        // Each test gets new singletons, and the one Preferences that NotificationUtils keeps in a
        // static final is emptied and shared.
        TestBackend.freshSingletons();
        Preferences preferences = ReflectionHelpers.getStaticField(NotificationUtils.class, "preferences");
        // This must follow freshSingletons, which sets this field to null. After this line,
        // Preferences.getInstance() in the assertions returns the very object that
        // NotificationUtils writes to.
        ReflectionHelpers.setStaticField(Preferences.class, "preferences", preferences);
        preferences.clearAll();
    }

    /**
     * Builds the body of one push. Received is formatted in UTC with no zone suffix, so an age of
     * 2 * MINUTE gives a time two minutes before now.
     */
    private static String json(String id, String subject, String text, long ageMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String received = format.format(new java.util.Date(System.currentTimeMillis() - ageMillis));
        // Values are joined without escaping, so subject and text must not contain quotes or
        // backslashes. HTML in Text passes through as written.
        return "{\"MessageId\":\"" + id + "\",\"Subject\":\"" + subject + "\",\"Text\":\"" + text
                + "\",\"Received\":\"" + received + "\"}";
    }

    private void push(String json) {
        // Setting the app's own package makes the broadcast reach the app's receiver.
        context.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .setPackage(context.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_MESSAGE, json));
        // Runs the main looper so the receiver and anything it posted have finished before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        // Returns null when nothing is posted under that id, which the last test relies on.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationUtils.NOTIFICATION_ID);
    }

    private static String text(Notification notification, String key) {
        // An absent extra throws here, failing the test.
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void twoPushesShowCountAndLastSubject() {
        push(json("1", "First", "one", 2 * MINUTE));
        push(json("2", "Second", "<b>Hello</b> there", MINUTE));

        Notification notification = notification();
        // number holds the count of unread messages: two after two pushes.
        assertEquals(2, notification.number);
        assertEquals("Second", text(notification, Notification.EXTRA_TEXT));
        // The big text is the subject, then CR LF, then the text with its tags stripped, so
        // "<b>Hello</b> there" becomes "Hello there".
        assertEquals("Second\r\nHello there", text(notification, Notification.EXTRA_BIG_TEXT));
        // The shadow Vibrator reports the duration of the last vibration.
        assertEquals(400, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(2, Preferences.getInstance().getNumberOfUnreadMessages());
    }

    @Test
    public void screenListsMessagesAndEnvelopeMarksRead() {
        push(json("1", "First", "one", 2 * MINUTE));
        push(json("2", "Second", "two", MINUTE));

        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.notificationsListView);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("First", ((TextView) first.findViewById(R.id.notificationSubject)).getText().toString());
        // Both messages are unread, so each row shows its envelope.
        assertEquals(View.VISIBLE, first.findViewById(R.id.notificationEnvelope).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.notificationEnvelope).getVisibility());

        second.findViewById(R.id.notificationEnvelope).performClick();

        assertEquals(View.INVISIBLE, second.findViewById(R.id.notificationEnvelope).getVisibility());
        // The stored message at index 1 is expected to be the one in the second row.
        assertTrue(Preferences.getInstance().getPushMessages().get(1).isRead);
        // Reading one message updates the posted notification: the count drops to 1 and its text
        // falls back to the remaining unread message.
        assertEquals(1, notification().number);
        assertEquals("First", text(notification(), Notification.EXTRA_TEXT));

        // The home item finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageReceivedOver30DaysAgoIsNotListed() {
        // A 31-day-old message falls outside the listing window; only "New" may appear.
        push(json("1", "Old", "old", 31 * DAY));
        push(json("2", "New", "new", MINUTE));

        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.notificationsListView);
        // This counts the adapter's items, not the laid-out views, so it checks the data that was
        // filtered.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("New", ((TextView) list.getChildAt(0).findViewById(R.id.notificationSubject)).getText().toString());
    }

    @Test
    public void broadcastWithoutSubscriberIsShownOnSubscribe() {
        // NotificationUtils has not been created yet in this test, so nothing is subscribed and no
        // notification is posted.
        JPushBroadcastManager.getInstance(context).sendBroadcast(json("1", "Queued", "q", MINUTE));
        assertNull(notification());

        // Creating NotificationUtils subscribes it, and the queued message is shown. The
        // assertions follow with no looper idle in between.
        NotificationUtils.getInstance(context);

        assertEquals(1, notification().number);
        assertEquals("Queued", text(notification(), Notification.EXTRA_TEXT));
    }
}
