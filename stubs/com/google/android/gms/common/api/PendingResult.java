// Stands in for Google Play services' com.google.android.gms.common.api.PendingResult: only what
// utils.LocationManager calls. The stand-in's results are known when made, so the callback runs
// at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
