/*
 * Long-running started service that drives the polling routine. startMainFlow starts it, in the
 * foreground on Android O and later. onCreate subscribes to EventBus, builds the LocationManager
 * and listens for screen-on. Each start command fetches the server configuration, and a successful
 * fetch stores it and the refreshed token. If the app version is current, it arms a timer and
 * starts polling; otherwise it shows an update prompt once. Polling needs network, location and a
 * current version; it then fetches a location and launches PollService, or it shows alerts and
 * stops itself. A token-expired event stops the service and opens login.
 */
package com.galvedor.neptune.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;

import com.galvedor.neptune.App;
import com.galvedor.neptune.enums.AlertType;
import com.galvedor.neptune.helper.VersionHelper;
import com.galvedor.neptune.model.Configuration;
import com.galvedor.neptune.model.event.TokenExpiredEvent;
import com.galvedor.neptune.network.RestApiWrapper;
import com.galvedor.neptune.network.SimpleCallback;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.ui.activity.AlertActivity;
import com.galvedor.neptune.ui.activity.LoginActivity;
import com.galvedor.neptune.utils.LocationManager;
import com.galvedor.neptune.utils.NetworkUtils;
import com.galvedor.neptune.utils.NotificationUtils;
import com.galvedor.neptune.utils.PollingDateUtils;
import com.galvedor.neptune.utils.TimerManager;
import com.orhanobut.logger.Logger;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class MainService extends Service {

    private Preferences preferences = Preferences.getInstance();

    public final static String START_MAIN_FLOW = "start_main_flow";

    private LocationManager locationManager;

    private TimerManager timerManager = TimerManager.getInstance();

    private RestApiWrapper restApi = RestApiWrapper.getInstance();

    private BroadcastReceiver screenOnReceiver;

    public static void startMainFlow(Context context) {
        // startForegroundService obliges the service to call startForeground soon after starting,
        // which onCreate does for the same API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(
                new Intent(context, MainService.class)
                    .setAction(START_MAIN_FLOW));
        } else {
            context.startService(
                new Intent(context, MainService.class)
                    .setAction(START_MAIN_FLOW));
        }
    }

    public static void stopMainFlow(Context context) {
        context.stopService(new Intent(context, MainService.class));
    }

    @Override
    public void onCreate() {
        EventBus.getDefault().register(this);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(
                NotificationUtils.NOTIFICATION_ID,
                NotificationUtils
                    .getInstance(this)
                    .getDefaultNotification());
        }

        // Disk writes are permitted only while the LocationManager is obtained, and the previous
        // thread policy is restored right after.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy)
                .permitDiskWrites().build());

        locationManager = LocationManager.getInstance(getApplicationContext());

        StrictMode.setThreadPolicy(oldPolicy);

        // One screen-on receiver while the service lives, however often the flow is started.
        registerReceiver(screenOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (timerManager == null)
                    timerManager = TimerManager.getInstance();

                // A screen-on fetches configuration only when no timer is running or the timer is
                // overdue, so frequent wake-ups do not refetch while the schedule is on track.
                if (!timerManager.isTimerRunning() || timerManager.isOverdue()) {
                    getConfiguration();
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command, including a sticky restart, triggers a fresh configuration request;
        // the intent itself is not read.
        getConfiguration();

        return START_STICKY;
    }

    public void getConfiguration() {
        Logger.i("[Routine.Configuration]: configuration requested.");
        restApi.getConfiguration(new SimpleCallback<Configuration>() {
            @Override
            public void onSuccess(Response<Configuration> response) {
                Logger.i("[Routine.Configuration]: configuration retrieved from the server.");
                Configuration configuration = response.body();
                // Only a 200 status with a body counts as success. Any other code, or an empty
                // body, falls to the branch that polls with the previously stored configuration.
                if (response.code() == 200 && configuration != null) {
                    preferences.setConfiguration(configuration);
                    // The stored authorization token is replaced by the one the configuration
                    // response carries.
                    preferences.setAuthorizationToken(configuration.getUpdatedToken());
                    if (configuration.getRoutineConfiguration() != null)
                        preferences.setLocationTypeCheckDelayHours(configuration.getRoutineConfiguration().locationManagerCheckDelayHours);

                    if (VersionHelper.isLastVersion(configuration)) {
                        startTimer(configuration);
                        startPollingTask();
                    } else {
                        // The app-level flag is set even when the prompt preference is off, so the
                        // update prompt appears at most once per App instance, and
                        // showAlertIfNotLastVersion will not show it afterwards either.
                        if (!App.getInstance().isUpdateAppDialogShowed()) {
                            App.getInstance().setUpdateAppDialogShowed(true);
                            if (preferences.getUseAppUpdatePrompt()) {
                                String link = configuration.getLatestVersionLink();
                                startActivity(AlertActivity
                                    .getActivityIntent(getApplicationContext(), AlertType.NEW_VERSION_AVAILABLE, link));
                            }
                        }
                    }
                } else {
                    Logger.e("[DEBUG.Config]: Error load configuration: " + response.code());
                    // Without a stored configuration, a failed fetch does nothing further and the
                    // service keeps running until the next trigger.
                    if (preferences.getConfiguration() != null)
                        startPollingTask();
                }
            }

            @Override
            public void onException(Throwable t) {
                if (preferences.getConfiguration() != null)
                    startPollingTask();
            }
        });
    }

    private void startTimer(Configuration configuration) {
        // The timer fires at the next intermediate tick that PollingDateUtils derives from the
        // configuration.
        startTimer(PollingDateUtils.getNextIntermediateTick(configuration));
    }

    private void startTimer(Date date) {
        Logger.i("[Routine.Timer]: Timer set to " + date.toString());
      timerManager.startTimer(date, new TimerManager.OnTimerChangeStateListener() {
            @Override
            public void onTick() {
                Logger.i("[Routine.Timer]: on tick.");
                // The timer is stopped, then re-armed from the configuration stored before this
                // tick's fetch was requested, and that fetch is also made on each tick.
                timerManager.stopTimer();
                Configuration configuration = preferences.getConfiguration();
                getConfiguration();
                startTimer(configuration);
            }

            @Override
            public void onCancel() {
                Logger.i("[Routine.Timer]: timer cancelled.");
            }
        });
    }

    private void startPollingTask() {
        Logger.i("[Routine]: starting polling.");
        boolean isOnline = NetworkUtils.isOnline(this);
        boolean isLocationOn = LocationManager.isLocationEnabled(this);
        // The version check uses the stored configuration, which onSuccess has just saved when
        // polling comes from a fresh fetch.
        boolean isLastVersion = VersionHelper.isLastVersion(preferences.getConfiguration());

        if (canStartPolling(isOnline, isLocationOn, isLastVersion)) {
            // The same empty bundle is passed for every outcome, so PollService receives only the
            // extras that startAction adds.
            final Bundle bundle = new Bundle();
            // Polling starts whether the location request succeeds, fails or finds the service
            // disabled. Only a success updates the last known coordinates, which are stored as
            // strings.
            locationManager.getLocation(true, new LocationManager.RequestLocationListener() {
                @Override
                public void onUpdate(LocationManager.UnifiedLocation location) {
                    preferences.setLastLatitude(String.valueOf(location.latitude));
                    preferences.setLastLongitude(String.valueOf(location.longitude));

                    PollService.startAction(MainService.this,
                        PollService.ACTION_START_POLLING, bundle);
                }

                @Override
                public void onUpdateFail(String message) {
                    PollService.startAction(MainService.this,
                        PollService.ACTION_START_POLLING, bundle);
                }

                @Override
                public void onLocationServiceDisabled() {
                    PollService.startAction(MainService.this,
                        PollService.ACTION_START_POLLING, bundle);
                }
            });
        } else {
            // Each unmet condition shows its own alert, so up to three alerts can open before the
            // service stops itself.
            showAlertIfOffline(isOnline);
            showAlertIfLocationDisabled(isLocationOn);
            showAlertIfNotLastVersion(isLastVersion);
            stopSelf();
        }
    }

    private void showAlertIfNotLastVersion(boolean isLastVersion) {
        // A prompt needs an outdated version, the prompt preference, and no earlier prompt in this
        // App instance.
        if (!isLastVersion && preferences.getUseAppUpdatePrompt() && !App.getInstance().isUpdateAppDialogShowed()) {
            String link = preferences.getConfiguration().getLatestVersionLink();
            startActivity(AlertActivity
                .getActivityIntent(getApplicationContext(), AlertType.NEW_VERSION_AVAILABLE, link));
        }
    }

    private void showAlertIfLocationDisabled(boolean isLocationOn) {
        if (!isLocationOn)
            startActivity(AlertActivity
                .getActivityIntent(this, AlertType.LOCATION_DISABLED));
    }

    private void showAlertIfOffline(boolean isOnline) {
        if (!isOnline)
            startActivity(AlertActivity
                .getActivityIntent(this, AlertType.NO_INTERNET));
    }

    private boolean canStartPolling(boolean isOnline, boolean isLocationOn, boolean isLastVersion) {
        return isOnline && isLocationOn && isLastVersion;
    }

    @Subscribe
    public void onEvent(TokenExpiredEvent event) {
        // Stopping the service leads to onDestroy, which cancels the timer and unregisters from
        // EventBus before the login screen opens.
        stopMainFlow(this);
        startActivity(LoginActivity.getActivityIntent(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i("onBind");
        // The service is started, never bound, so binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.e("DEBUG.PRESENT: Destroying the service");
        // Teardown undoes onCreate's setup, cancelling the timer and removing the screen-on
        // receiver and EventBus registration, and it resets the app's polling task id to 0.
        timerManager.cancelTimer();
        unregisterReceiver(screenOnReceiver);
        EventBus.getDefault().unregister(this);
        App.getInstance().setPollingTaskId(0);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
            stopSelf();
        }
    }
}
