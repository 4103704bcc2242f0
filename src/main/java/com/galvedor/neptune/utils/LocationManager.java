/*
 * Delivers the device position to callers through the Google Play services fused location
 * provider, behind one shared instance. getLocation first settles a provider type: it reads the
 * stored type and can refresh it from the server in runAfterTypeCheck. run then connects the
 * GoogleApiClient and checks location settings. After that it either answers at once from the
 * cached last location, or queues the listener and starts periodic updates. onLocationChanged
 * passes each fix to the queued listeners, drops single-request ones, and stops updates once the
 * queue is empty. The client, the listener queue, the current connection and settings listeners,
 * and lastType are shared across these calls.
 */
package com.galvedor.neptune.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.galvedor.neptune.App;
import com.galvedor.neptune.model.Routine.LocationManagerConfiguration;
import com.galvedor.neptune.network.RestApiWrapper;
import com.galvedor.neptune.network.SimpleCallback;
import com.galvedor.neptune.storage.Preferences;
import com.orhanobut.logger.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;

import retrofit2.Response;

/**
 * Class for working with user position.
 */
public class LocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * onActivityResult reacts only when the request code equals this value, so any flow that hands
     * a settings result back here must use the same code.
     */
    private static final int REQUEST_CHECK_SETTINGS = 286905;

    /**
     * Created by the first getInstance call and reused afterwards, so only the context given on
     * that first call is ever stored.
     */
    private static LocationManager instance;

    private Context context;
    private GoogleApiClient googleLocationClient;
    /**
     * Listeners waiting for a fresh fix. The concurrent queue lets notifyAllRequestedLocation
     * remove entries while it iterates without a ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<RequestLocationListener> listeners = new ConcurrentLinkedQueue<>();
    /**
     * Only one connection listener is held. Each initGoogle call replaces it, so only the latest
     * caller hears about the connection.
     */
    private ConnectionListener connectionListener;
    private boolean isConnected;
    /**
     * Kept so onActivityResult can report the user's settings choice to whoever called runGoogle
     * most recently.
     */
    private RequestLocationSettingsListener requestSettingsListener;

    private Preferences preferences;
    private RestApiWrapper restApi;

    /**
     * Provider type used by the last request. run compares it with the newly determined type and
     * stops running updates when they differ. The public getLastKnownLocation reads it.
     */
    private int lastType;

    /**
     * Observable for checking if user enabled location in phone settings.
     */
    public interface RequestLocationSettingsListener {
        /**
         * On request location in settings got success.
         */
        void onRequestSettingsSuccess();

        /**
         * On request location in settings got fail - user clicked cancel or some error appeared.
         */
        void onRequestSettingsFail();

        /**
         * If Google API can't connect you have to show warning or error.
         */
        void onGoogleApiConnectionFail();
    }

    /**
     * Observable for Google API connection.
     */
    public interface ConnectionListener {
        /**
         * On Google API client was connected.
         */
        void onConnected();

        /**
         * On Google API client connection was fail.
         */
        void onConnectionFail(String msg);
    }

    /**
     * Observable for getting user position.
     */
    public static abstract class RequestLocationListener {

        /**
         * Defaults to true: the listener is dropped from the queue after its first onUpdate or
         * onUpdateFail. Pass false to keep receiving every periodic fix.
         */
        private boolean singleRequest = true;

        /**
         * Constructor.
         */
        public RequestLocationListener() {
        }

        /**
         * Constructor.
         */
        public RequestLocationListener(boolean singleRequest) {
            this.singleRequest = singleRequest;
        }

        public boolean isSingleRequest() {
            return singleRequest;
        }

        /**
         * Position was successfully found.
         */
        public void onUpdate(UnifiedLocation location) {
        }

        /**
         * Position was not successfully found.
         */
        public void onUpdateFail(String msg) {
        }

        /**
         * User disabled location in settings.
         */
        public void onLocationServiceDisabled() {
        }
    }

    /**
     * Get instance of <code>LocationManager</code>, creating it on the first call.
     */
    public static LocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManager(context);
        }
        return instance;
    }

    private LocationManager(Context context) {
        this.context = context;
        preferences = Preferences.getInstance();
        restApi = RestApiWrapper.getInstance();
    }

    /**
     * Connect Google client.
     */
    private void initGoogle(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        // The client is built once, with the App instance rather than the stored context, and
        // reused by later calls.
        if (googleLocationClient == null) {
            googleLocationClient = new GoogleApiClient.Builder(App.getInstance())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // If already connected, the listener is called synchronously. If a connection is in
        // progress, nothing is started and onConnected will call the current listener. Otherwise a
        // connection is started.
        if (googleLocationClient.isConnected()) {
            if (connectionListener != null) connectionListener.onConnected();
        } else if (!googleLocationClient.isConnecting()) {
            googleLocationClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        isConnected = true;
        if (connectionListener != null) {
            connectionListener.onConnected();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Forwards the client's error message to the current connection listener. In runGoogle this
     * becomes onGoogleApiConnectionFail.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.d("[LocationManager.onConnectionFailed]: " + connectionResult);
        if (connectionListener != null) {
            connectionListener.onConnectionFail(connectionResult.getErrorMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Conversion returns null when the location or the stored context is null. In that case
        // every queued listener gets onUpdateFail instead of a fix.
        notifyAllRequestedLocation(convertLocationToUnifiedLocation(location));
    }

    private void notifyAllRequestedLocation(UnifiedLocation result) {
        if (result != null)
            Logger.i("[Location.notifyAll]: " + result.latitude + ", " + result.longitude + "; Provider: " + result.provider);

        // Each listener gets either the fix or the failure. Single-request ones are removed right
        // after their callback. An exception thrown by one listener is printed and does not stop
        // the rest. Example: with one single and one repeating listener, after one fix only the
        // repeating one stays queued and updates go on.
        for (RequestLocationListener item : listeners) {
            try {
                if (result != null) {
                    item.onUpdate(result);
                    if (item.isSingleRequest()) listeners.remove(item);
                } else {
                    item.onUpdateFail("Location not found");
                    if (item.isSingleRequest()) listeners.remove(item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Updates stop once nobody is waiting, so the provider is not polled for an empty queue.
        if (listeners.size() == 0) stopLocationUpdate();
    }

    /**
     * Создание запроса на получение местоположения.
     */
    private LocationRequest getLocationRequest() {
        // Asks for a fix about every 10 s, never faster than every 5 s, at high accuracy. The same
        // request drives both the settings check and the updates, so the check matches what is
        // later requested.
        LocationRequest request = new LocationRequest();
        request.setInterval(10000);
        request.setFastestInterval(5000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return request;
    }

    /**
     * Проверка настроек местоположения.
     */
    private void runGoogle(final RequestLocationSettingsListener listener) {
        // Stored before connecting so a later onActivityResult can still reach this listener.
        requestSettingsListener = listener;
        initGoogle(new ConnectionListener() {
            @Override
            public void onConnected() {
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(getLocationRequest());
                builder.setAlwaysShow(true);

                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                        .checkLocationSettings(googleLocationClient, builder.build());
                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        final Status status = result.getStatus();
                        result.getLocationSettingsStates();
                        // SUCCESS reports success. RESOLUTION_REQUIRED and
                        // SETTINGS_CHANGE_UNAVAILABLE both report failure without starting any
                        // resolution. Any other status code triggers no callback at all.
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                listener.onRequestSettingsSuccess();
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                listener.onRequestSettingsFail();
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                listener.onRequestSettingsFail();
                                break;
                        }
                    }
                });
            }

            @Override
            public void onConnectionFail(String msg) {
                listener.onGoogleApiConnectionFail();
            }
        });
    }

    /**
     * Must be forwarded from the hosting activity. Only REQUEST_CHECK_SETTINGS with RESULT_OK or
     * RESULT_CANCELED produces a callback. Any other code or result is ignored.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        requestSettingsListener.onRequestSettingsSuccess();
                        break;
                    case Activity.RESULT_CANCELED:
                        requestSettingsListener.onRequestSettingsFail();
                        break;
                }
                break;
        }
    }

    /**
     * Get last known user location (cached). This method will return location if value was cached for the last type. Use <code>getLocation</code>
     * for current location.
     */
    public UnifiedLocation getLastKnownLocation() {
        return getLastKnownLocation(lastType);
    }

    /**
     * Get last known user location (cached). This method will return location if value was cached for the last type. Use <code>getLocation</code>
     * for current location.
     */
    private UnifiedLocation getLastKnownLocation(int type) {
        // Only types 0 and 1 consult the fused provider. Any other type yields null.
        if (type == 0 || type == 1) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleLocationClient);
            // A fix with exactly 0.0 latitude or longitude is treated as no cached location, and
            // null is returned.
            if (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0)
                return convertLocationToUnifiedLocation(location);
        }
        return null;
    }

    /**
     * Запуск обновления геоинтервала.
     */
    private void startLocationUpdates(int type) {
        if (type == 0 || type == 1) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleLocationClient, getLocationRequest(), this);
        }
    }

    /**
     * Остановка обновления геоинтервала.
     */
    private void stopLocationUpdate() {
        // Removal errors are swallowed, so this can run whether or not the client ever connected.
        // The connected flag is reset in every case.
        if (googleLocationClient != null) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleLocationClient, this);
            } catch (Throwable ignored) {
            }
        }
        isConnected = false;
    }

    private interface IOnTypeDeterminedListener {
        void onTypeDetermined(int type);
    }

    private void runAfterTypeCheck(final IOnTypeDeterminedListener listener) {
        if (listener == null) return;

        // Loaded before any network call, so every fallback below answers with the stored type.
        lastType = preferences.getLocationType();

        // When a check is required, a non-200 status, an empty body or an exception all fall back
        // to the stored type. Only a usable response replaces it.
        if (preferences.isLocationTypeCheckRequired()) {
            Logger.i("[LocationManager]: type check initiated.");
            restApi.getLocationManagerType(new SimpleCallback<LocationManagerConfiguration>() {
                @Override
                public void onSuccess(Response<LocationManagerConfiguration> response) {
                    Logger.i("[LocationManager.typeCheck]: success; status -- " + response.code());
                    if (response.code() != 200) {
                        listener.onTypeDetermined(lastType);
                        return;
                    }
                    LocationManagerConfiguration body = response.body();
                    if (body == null) {
                        listener.onTypeDetermined(lastType);
                        return;
                    }
                    // The same response also carries payment-screen and update-prompt settings.
                    // All are saved before the listener runs. Example: stored 0 and server returns
                    // 1; preferences become 1, and run then sees lastType 0 differ from 1 and
                    // stops the old updates.
                    preferences.setLocationType(body.type);
                    preferences.setPaymentsScreenOption(body.paymentsScreenOption);
                    preferences.setPaymentsScreenOptionValue(body.paymentsScreenOptionValue);
                    preferences.setUseAppUpdatePrompt(body.useAppUpdatePrompt);
                    listener.onTypeDetermined(body.type);
                }

                @Override
                public void onException(Throwable t) {
                    Logger.e(t, "[LocationManager.typeCheck]: failure");
                    listener.onTypeDetermined(lastType);
                }
            });
        } else {
            Logger.i("[LocationManager]: type check ignored.");
            listener.onTypeDetermined(lastType);
        }
    }

    /**
     * Метод получения текущего местоположения. <code>forceRequest</code>=true используется, когда необходимо обязательно
     * получить текущее местоположение. <code>forceRequest</code>=false можно использовать, когда не критично получить
     * текущее местоположение, и если можно, то использовать предыдущее.
     */
    public void getLocation(final boolean forceRequest, final RequestLocationListener listener) {
        // A null listener returns without any callback or type check.
        if (listener == null) return;
        runAfterTypeCheck(new IOnTypeDeterminedListener() {
            @Override
            public void onTypeDetermined(int type) {
                run(type, forceRequest, listener);
            }
        });
    }

    private void run(final int type, final boolean forceRequest, final RequestLocationListener listener) {

        RequestLocationSettingsListener settingsListener = new RequestLocationSettingsListener() {
            @Override
            public void onRequestSettingsSuccess() {
                // A cached fix is used only when forceRequest is false. It is saved to preferences
                // as strings and handed straight to the listener, which is never queued. Otherwise
                // the listener is queued and periodic updates start on the now-connected client.
                UnifiedLocation location = getLastKnownLocation(type);
                if (forceRequest || location == null) {
                    listeners.add(listener);
                    startLocationUpdates(type);
                } else {
                    preferences.setLastLatitude(Double.toString(location.latitude));
                    preferences.setLastLongitude(Double.toString(location.longitude));
                    listener.onUpdate(location);
                }
            }

            @Override
            public void onRequestSettingsFail() {
                // Settings failures, including RESOLUTION_REQUIRED, reach the caller as
                // onLocationServiceDisabled. A client connection failure reaches it as
                // onUpdateFail.
                listener.onLocationServiceDisabled();
            }

            @Override
            public void onGoogleApiConnectionFail() {
                listener.onUpdateFail("Google Client can't connect");
            }
        };
        // A changed type stops updates started under the previous type before lastType is
        // switched.
        if (lastType != type) {
            stopLocationUpdate();
            lastType = type;
        }

        // For any type other than 0 or 1, nothing is started and the listener never receives a
        // callback.
        if (type == 0 || type == 1) {
            runGoogle(settingsListener);
        }
    }

    private UnifiedLocation convertLocationToUnifiedLocation(Location location) {
        UnifiedLocation result = null;
        if (location == null || context == null) return result;

        // Only the coordinates and provider name come from the fix. The country and city fields
        // are always empty strings here.
        result = new UnifiedLocation();
        result.latitude = location.getLatitude();
        result.longitude = location.getLongitude();
        result.country = "";
        result.countryCode = "";
        result.city = "";
        result.cityCode = "";
        result.provider = location.getProvider();
        return result;
    }

    /**
     * Check if device has location enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        // On KitKat and later, the LOCATION_MODE setting is read. If it is missing, locationMode
        // stays 0, which is LOCATION_MODE_OFF, so the method returns false. Older versions count
        // location as enabled when the allowed-providers string is non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Plain holder returned to listeners. Callers read its public fields directly.
     */
    public static class UnifiedLocation {
        public double latitude;
        public double longitude;
        public String country;
        public String countryCode;
        public String city;
        public String cityCode;
        public String provider;
    }
}
