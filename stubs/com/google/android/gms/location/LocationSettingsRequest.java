// Stands in for Google Play services' com.google.android.gms.location.LocationSettingsRequest:
// only what utils.LocationManager calls. The stand-in's settings check only asks whether the
// platform's location is on, so the request carries nothing.
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
