package com.galvedor.neptune.utils;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptoUtils {

    private static final String TAG = "AESCryptoUtils";

    private Cipher encrypter;
    private Cipher decrypter;

    private static String ALGORITHM = "AES";
    private static String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public AESCryptoUtils(byte[] key) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, ALGORITHM);

        try {
            encrypter = Cipher.getInstance(TRANSFORMATION);
            encrypter.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        } catch (Exception e) {
            Log.e(TAG, "Error encrypter init");
        }

        try {
            decrypter = Cipher.getInstance(TRANSFORMATION);
            decrypter.init(Cipher.DECRYPT_MODE, secretKeySpec);
        } catch (Exception e) {
            Log.e(TAG, "Error decrypter init");
        }

    }


    public String encode(int number) {
        return encode(String.valueOf(number).getBytes());
    }

    public String encode(String string) {
        return encode(string.getBytes());
    }

    public String encode(byte[] bytes) {

        try {
            return new String(Base64.encode(encrypter.doFinal(bytes), Base64.DEFAULT), "UTF-8");
        } catch (Exception ignore) {
            Log.e(TAG, "Error encode string");
            return null;
        }
    }

    public String decode(String string) {
        return decode(string.getBytes());
    }


    public String decode(byte[] bytes) {
        try {
            byte[] passwordData = Base64.decode(bytes, Base64.DEFAULT);
            return new String(decrypter.doFinal(passwordData), "UTF-8");

        } catch (Exception e) {
            Log.e(TAG, "Error decode string");
            return null;
        }

    }

}
