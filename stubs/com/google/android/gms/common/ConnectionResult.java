// Stands in for Google Play services' com.google.android.gms.common.ConnectionResult: only what
// utils.LocationManager calls. The stand-in client always connects, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {

    public String getErrorMessage() {
        return null;
    }
}
