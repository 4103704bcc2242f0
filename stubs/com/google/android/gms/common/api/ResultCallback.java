// Stands in for Google Play services' com.google.android.gms.common.api.ResultCallback: only what
// utils.LocationManager calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
