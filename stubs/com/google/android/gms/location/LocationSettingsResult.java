// Stands in for Google Play services' com.google.android.gms.location.LocationSettingsResult: only
// what utils.LocationManager calls. LocationManager ignores the settings states, so none are kept.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class LocationSettingsResult {

    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public Object getLocationSettingsStates() {
        return null;
    }
}
