/*
 * Static helpers for random numbers, the installed app's version, money formatting and the app
 * language. If a version lookup fails, the error is logged and the method returns 0 or "0" instead
 * of throwing.
 */
package com.galvedor.neptune.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.helpshift.support.Support;
import com.galvedor.neptune.App;
import com.galvedor.neptune.storage.Preferences;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Random;

public class UIUtils {
    private static final String TAG = UIUtils.class.getSimpleName();

    public static int getRandomInt(int min, int max) {
        Random rand = new Random();
        // Both ends are included: for min 1 and max 6, nextInt(6) yields 0..5, and adding 1 gives
        // 1..6. max must be at least min, or the bound is not positive and nextInt throws.
        return rand.nextInt((max - min) + 1) + min;
    }

    public static int getRandomInt() {
        Random rand = new Random();
        return rand.nextInt();
    }

    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e(TAG, "getAppVersionCode() Error get app version", e);
        }

        return versionCode;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(TAG, "getAppVersionCode() Error get app version", e);
        }

        return versionName;
    }

    public static String getBalanceOrPrice(Double value, Integer scale, Integer roundingMode) {
        String out = null;
        if (value != null && scale != null && roundingMode != null) {
            Double roundedValue = round(value, scale, roundingMode);
            // Rounds with BigDecimal first, then prints exactly scale decimals in the default
            // locale. For example, 12.345 with scale 2 and BigDecimal.ROUND_HALF_UP becomes
            // "12.35", or "12,35" in a locale that uses a decimal comma.
            out = String.format(Locale.getDefault(), "%." + scale + "f", roundedValue);
        }
        if (TextUtils.isEmpty(out)) {
            // If any argument is null, formatting is skipped and String.valueOf(value) is
            // returned, which is "null" when value is null.
            out = String.valueOf(value);
        }
        return out;
    }

    public static String getBalanceOrPrice(Double value, String currencyCode, Integer scale, Integer roundingMode) {
        String out = getBalanceOrPrice(value, scale, roundingMode);
        if (!TextUtils.isEmpty(out)) {
            // For example, "USD 12.35".
            out = currencyCode + " " + out;
        } else {
            out = null;
        }
        return out;
    }

    private static double round(double value, int decimalPlace, int roundingMode) {
        return BigDecimal.valueOf(value).setScale(decimalPlace, roundingMode).doubleValue();
    }

    public static void setCurrentLanguage() {
        Preferences preferences = Preferences.getInstance();
        if (TextUtils.isEmpty(preferences.getLanguageCode())) {
            // On first use, saves the device locale string, such as "en_US", so later calls reuse
            // it.
            preferences.setLanguageCode(Locale.getDefault().toString());
        }

        setDefaultLanguage(App.getInstance(), preferences.getLanguageCode());
    }

    public static void setDefaultLanguage(Context context, String defaultLanguage) {
        //set app language
        final Configuration conf = context.getResources().getConfiguration();
        final Context baseContext = context.getApplicationContext();

        // Every Chinese code maps to simplified Chinese for both the app and the Helpshift SDK.
        // Any other code becomes the app locale, and the SDK is set to English.
        if ("zh_CN".equals(defaultLanguage) || "zh".equals(defaultLanguage) || "zh_TW".equals(defaultLanguage) || "zh_HK".equals(defaultLanguage)) {
            conf.locale = Locale.SIMPLIFIED_CHINESE;
            Support.setSDKLanguage("zh_CN");
        } else {
            conf.locale = new Locale(defaultLanguage);
            Support.setSDKLanguage("en");
        }

        // Applies the Configuration, which was changed in place, to the application context's
        // resources using the current display metrics.
        baseContext.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
    }
}
