package com.galvedor.neptune;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvedor.neptune.network.PushNotifications.JPush.JPushBroadcastManager;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.utils.LocationManager;
import com.galvedor.neptune.utils.NotificationUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the stubs server (stubs/backend) for tests and reaches it over plain HTTP.
 */
public final class TestBackend {

    private static final String BASE = "http://127.0.0.1:18080/";
    /** A system property, so that every Robolectric sandbox's class loader sees the one server. */
    private static final String STARTED = "neptune.test.backend.started";

    private TestBackend() {
    }

    /** Starts the stubs server as the README does, once per JVM. */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) return;
        try {
            backend.StubServer.main(new String[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(STARTED, "true");
    }

    /**
     * The sandbox keeps statics between tests: drops the app's singletons so that each test
     * starts as a fresh process, with this test's application.
     */
    public static void freshSingletons() {
        ReflectionHelpers.setStaticField(Preferences.class, "preferences", null);
        ReflectionHelpers.setStaticField(LocationManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(JPushBroadcastManager.class, "instance", null);
    }

    /** Runs the main looper as time passes and waits until cond holds; fails after 20 s. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 20 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Registers (unless done already) and logs in; returns the token. Setup only. */
    public static String registerAndLogin(String email, double latitude, double longitude) {
        JsonObject registration = new JsonObject();
        registration.addProperty("Email", email);
        registration.addProperty("Password", "secret1");
        registration.addProperty("ReferralCode", "");
        registration.addProperty("Latitude", latitude);
        registration.addProperty("Longitude", longitude);
        request("POST", "api/account/register", null, registration.toString());

        JsonObject login = new JsonObject();
        login.addProperty("Email", email);
        login.addProperty("Password", "secret1");
        return JsonParser.parseString(request("POST", "api/account/login", null, login.toString()))
                .getAsJsonObject().get("Token").getAsString();
    }

    /** Plain GET; returns the body, an error body too. */
    public static String get(String path, String token) {
        return request("GET", path, token, null);
    }

    private static String request(String method, String path, String token, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
            connection.setRequestMethod(method);
            if (token != null) connection.setRequestProperty("Authorization", token);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(bytes);
                }
            }
            return bytes.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
