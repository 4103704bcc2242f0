/*
 * Wraps a Retrofit interface in a lazily built singleton. Each public method except
 * sendPollResults enqueues its call and returns at once; sendPollResults blocks and returns the
 * Response itself. The token is read on each call, not kept.
 */
package com.galvedor.neptune.network;

import android.os.Handler;
import android.os.Looper;

import com.galvedor.neptune.App;
import com.galvedor.neptune.model.Account;
import com.galvedor.neptune.model.Configuration;
import com.galvedor.neptune.model.Payments.GoRemitAccount;
import com.galvedor.neptune.model.RegistrationModel;
import com.galvedor.neptune.model.Routine.LocationManagerConfiguration;
import com.galvedor.neptune.model.Task;
import com.galvedor.neptune.network.base.GsonWrapper;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.utils.AssetsUtilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The server's calls. The base URL is api_url of assets/app.properties; every call but register
 * and login carries the stored token; callbacks run on the main thread.
 */
public class RestApiWrapper {

    private static RestApiWrapper instance;

    private final Api api;

    /**
     * synchronized so threads calling this together for the first time still share one instance;
     * later calls return it unchanged.
     */
    public static synchronized RestApiWrapper getInstance() {
        if (instance == null) {
            instance = new RestApiWrapper();
        }
        return instance;
    }

    private RestApiWrapper() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Needs App.onCreate to have run, since it reads the asset through App.getInstance();
        // Retrofit also rejects a base URL that does not end in '/'.
        api = new Retrofit.Builder()
                .baseUrl(AssetsUtilities.getProperty(App.getInstance(), "app.properties", "api_url"))
                .addConverterFactory(GsonConverterFactory.create(GsonWrapper.getGson()))
                .callbackExecutor(mainHandler::post)
                .build()
                .create(Api.class);
    }

    private static String token() {
        // Read fresh each time, so a token stored after login applies to the next call without
        // rebuilding the client.
        return Preferences.getInstance().getAuthorizationToken();
    }

    public void register(RegistrationModel registrationModel, SimpleCallback<ResponseBody> callback) {
        api.register(registrationModel).enqueue(callback);
    }

    public void login(String email, String password, SimpleCallback<LoginResult> callback) {
        Map<String, String> body = new HashMap<>();
        // Gson writes map keys as given, so the server sees these exact keys.
        body.put("Email", email);
        body.put("Password", password);
        // SimpleCallback is passed where Retrofit expects a Callback, so it receives either the
        // response, whatever its status, or the failure.
        api.login(body).enqueue(callback);
    }

    public void getAccount(SimpleCallback<Account> callback) {
        api.getAccount(token()).enqueue(callback);
    }

    public void getConfiguration(SimpleCallback<Configuration> callback) {
        api.getConfiguration(token()).enqueue(callback);
    }

    public void getLocationManagerType(SimpleCallback<LocationManagerConfiguration> callback) {
        api.getLocationManagerType(token()).enqueue(callback);
    }

    public void getGoRemitPaymentsAccount(SimpleCallback<GoRemitAccount> callback) {
        api.getGoRemitPaymentsAccount(token()).enqueue(callback);
    }

    public void sendGoRemitWeChatPaymentsAccount(GoRemitAccount account, SimpleCallback<ResponseBody> callback) {
        api.sendGoRemitWeChatPaymentsAccount(token(), account).enqueue(callback);
    }

    public void sendGoRemitManualPaymentsAccount(GoRemitAccount account, SimpleCallback<ResponseBody> callback) {
        api.sendGoRemitManualPaymentsAccount(token(), account).enqueue(callback);
    }

    /**
     * Uploads a finished task with its results on the calling thread.
     */
    public Response<ResponseBody> sendPollResults(Task task) throws IOException {
        // execute blocks until the answer is in, so it must run off the main thread, where Android
        // forbids network access. IOException covers network failures, while a non-2xx answer
        // comes back as a Response.
        return api.sendPollResults(token(), task).execute();
    }

    /**
     * Answer of a successful login.
     */
    public static class LoginResult {
        public String token;
    }

    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL's path instead
     * of its host root.
     */
    interface Api {
        @POST("api/account/register")
        Call<ResponseBody> register(@Body RegistrationModel registrationModel);

        @POST("api/account/login")
        Call<LoginResult> login(@Body Map<String, String> body);

        @GET("api/account")
        Call<Account> getAccount(@Header("Authorization") String token);

        @GET("api/configuration")
        Call<Configuration> getConfiguration(@Header("Authorization") String token);

        @GET("api/location/type")
        Call<LocationManagerConfiguration> getLocationManagerType(@Header("Authorization") String token);

        @GET("api/payments/goremit")
        Call<GoRemitAccount> getGoRemitPaymentsAccount(@Header("Authorization") String token);

        @POST("api/payments/goremit/wechat")
        Call<ResponseBody> sendGoRemitWeChatPaymentsAccount(@Header("Authorization") String token, @Body GoRemitAccount account);

        @POST("api/payments/goremit/manual")
        Call<ResponseBody> sendGoRemitManualPaymentsAccount(@Header("Authorization") String token, @Body GoRemitAccount account);

        @POST("api/polling/results")
        Call<ResponseBody> sendPollResults(@Header("Authorization") String token, @Body Task task);
    }
}
