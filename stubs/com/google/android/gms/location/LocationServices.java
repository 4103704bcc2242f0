// Stands in for Google Play services' com.google.android.gms.location.LocationServices (with its
// FusedLocationApi and SettingsApi): only what utils.LocationManager calls. Without the Play
// services app there is no fused provider, so locations come from the platform's
// android.location.LocationManager GPS provider, and the settings check answers from the
// platform's location switch.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final SettingsApi SettingsApi = new SettingsApi();

    private static android.location.LocationManager platform(GoogleApiClient client) {
        return (android.location.LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static class FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> platformListeners = new HashMap<>();

        public Location getLastLocation(GoogleApiClient client) {
            return platform(client).getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
        }

        /**
         * Unlike Play services, this stub does not check that the client is connected, returns no
         * PendingResult, and delivers updates on the main looper rather than on the calling
         * thread's looper.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            android.location.LocationManager locationManager = platform(client);
            android.location.LocationListener platformListener = platformListeners.get(listener);
            if (platformListener == null) {
                platformListener = listener::onLocationChanged;
                platformListeners.put(listener, platformListener);
            }
            locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER,
                    request.interval, 0, platformListener, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platformListener = platformListeners.remove(listener);
            if (platformListener != null) platform(client).removeUpdates(platformListener);
        }
    }

    public static class SettingsApi {

        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            // Unlike Play services, this stub never answers SETTINGS_CHANGE_UNAVAILABLE.
            int code = platform(client).isLocationEnabled()
                    ? LocationSettingsStatusCodes.SUCCESS
                    : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
            return new PendingResult<>(new LocationSettingsResult(new Status(code)));
        }
    }
}
