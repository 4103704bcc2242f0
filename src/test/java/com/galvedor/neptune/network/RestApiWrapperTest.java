package com.galvedor.neptune.network;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galvedor.neptune.R;
import com.galvedor.neptune.TestBackend;
import com.galvedor.neptune.model.Account;
import com.galvedor.neptune.model.RegistrationModel;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.utils.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RestApiWrapperTest {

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
            throw new AssertionError(t);
        }

        Response<T> await() {
            TestBackend.await(() -> !responses.isEmpty());
            return responses.get(0);
        }
    }

    private Response<ResponseBody> register(String email) {
        LocationManager.UnifiedLocation location = new LocationManager.UnifiedLocation();
        location.latitude = 40.7;
        location.longitude = -74.0;
        Result<ResponseBody> result = new Result<>();
        api.register(new RegistrationModel(RuntimeEnvironment.getApplication(), email, "secret1", "", location), result);
        return result.await();
    }

    @Test
    public void loginTokenIsAcceptedByTheAccountCall() {
        assertEquals(200, register("backend.login@test.example").code());
        Result<RestApiWrapper.LoginResult> login = new Result<>();
        api.login("backend.login@test.example", "secret1", login);
        String token = login.await().body().token;

        Preferences.getInstance().setAuthorizationToken(token);
        Result<Account> account = new Result<>();
        api.getAccount(account);
        Response<Account> response = account.await();

        assertEquals(200, response.code());
        assertEquals("backend.login", response.body().getName());
    }

    @Test
    public void errorToastShowsTheServersMessageElseTheGenericError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Result<RestApiWrapper.LoginResult> login = new Result<>();
        api.login("backend.nobody@test.example", "secret1", login);

        ResponseProcessor.showToastWithError(activity, login.await());
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());

        ResponseProcessor.showToastWithError(activity, Response.error(502, ResponseBody.create(null, "")));
        assertEquals(activity.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
    }
}
