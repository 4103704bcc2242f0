/*
 * Encrypts and decrypts short values with AES-GCM under one key held for the object's lifetime,
 * producing Base64 text. Each encode call makes a random 12-byte IV and puts it before the
 * ciphertext and tag. The Base64 is decoded with the same layout. Both directions log and return
 * null instead of throwing.
 */
package com.galvedor.neptune.utils;

import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptoUtils {

    private static final String TAG = "AESCryptoUtils";

    /**
     * Two Cipher objects are created once, and each call re-initialises them with its own IV, so a
     * cipher is never reused with a stale IV.
     */
    private Cipher encrypter;
    private Cipher decrypter;
    private SecretKeySpec secretKeySpec;

    private static String ALGORITHM = "AES";
    // GCM with a fresh random IV for each message, sent ahead of the ciphertext; its tag
    // authenticates the message.
    private static String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;

    /**
     * The key must be 16, 24 or 32 bytes; any other length only fails later at init inside encode
     * or decode, which then return null.
     */
    public AESCryptoUtils(byte[] key) {
        secretKeySpec = new SecretKeySpec(key, ALGORITHM);

        try {
            encrypter = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            Log.e(TAG, "Error encrypter init");
        }

        try {
            decrypter = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            Log.e(TAG, "Error decrypter init");
        }

    }


    public String encode(int number) {
        // For example, 42 is encrypted as the two characters "42", not as four binary bytes.
        return encode(String.valueOf(number).getBytes());
    }

    public String encode(String string) {
        return encode(string.getBytes());
    }

    public String encode(byte[] bytes) {

        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            encrypter.init(Cipher.ENCRYPT_MODE, secretKeySpec, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            byte[] encrypted = encrypter.doFinal(bytes);
            // A 5-byte input gives 12 IV bytes plus 5 ciphertext bytes plus a 16-byte tag, so 33
            // bytes before Base64.
            byte[] ivAndEncrypted = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, ivAndEncrypted, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, ivAndEncrypted, IV_LENGTH, encrypted.length);
            return new String(Base64.encode(ivAndEncrypted, Base64.DEFAULT), "UTF-8");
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
            // The first IV_LENGTH bytes are the IV written by encode.
            decrypter.init(Cipher.DECRYPT_MODE, secretKeySpec, new GCMParameterSpec(TAG_LENGTH_BITS, passwordData, 0, IV_LENGTH));
            // doFinal checks the tag, so a wrong key, altered data or input shorter than the tag
            // throws and ends in null.
            return new String(decrypter.doFinal(passwordData, IV_LENGTH, passwordData.length - IV_LENGTH), "UTF-8");

        } catch (Exception e) {
            Log.e(TAG, "Error decode string");
            return null;
        }

    }

}
