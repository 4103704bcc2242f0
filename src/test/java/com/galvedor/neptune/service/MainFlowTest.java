/*
 * Tests the main flow that MainService runs after a reconnection or when location is switched on.
 * Receivers start the service. The service then either stores the configuration with its updated
 * token, schedules TimerManager and starts PollService, or opens an alert or the login screen.
 * setUp logs a user in on the stubs server, grants fine location and enables GPS, then drops any
 * service start that this caused, so each test sees only the starts it triggers.
 * startByReconnection is the usual way in: it captures the receiver's start intent and runs it
 * through a ServiceController, which tearDown destroys. The last two tests drive TimerManager and
 * PollingDateUtils directly.
 */
package com.galvedor.neptune.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galvedor.neptune.App;
import com.galvedor.neptune.TestBackend;
import com.galvedor.neptune.enums.AlertType;
import com.galvedor.neptune.model.Configuration;
import com.galvedor.neptune.network.base.GsonWrapper;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.ui.activity.AlertActivity;
import com.galvedor.neptune.ui.activity.LoginActivity;
import com.galvedor.neptune.utils.LocationManager;
import com.galvedor.neptune.utils.PollingDateUtils;
import com.galvedor.neptune.utils.TimerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {

    private Application app;
    private ShadowApplication shadowApp;
    private ShadowLocationManager platformLocation;
    private Preferences preferences;
    private String loginToken;
    private ServiceController<MainService> controller;
    /**
     * The active network as seen in setUp. connectivityBroadcast puts it back to go online.
     */
    private NetworkInfo onlineInfo;

    @Before
    public void setUp() {
        // This runs first, so the App, Preferences and location singletons are built fresh in this
        // test's sandbox.
        TestBackend.freshSingletons();
        TestBackend.start();
        app = App.getInstance();
        shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        platformLocation = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        platformLocation.setLocationEnabled(true);
        platformLocation.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // Switching location on starts the main flow too: begin with no started service.
        shadowOf(Looper.getMainLooper()).idle();
        shadowApp.clearStartedServices();
        // Saved before any test clears the active network.
        onlineInfo = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        preferences = Preferences.getInstance();
        // A fixed email: registerAndLogin skips registration if the account already exists, so
        // repeated tests log into the same account.
        loginToken = TestBackend.registerAndLogin("mainflow@test.com", 40.7, -74.0);
        // The flow is expected to replace this login token with the configuration's updated token.
        preferences.setAuthorizationToken(loginToken);
    }

    @After
    public void tearDown() {
        // Unregisters the service from the EventBus and cancels its timer.
        if (controller != null) controller.destroy();
    }

    private void connectivityBroadcast(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting null here means offline.
        shadowOf(connectivity).setActiveNetworkInfo(online ? onlineInfo : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling lets the receiver run before the caller looks at started services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Going offline and back online, as the receiver sees it; runs the service it starts. */
    private MainService startByReconnection() {
        // The receiver starts the flow only on a change to online. setUp already leaves the device
        // online, so it must go offline first.
        connectivityBroadcast(false);
        connectivityBroadcast(true);
        // The start is only recorded by the shadow. buildService below creates the service with
        // that intent and delivers startId 1.
        Intent started = shadowApp.getNextStartedService();
        controller = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        return controller.get();
    }

    private void assertNextActivity(Class<?> activity, AlertType alertType) {
        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        // A null alertType skips the extra check, for screens that carry none.
        if (alertType != null) assertEquals(alertType, intent.getSerializableExtra("alert_type"));
    }

    @Test
    public void onlineBroadcastStartsMainFlowOncePerReconnection() {
        connectivityBroadcast(false);
        connectivityBroadcast(true);
        Intent started = shadowApp.getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        assertEquals(MainService.START_MAIN_FLOW, started.getAction());

        // Online again while already online starts nothing.
        connectivityBroadcast(true);
        assertNull(shadowApp.getNextStartedService());
        // Going offline starts nothing either.
        connectivityBroadcast(false);
        assertNull(shadowApp.getNextStartedService());
        // Only the next change from offline to online starts the flow again.
        connectivityBroadcast(true);
        assertEquals(MainService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        // Location switched off does nothing; switched on starts the flow.
        platformLocation.setLocationEnabled(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowApp.getNextStartedService());
        platformLocation.setLocationEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mainFlowStoresConfigurationSetsTimerAndStartsPolling() {
        // Set to 1 so that the 24 checked later proves the flow wrote a new delay.
        preferences.setLocationTypeCheckDelayHours(1);
        startByReconnection();
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.1);
        // The fix is asked for after the configuration and the location type arrive.
        TestBackend.await(() -> {
            // The fix is sent again on every round because a fix sent before the flow listens
            // reaches no one. The loop ends once the next service has started.
            platformLocation.simulateLocation(fix);
            return shadowApp.peekNextStartedService() != null;
        });

        Configuration configuration = preferences.getConfiguration();
        assertEquals(60, configuration.getPollingPeriodMinutes());
        assertEquals(configuration.getUpdatedToken(), preferences.getAuthorizationToken());
        // The token has changed from the login token to the configuration's updated token.
        assertNotEquals(loginToken, preferences.getAuthorizationToken());
        assertEquals(24, preferences.getLocationTypeCheckDelayHours());
        TimerManager timer = TimerManager.getInstance();
        assertTrue(timer.isTimerRunning());
        long tick = PollingDateUtils.getNextIntermediateTick(configuration).getTime();
        // The tick is recomputed here from a later clock, so it may differ from the scheduled
        // target by under a minute.
        assertTrue(Math.abs(tick - timer.getLastScheduledTargetDate().getTime()) < 60_000);

        Intent poll = shadowApp.getNextStartedService();
        assertEquals(PollService.class.getName(), poll.getComponent().getClassName());
        // PollService must be started with ACTION_START_POLLING as its request code.
        assertEquals(PollService.ACTION_START_POLLING, poll.getIntExtra(PollService.EXTRA_REQUEST_CODE, -1));
        // The stored latitude comes from the simulated fix, not the 40.7 used at registration.
        assertEquals("22.5", preferences.getLastLatitude());
    }

    @Test
    public void screenOnRefetchesTheConfigurationOnceHoweverOftenTheFlowStarted() throws Exception {
        // Counts writes of the "configuration" key. It is an array so the lambda can change it.
        int[] configurations = {0};
        SharedPreferences.OnSharedPreferenceChangeListener counter = (stored, key) -> {
            if ("configuration".equals(key)) configurations[0]++;
        };
        app.getSharedPreferences("com.galvedor.neptune", 0).registerOnSharedPreferenceChangeListener(counter);
        startByReconnection();
        // Two more start commands, so three starts give three configuration writes.
        controller.startCommand(0, 2).startCommand(0, 3);
        TestBackend.await(() -> configurations[0] == 3);

        // Stopping the timer keeps its ticks from adding fetches to the screen-on count.
        TimerManager.getInstance().stopTimer();
        configurations[0] = 0;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestBackend.await(() -> configurations[0] >= 1);
        // The pause and idle give any second fetch time to land, so the count of 1 shows that
        // screen-on refetches only once after three starts.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, configurations[0]);
    }

    @Test
    public void locationOffOpensLocationAlertAndStops() {
        platformLocation.setLocationEnabled(false);
        MainService service = startByReconnection();
        // The service stops itself once it finds location off.
        TestBackend.await(() -> shadowOf(service).isStoppedBySelf());
        assertNextActivity(AlertActivity.class, AlertType.LOCATION_DISABLED);
        // Nothing else follows: no other screen and no PollService.
        assertNull(shadowApp.getNextStartedActivity());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void newerVersionOpensAlertOnceAndDoesNotPoll() {
        // The stubs server names version 1 the latest; this app is older.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        startByReconnection();
        // The first start is done once a configuration is stored. The second start is done once
        // the token changes again.
        TestBackend.await(() -> preferences.getConfiguration() != null);
        String firstToken = preferences.getAuthorizationToken();
        controller.startCommand(0, 2);
        TestBackend.await(() -> !firstToken.equals(preferences.getAuthorizationToken()));

        // A single alert for two starts, carrying the configuration's link. No service is started,
        // so polling never begins.
        Intent alert = shadowApp.getNextStartedActivity();
        assertEquals(AlertType.NEW_VERSION_AVAILABLE, alert.getSerializableExtra("alert_type"));
        assertEquals(preferences.getConfiguration().getLatestVersionLink(), alert.getStringExtra("link"));
        assertNull(shadowApp.getNextStartedActivity());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void unauthorizedOpensLoginAndStopsTheFlow() {
        // A token the stubs server does not accept.
        preferences.setAuthorizationToken("expired");
        startByReconnection();
        TestBackend.await(() -> shadowApp.peekNextStartedActivity() != null);
        // The login screen opens, MainService is stopped and the stored token is cleared.
        assertNextActivity(LoginActivity.class, null);
        assertEquals(MainService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertNull(preferences.getAuthorizationToken());
    }

    @Test
    public void aTimerSetInThePastTicksOnceAtOnceNotOnceForEachMissedSecond() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        // The target lies 10 s in the past.
        TimerManager.getInstance().startTimer(new Date(System.currentTimeMillis() - 10_000), new TimerManager.OnTimerChangeStateListener() {
            @Override
            public void onTick() {
                ticks.incrementAndGet();
            }

            @Override
            public void onCancel() {
            }
        });
        Thread.sleep(500);
        TimerManager.getInstance().stopTimer();
        // Ten seconds were missed, yet only one tick arrives.
        assertEquals(1, ticks.get());
    }

    @Test
    public void pollingDatesFollowThePeriodAndCapTheTick() {
        // An hourly period with 15-minute intermediate ticks.
        Configuration hourly = GsonWrapper.getGson().fromJson(
                "{\"PollingPeriodMinutes\": 60, \"IntermediateTickMinutes\": 15}", Configuration.class);
        Date start = PollingDateUtils.getCurrentStartDate(hourly);
        long now = System.currentTimeMillis();
        Calendar utc = PollingDateUtils.getUtcNow();
        utc.setTime(start);
        // The current start falls on a whole UTC hour, at or before now and less than an hour ago.
        assertEquals(0, utc.get(Calendar.MINUTE) + utc.get(Calendar.SECOND) + utc.get(Calendar.MILLISECOND));
        assertTrue(start.getTime() <= now && now - start.getTime() < 3_600_000);
        // The next start is exactly one period later.
        assertEquals(start.getTime() + 3_600_000, PollingDateUtils.getNextStartDate(hourly).getTime());
        long tick = PollingDateUtils.getNextIntermediateTick(hourly).getTime();
        // The tick is 15 minutes from now unless the next start comes sooner. At 10:50 the tick is
        // 11:00, not 11:05. One second of slack covers the time between calls.
        assertEquals(Math.min(now + 15 * 60_000, start.getTime() + 3_600_000), tick, 1_000);

        // A tick longer than the period stops at the next start; periods count from midnight UTC.
        Configuration longTick = GsonWrapper.getGson().fromJson(
                "{\"PollingPeriodMinutes\": 7, \"IntermediateTickMinutes\": 600}", Configuration.class);
        Date next = PollingDateUtils.getNextStartDate(longTick);
        assertEquals(next, PollingDateUtils.getNextIntermediateTick(longTick));
        utc.setTime(PollingDateUtils.getCurrentStartDate(longTick));
        // With 7-minute periods, a day holds 205 whole periods plus 5 minutes. At 23:58 UTC the
        // current start is 23:55, since minute 1435 is 205 × 7.
        assertEquals(0, (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE)) % 7);
    }
}
