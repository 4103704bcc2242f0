// Stands in for Google Play services' com.google.android.gms.location.LocationRequest: only what
// utils.LocationManager calls. The platform GPS provider that LocationServices hands on to takes
// the interval; the fastest interval and the priority have no platform counterpart there.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
