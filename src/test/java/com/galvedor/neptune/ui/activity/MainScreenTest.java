/*
 * Exercises the main screen, its alerts and the navigation drawer under Robolectric against the
 * local test backend. Each test resets singletons, then logs in by registering through the backend
 * and storing the token and last e-mail in Preferences, the way the app does. Only then does it
 * open MainActivity and wait for the account to show. Every activity built through start() is
 * recorded, and tearDown destroys those still alive, so their home fragments stop listening on the
 * default EventBus between tests. Launched intents are read in order from the application shadow
 * with nextStarted(), so each test drains them as it goes, such as the payment alert that follows
 * a login.
 */
package com.galvedor.neptune.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.galvedor.neptune.App;
import com.galvedor.neptune.R;
import com.galvedor.neptune.TestBackend;
import com.galvedor.neptune.enums.AlertType;
import com.galvedor.neptune.model.NotificationMessageModel;
import com.galvedor.neptune.model.PollResult;
import com.galvedor.neptune.model.Task;
import com.galvedor.neptune.model.event.PollingEvent;
import com.galvedor.neptune.network.RestApiWrapper;
import com.galvedor.neptune.service.MainService;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.ui.fragment.HomeFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Every controller built by start(), kept so tearDown can take the screens down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;
    private Preferences preferences;

    @Before
    public void setUp() throws Exception {
        TestBackend.freshSingletons();
        preferences = Preferences.getInstance();
        // nextStarted reads launched activities from this application's shadow.
        app = App.getInstance();
        TestBackend.start();
    }

    @After
    public void tearDown() {
        // Destroyed, so the home fragments leave the EventBus.
        for (ActivityController<?> controller : started) {
            // A controller whose activity is already destroyed is skipped, so nothing is destroyed
            // twice.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() brings the activity to resumed; with a null intent Robolectric supplies a
        // default one.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Logs in as the app does (token and last e-mail) and opens the main screen once the account is shown. */
    private MainActivity loginAndOpenMain(String email, double latitude, double longitude) {
        preferences.setAuthorizationToken(TestBackend.registerAndLogin(email, latitude, longitude));
        preferences.setLastEmail(email);
        return openMain();
    }

    /**
     * Opens a main screen without logging in again, reusing whatever token Preferences holds.
     */
    private MainActivity openMain() {
        MainActivity activity = start(MainActivity.class, null);
        // The menu shows home a moment after the screen opens.
        TestBackend.await(() -> activity.findViewById(R.id.nameTextView) != null
                && ((TextView) activity.findViewById(R.id.nameTextView)).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageRes(Activity activity, int id) {
        // Gives the resource id the image's drawable was created from, read through the drawable's
        // shadow.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String unique(String name) {
        // nanoTime makes each address new, so each call registers a fresh account.
        return name + System.nanoTime() + "@test.com";
    }

    @Test
    public void homeShowsAccountWithBalanceAndCurrencyIcon() throws Exception {
        String chinaEmail = unique("china");
        preferences.setAuthorizationToken(TestBackend.registerAndLogin(chinaEmail, 31.2, 121.5));
        preferences.setLastEmail(chinaEmail);
        Task task = new Task();
        // Three poll results are sent for the China account before its screen opens; afterwards
        // its home shows 0.15, while the US account with none shows 0.00.
        for (int i = 0; i < 3; i++) task.getPollResults().add(new PollResult("1", "localhost/poll"));
        assertEquals(200, RestApiWrapper.getInstance().sendPollResults(task).code());

        MainActivity china = openMain();
        // The name shown is the part of the e-mail before the @.
        assertEquals(chinaEmail.substring(0, chinaEmail.indexOf('@')), text(china, R.id.nameTextView));
        assertEquals(chinaEmail, text(china, R.id.emailTextView));
        assertEquals("China", text(china, R.id.countryTextView));
        assertEquals("0.15", text(china, R.id.currentBalance));
        assertEquals("Balance in CNY", text(china, R.id.balanceInTextView));
        assertEquals(R.drawable.ic_balance_hkd, imageRes(china, R.id.currencyImageView));
        assertEquals(china.getString(R.string.warning_not_tagged), text(china, R.id.warningTextView));
        // The started home receives the polling progress.
        EventBus.getDefault().post(new PollingEvent(true, 42));
        // A polling event with 42 makes the progress layout visible with 42%.
        assertTrue(china.findViewById(R.id.pollingProgressLayout).isShown());
        assertEquals("42%", text(china, R.id.progressTextView));

        // A second login replaces the stored token and e-mail, and its home shows the US country
        // and the USD icon.
        MainActivity us = loginAndOpenMain(unique("us"), 40.7, -74.0);
        assertEquals("United States", text(us, R.id.countryTextView));
        assertEquals("0.00", text(us, R.id.currentBalance));
        assertEquals(R.drawable.ic_balance_usd, imageRes(us, R.id.currencyImageView));
    }

    @Test
    public void paymentAlertOpensOnceAnHourAndLeadsToPaymentDetails() {
        loginAndOpenMain(unique("payment"), 31.2, 121.5);
        // The first home after a login starts the payment alert.
        Intent alert = nextStarted();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());

        // Opening the home again (it restores the saved polling state first) does not prompt again.
        openMain();
        // Right after a prompt, a new home starts nothing.
        assertNull(nextStarted());

        // Moving the last prompt back 61 minutes, past the hour, makes the next home prompt again.
        preferences.setLastPaymentDetailsPromptTime(System.currentTimeMillis() - 61 * 60 * 1000);
        openMain();
        assertEquals(AlertActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The alert screen is started with the very intent the home sent.
        AlertActivity alertActivity = start(AlertActivity.class, alert);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(alertActivity.getString(R.string.alert_payment_info_update_required),
                ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        // The right button starts the bank details screen and finishes the alert.
        dialog.findViewById(R.id.rightButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BankDetailsChinaActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(alertActivity.isFinishing());
    }

    @Test
    public void alertsOpenWhatTheyAskForThenClose() {
        // Each row holds the alert type, an optional data string, and the action the right button
        // should start, or null when it starts nothing.
        Object[][] cases = {
                {AlertType.NEW_VERSION_AVAILABLE, "http://127.0.0.1/app.apk", Intent.ACTION_VIEW},
                {AlertType.LOCATION_DISABLED, null, Settings.ACTION_LOCATION_SOURCE_SETTINGS},
                {AlertType.NO_INTERNET, null, null},
        };
        for (Object[] c : cases) {
            AlertType type = (AlertType) c[0];
            Intent intent = AlertActivity.getActivityIntent(app, type, (String) c[1]);
            // Each alert intent carries FLAG_ACTIVITY_NEW_TASK.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            AlertActivity activity = start(AlertActivity.class, intent);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(type.getTextResId()),
                    ((TextView) dialog.findViewById(R.id.text)).getText().toString());
            dialog.findViewById(R.id.rightButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Intent opened = nextStarted();
            if (c[2] == null) {
                assertNull(opened);
            } else {
                assertEquals(c[2], opened.getAction());
                // The started intent carries the row's data string, which is null for the location
                // settings row.
                assertEquals(c[1], opened.getDataString());
            }
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void drawerItemsDoTheirJobsAndLogoutLeadsToLogin() {
        // Three stored messages with only the first read, so the notifications counter shows 2.
        for (int i = 0; i < 3; i++) {
            NotificationMessageModel message = new NotificationMessageModel();
            message.messageId = "m" + i;
            message.Subject = "Subject " + i;
            message.received = new Date();
            message.isRead = i == 0;
            preferences.addPushMessage(message);
        }
        MainActivity activity = loginAndOpenMain(unique("drawer"), 40.7, -74.0);
        nextStarted(); // the payment alert

        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's button opens the drawer.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        ArrayList<android.view.View> menuButton = new ArrayList<>();
        // The toolbar's toggle is found by its open_menu content description.
        toolbar.findViewsWithText(menuButton, activity.getString(R.string.open_menu), ViewGroup.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        menuButton.get(0).performClick();
        // One second of main-looper time lets the drawer's slide run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the slide
        assertTrue(drawer.isDrawerVisible(Gravity.START));

        ViewGroup items = activity.findViewById(R.id.itemsLayout);
        String[] titles = {"Home", "Notifications", "Payment settings", "Support", "Logout"};
        assertEquals(titles.length, items.getChildCount());
        Set<String> shapes = new HashSet<>();
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) items.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString());
            // Home, shown at start, is the selected row.
            assertEquals(i == 0, items.getChildAt(i).isSelected());
            Drawable icon = ((ImageView) items.getChildAt(i).findViewById(R.id.iconImageView)).getDrawable();
            // Each icon adds a key: its shape and size when it is a GradientDrawable, else its
            // class name.
            shapes.add(icon instanceof GradientDrawable
                    ? ((GradientDrawable) icon).getShape() + " " + icon.getIntrinsicWidth() + "x" + icon.getIntrinsicHeight()
                    : icon.getClass().getSimpleName());
        }
        // Five distinct keys for five rows mean no two rows share the same icon form.
        assertEquals(titles.length, shapes.size());
        TextView counter = items.getChildAt(1).findViewById(R.id.notificationTextView);
        assertTrue(counter.isShown());
        assertEquals("2", counter.getText().toString());

        // Notifications and payment settings start their screens.
        items.getChildAt(1).performClick();
        assertEquals(NotificationsActivity.class.getName(), nextStarted().getComponent().getClassName());
        items.getChildAt(2).performClick();
        assertEquals(BankDetailsChinaActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Support shows an alert dialog, which is dismissed before the next taps.
        items.getChildAt(3).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Home is shown already: its row keeps it as it is.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(home instanceof HomeFragment);
        items.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fragment in the container is still the same instance after tapping Home and idling.
        assertSame(home, activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));

        // Logout stops MainService, starts login, finishes the main screen and clears the
        // logged-in state.
        items.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(preferences.isUserLogged());

        // A new start stays on login.
        preferences.setHasShownSlider(true);
        LoginActivity login = start(LoginActivity.class, null);
        assertFalse(login.isFinishing());
        assertNull(nextStarted());
    }
}
