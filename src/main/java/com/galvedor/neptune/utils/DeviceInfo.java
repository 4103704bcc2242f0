package com.galvedor.neptune.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galvedor.neptune.App;
import com.galvedor.neptune.storage.Preferences;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Helper class to retrieve device information
 */
public class DeviceInfo {

    private static final String PROP_DEVICE_ID = "device_id";
    private static final int REQUEST_READ_PHONE_STATE = 4101;

    /**
     * Returns the SDK version of android.
     *
     * @return sdk version
     * @see android.os.Build.VERSION#SDK_INT
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the android version of device.
     *
     * @return user visible version string
     * @see android.os.Build.VERSION#RELEASE
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Uniquely identifies a device.
     *
     * @return device id, unique per device
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(
                App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Stores the device id once READ_PHONE_STATE is granted; otherwise asks for the permission,
     * whose answer the activity hands to onRequestPermissionsResult.
     */
    public static void querySetDeviceId(Activity activity, Preferences preferences) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            preferences.setString(PROP_DEVICE_ID, getDeviceId());
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * Stores the device id when the permission asked by querySetDeviceId was granted.
     *
     * @return false when it was refused
     */
    public static boolean onRequestPermissionsResult(Activity activity, Preferences preferences, int requestCode, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            preferences.setString(PROP_DEVICE_ID, getDeviceId());
            return true;
        }
        return false;
    }

    /**
     * Returns the product manufacturer.
     *
     * @return capitalized manufacturer name
     * @see android.os.Build#MANUFACTURER
     */
    public static String getDeviceManufacturer() {
        return capitalize(Build.MANUFACTURER);
    }

    /**
     * Returns the end-user-visible model of the device.
     *
     * @return model name without the manufacturer prefix
     * @see android.os.Build#MODEL
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.equals(manufacturer)) {
            return model;
        }
        if (model.startsWith(manufacturer)) {
            return model.substring(manufacturer.length() + 1, model.length());
        }
        return model;
    }

    /**
     * Returns the friendly name of the device.
     *
     * @return user visible device name
     * @see android.os.Build#MODEL
     */
    public static String getDeviceName(Context context) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        Properties properties = getProperties(context, "android_models.properties");
        String deviceName = properties.getProperty(model);

        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName.startsWith(capitalize(manufacturer)) ?
                    deviceName.substring(manufacturer.length() + 1, deviceName.length()) : deviceName;
        }
        return model;
    }

    private static Properties getProperties(Context context, String fileName) {
        Properties devicesProp = new Properties();

        InputStream rawResource;
        try {
            rawResource = context.getAssets().open(fileName);
            devicesProp.load(rawResource);
            rawResource.close();
        } catch (IOException e) {
            Logger.e(e.toString());
        }

        return devicesProp;
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }
        return Character.toUpperCase(first) + s.substring(1);
    }
}
