/*
 * Built once from the sign-up form and the current location, then sent as the body of
 * RestApiWrapper.register; with no getters, its private fields matter only for serialization.
 */
package com.galvedor.neptune.model;

import android.content.Context;

import com.galvedor.neptune.utils.DeviceInfo;
import com.galvedor.neptune.utils.LocationManager;
import com.galvedor.neptune.utils.UIUtils;

/**
 * Registration request: credentials, location fix, device and app version.
 */
public class RegistrationModel {

    private String email;
    private String password;
    private String referralCode;
    private double latitude;
    private double longitude;
    private String deviceId;
    private String deviceName;
    private String appVersion;

    /**
     * location must not be null. Its coordinates are copied now, so a later fix does not change a
     * model already built.
     */
    public RegistrationModel(Context context, String email, String password, String referralCode, LocationManager.UnifiedLocation location) {
        this.email = email;
        this.password = password;
        this.referralCode = referralCode;
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.deviceId = DeviceInfo.getDeviceId();
        this.deviceName = DeviceInfo.getDeviceName(context);
        this.appVersion = UIUtils.getAppVersionName(context);
    }
}
