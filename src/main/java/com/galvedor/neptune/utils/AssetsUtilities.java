package com.galvedor.neptune.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetsUtilities {

    /**
     * Get some additional property from assets property file.
     *
     * @param context application context
     * @param fileName property file name.
     * @param key property key.
     * @return the value of property.
     */
    public static String getProperty(Context context, String fileName, String key){
        Properties properties = new Properties();

        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(fileName);
            properties.load(inputStream);
            return properties.getProperty(key);
        }catch (Exception ignore) {
            return null;
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Get some additional property from assets XML property file.
     *
     * @param context application context
     * @param fileName property file name.
     * @param key property key.
     * @return the value of property.
     */
    public static String getPropertyFromXml(Context context, String fileName, String key) {
        Properties properties = new Properties();

        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(fileName);
            properties.loadFromXML(inputStream);
            return properties.getProperty(key);
        } catch (Exception ignore) {
            return null;
        } finally {
            closeQuietly(inputStream);
        }
    }

    private static void closeQuietly(InputStream inputStream) {
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException ignore) {
        }
    }
}
