/*
 * Tests polling against the stubs server. In the first test, PollService polls each configured
 * server and uploads the results, while the home screen's balance, its progress row and the
 * progress notification track the run. A second test runs PollManager on a Task built from the
 * configuration and checks each result's measured fields: DNS, traceroute, status, size, keyword,
 * redirect and HTTPS. A third calls ResponseParametersHelper directly to show when errors are
 * recorded. Results are read as JSON through the app's Gson, so assertions use the serialized
 * field names.
 */
package com.galvedor.neptune.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvedor.neptune.App;
import com.galvedor.neptune.R;
import com.galvedor.neptune.TestBackend;
import com.galvedor.neptune.helper.poll.ResponseParametersHelper;
import com.galvedor.neptune.model.Configuration;
import com.galvedor.neptune.model.PollResult;
import com.galvedor.neptune.model.ResponseParameters;
import com.galvedor.neptune.model.Routine.CheckPortResult;
import com.galvedor.neptune.model.RoutineConfiguration;
import com.galvedor.neptune.model.Task;
import com.galvedor.neptune.network.base.GsonWrapper;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.ui.activity.MainActivity;
import com.galvedor.neptune.utils.NotificationUtils;
import com.galvedor.neptune.utils.PollManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PollServiceTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.freshSingletons();
        TestBackend.start();
    }

    @Test
    public void pollingSendsOneResultPerServerAndHomeShowsNewBalance() {
        // A new email on every run means a new account, whose balance starts at 0.00.
        String email = "poller" + System.nanoTime() + "@test.com";
        String token = TestBackend.registerAndLogin(email, 40.7, -74.0);
        Preferences preferences = Preferences.getInstance();
        preferences.setAuthorizationToken(token);
        // The configuration is fetched as the app would fetch it, and stored so PollService has
        // servers to poll.
        preferences.setConfiguration(GsonWrapper.getGson().fromJson(TestBackend.get("api/configuration", token), Configuration.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the home screen has shown a balance from the server.
        TestBackend.await(() -> main.findViewById(R.id.currentBalance) != null
                && ((TextView) main.findViewById(R.id.currentBalance)).length() > 0);
        TextView balance = main.findViewById(R.id.currentBalance);
        assertEquals("0.00", balance.getText().toString());

        Context app = App.getInstance();
        // A start intent with ACTION_START_POLLING as the request code.
        Intent intent = new Intent(Intent.ACTION_SYNC, null, app, PollService.class)
                .putExtra(PollService.EXTRA_REQUEST_CODE, PollService.ACTION_START_POLLING);
        Robolectric.buildService(PollService.class, intent).create().startCommand(0, 1);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        View progressRow = main.findViewById(R.id.pollingProgressLayout);
        // Progress is visible only while polling runs, so each sample is ORed in. A maximum of 4
        // matches the four results checked in the next test.
        boolean[] progressShown = {false, false};
        TestBackend.await(() -> {
            Notification notification = notifications.getNotification(NotificationUtils.NOTIFICATION_ID);
            progressShown[0] |= notification != null && notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 4;
            progressShown[1] |= progressRow.getVisibility() == View.VISIBLE;
            // The wait ends when the new balance appears after the upload.
            return balance.getText().toString().equals("0.20");
        });
        assertTrue(progressShown[0]);
        assertTrue(progressShown[1]);
        // When the run is over, the progress maximum is back to 0 and the row is hidden.
        assertEquals(0, notifications.getNotification(NotificationUtils.NOTIFICATION_ID).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(View.GONE, progressRow.getVisibility());
    }

    @Test
    public void eachServedPageIsMeasuredAsConfigured() throws Exception {
        // Again a new account, so no earlier state affects the results.
        String token = TestBackend.registerAndLogin("measured" + System.nanoTime() + "@test.com", 40.7, -74.0);
        Preferences.getInstance().setAuthorizationToken(token);
        Configuration configuration = GsonWrapper.getGson().fromJson(TestBackend.get("api/configuration", token), Configuration.class);
        Preferences.getInstance().setConfiguration(configuration);
        // The task as PollService hands it to the poll manager; its results are what is uploaded.
        Task task = new Task();
        task.setConfigsJson(new Gson().toJson(configuration.getConfigs()));
        task.setRoutineConfiguration(configuration.getRoutineConfiguration());
        // The results are read right after this call, so it must finish polling before it returns.
        new PollManager(App.getInstance()).startPollingServersByTask(task);
        JsonArray results = GsonWrapper.getGson().toJsonTree(task.getPollResults()).getAsJsonArray();
        assertEquals(4, results.size());

        // Three pages on the stubs server, reached through localhost.
        for (String page : new String[]{"keyword", "refresh", "redirect"}) {
            JsonObject rp = parameters(results, "/poll/" + page);
            assertEquals("127.0.0.1", rp.getAsJsonArray("DnsResultIps").get(0).getAsString());
            assertTrue(rp.getAsJsonArray("Traceroute").size() >= 1);
            assertEquals("200", rp.get("StatusCode").getAsString());
            assertTrue(rp.get("Bytes").getAsLong() > 0);
            assertTrue(rp.get("LoadPageTime").getAsLong() >= 0);
            assertEquals(page.equals("keyword"), rp.get("HasKeywords").getAsBoolean());
            // N/A means no HTTP redirect was seen; only the redirect page answers 302.
            assertEquals(page.equals("redirect") ? "302" : "N/A", rp.get("HttpRedirectCode").getAsString());
            assertFalse(rp.get("Failed").getAsBoolean());
            // HTTPS fails for each of these pages on the stubs server.
            assertTrue(rp.get("HttpsFailed").getAsBoolean());
        }
        // The meta refresh keeps the case of its URL.
        assertEquals("http://localhost:18080/poll/plain?From=Refresh", parameters(results, "/poll/refresh").get("MetaRefreshUrl").getAsString());

        // A host under the reserved .invalid domain never resolves. DNS is recorded as N/A with an
        // error, and the result has no StatusCode field at all.
        JsonObject unresolved = parameters(results, "unresolvable-host.invalid/poll/plain");
        assertEquals("N/A", unresolved.getAsJsonArray("DnsResultIps").get(0).getAsString());
        assertTrue(unresolved.get("ErrorMessages").toString().contains("Invalid DNS resolution IP"));
        assertFalse(unresolved.has("StatusCode"));
    }

    @Test
    public void errorsAreRecordedOnlyWhileErrorSendingIsOn() {
        RoutineConfiguration routine = new RoutineConfiguration();
        // With error sending off, the failed resolve below records no messages and no Traceroute
        // field.
        routine.errorSendingEnabled = false;
        ResponseParameters silent = ResponseParametersHelper.getResponseParameters("unresolvable-host.invalid",
                "unresolvable-host.invalid/poll", "1", routine, new PollResult("1", "unresolvable-host.invalid/poll"));
        JsonObject json = GsonWrapper.getGson().toJsonTree(silent).getAsJsonObject();
        assertEquals(0, json.getAsJsonArray("ErrorMessages").size());
        assertFalse(json.has("Traceroute"));

        // Nothing listens on port 1: the request fails without a reset, after its retries.
        ResponseParameters recorded = new ResponseParameters("localhost", true);
        CheckPortResult closed = ResponseParametersHelper.checkPort("localhost:1/poll", 500, 1, false, recorded);
        // The check fails without a reset and receives no response.
        assertTrue(closed.failed);
        assertFalse(closed.reset);
        assertFalse(closed.isAnyResponseReceived());
        JsonElement errors = GsonWrapper.getGson().toJsonTree(recorded).getAsJsonObject().get("ErrorMessages");
        // The retries leave a single entry in ErrorMessages.
        assertEquals(1, errors.getAsJsonArray().size());
    }

    private static JsonObject parameters(JsonArray results, String serverEnd) {
        for (JsonElement result : results) {
            // Matching on the end of the Server value keeps the test free of the scheme, host and
            // port in front.
            if (result.getAsJsonObject().get("Server").getAsString().endsWith(serverEnd)) {
                return result.getAsJsonObject().getAsJsonObject("ResponseParameters");
            }
        }
        // A missing server fails the test and names the suffix.
        throw new AssertionError("no result for " + serverEnd);
    }
}
