/*
 * Tests two parts of the network layer. The first is the DeviceName that registration serializes
 * for a device model. The second is the toast that ResponseProcessor shows for a failed response.
 * Login goes to the stubs server through RestApiWrapper, and its result is collected by a
 * SimpleCallback subclass that the test waits on while the main looper runs.
 */
package com.galvedor.neptune.network;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galvedor.neptune.R;
import com.galvedor.neptune.TestBackend;
import com.galvedor.neptune.model.RegistrationModel;
import com.galvedor.neptune.network.base.GsonWrapper;
import com.galvedor.neptune.utils.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RestApiWrapperTest {

    /**
     * This field is set when the test object is built, which happens before setUp. freshSingletons
     * does not reset RestApiWrapper.
     */
    private final RestApiWrapper api = RestApiWrapper.getInstance();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.freshSingletons();
    }

    /** Collects what a SimpleCallback hands on, as the app's callers see it. */
    private static class Result<T> extends SimpleCallback<T> {
        final List<Response<T>> responses = new ArrayList<>();

        @Override
        public void onSuccess(Response<T> response) {
            responses.add(response);
        }

        @Override
        public void onException(Throwable t) {
            // A transport failure becomes a test failure instead of leaving await to time out on
            // an empty list.
            throw new AssertionError(t);
        }

        Response<T> await() {
            // Runs the main looper until the first response arrives, failing after 20 s. Any later
            // responses are ignored.
            TestBackend.await(() -> !responses.isEmpty());
            return responses.get(0);
        }
    }

    /** The DeviceName of the body that registration sends, for this device's model. */
    private static String sentDeviceName(String model) {
        // These values must be set before the model is constructed, since the sent name is derived
        // from them.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel(model);
        RegistrationModel registration = new RegistrationModel(RuntimeEnvironment.getApplication(),
                "device@test.example", "secret1", "", new LocationManager.UnifiedLocation());
        // Serializes with the app's Gson, so the key matches the request body.
        return GsonWrapper.getGson().toJsonTree(registration).getAsJsonObject().get("DeviceName").getAsString();
    }

    @Test
    public void registrationSendsTheFriendlyNameOfAListedModel() {
        // A listed model maps to its friendly name; an unlisted one is sent unchanged.
        assertEquals("Galaxy S7", sentDeviceName("SM-G930F"));
        assertEquals("SM-X000", sentDeviceName("SM-X000"));
    }

    @Test
    public void errorToastShowsTheServersMessageElseTheGenericError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Result<RestApiWrapper.LoginResult> login = new Result<>();
        // The stubs server rejects this unregistered email, and its message must reach the toast
        // as sent.
        api.login("backend.nobody@test.example", "secret1", login);

        ResponseProcessor.showToastWithError(activity, login.await());
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());

        // An empty 502 body carries no message, so the generic string resource is shown.
        ResponseProcessor.showToastWithError(activity, Response.error(502, ResponseBody.create(null, "")));
        assertEquals(activity.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
    }
}
