/*
 * Shows a registration form for email, password and referral code, and sends the entry to the
 * server. A button click starts a chain: validation, a connectivity check, a location request,
 * then a REST call. The progress spinner shown before the location request is hidden in every
 * listener and callback branch that ends the chain. The server's reply becomes either a success
 * dialog or an error dialog or toast. A crash handler, a device id and the logo language are set
 * up in onCreate before the view is bound.
 */
package com.galvedor.neptune.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvedor.neptune.R;
import com.galvedor.neptune.helper.CrashExceptionHandler;
import com.galvedor.neptune.model.RegistrationModel;
import com.galvedor.neptune.utils.DeviceInfo;
import com.galvedor.neptune.network.RestApiWrapper;
import com.galvedor.neptune.network.SimpleCallback;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.ui.dialog.CircleProgressDialog;
import com.galvedor.neptune.utils.DialogUtils;
import com.galvedor.neptune.utils.LocationManager;
import com.galvedor.neptune.utils.NetworkUtils;
import com.galvedor.neptune.utils.ToastUtils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_referral_code)
    EditText etReferralCode;
    @BindView(R.id.btn_register)
    Button btnRegister;
    @BindView(R.id.registerLogoImageView)
    ImageView registerLogoImageView;

    private RestApiWrapper restApiWrapper = RestApiWrapper.getInstance();
    private LocationManager locationManager;
    private Preferences preferences = Preferences.getInstance();

    /**
     * Builds a launch intent that starts a new task and clears any activities above an existing
     * instance of this screen.
     */
    public static Intent getActivityIntent(Context context) {
        Intent result = new Intent(context, RegisterActivity.class);
        result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the crash handler only when one is not already the default, so re-creating the
        // activity does not replace it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler());
        }

        // Loosens the thread policy to permit disk writes only around the
        // LocationManager.getInstance call, then restores the previous policy so the rest of
        // onCreate keeps the original checks.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy).permitDiskWrites().build());
        locationManager = LocationManager.getInstance(getApplicationContext());
        StrictMode.setThreadPolicy(oldPolicy);
        DeviceInfo.querySetDeviceId(this, preferences);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        btnRegister.setOnClickListener(this);

        // Picks the logo by language: "zh_CN" gives logo_login, and any other code, such as "en",
        // gives logo_login_en.
        boolean loggedInCN = preferences.getLanguageCode().equals("zh_CN");
        registerLogoImageView.setImageResource(loggedInCN ? R.drawable.logo_login : R.drawable.logo_login_en);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The toast is shown when DeviceInfo reports the permission result as not handled
        // successfully.
        if (!DeviceInfo.onRequestPermissionsResult(this, preferences, requestCode, grantResults))
            ToastUtils.showSimpleToast(this, R.string.error_generic, Toast.LENGTH_LONG);
    }

    @Override
    public void onClick(View v) {
        // Each step runs only after the previous one passes: validation, then network check, then
        // location, then the register request.
        if (validate()) {
            if (NetworkUtils.isOnline(this)) {
                CircleProgressDialog.showProgressBar(this);
                locationManager.getLocation(true, new LocationManager.RequestLocationListener() {
                    @Override
                    public void onUpdateFail(String reason) {
                        super.onUpdateFail(reason);
                        CircleProgressDialog.hideProgressBar();
                        DialogUtils.showRegistrationErrorDialog(RegisterActivity.this, R.string.error_unable_to_register_in_your_current_location);
                    }

                    @Override
                    public void onLocationServiceDisabled() {
                        super.onLocationServiceDisabled();
                        CircleProgressDialog.hideProgressBar();
                        DialogUtils.showRegistrationErrorDialog(RegisterActivity.this, R.string.turn_on_location_dialog_text);
                    }

                    @Override
                    public void onUpdate(LocationManager.UnifiedLocation location) {
                        super.onUpdate(location);
                        // Field text is read when the location arrives, not at click time, so
                        // edits made while the spinner is up are sent.
                        RegistrationModel registrationModel = new RegistrationModel(
                                RegisterActivity.this,
                                etEmail.getText().toString(),
                                etPassword.getText().toString(),
                                etReferralCode.getText().toString(),
                                location
                        );
                        restApiWrapper.register(registrationModel, new SimpleCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(Response<ResponseBody> response) {
                                CircleProgressDialog.hideProgressBar();
                                // Only status 200 counts as success; any other code, such as 201
                                // or 400, goes to the error parsing below.
                                if (response.code() == 200) {
                                    DialogUtils.showRegistrationSuccessDialog(RegisterActivity.this);
                                } else {
                                    // Retrofit leaves body() null for unsuccessful responses, so
                                    // the error body is tried next.
                                    ResponseBody responseBody = response.body();
                                    if (responseBody == null)
                                        responseBody = response.errorBody();
                                    if (responseBody == null) {
                                        ToastUtils.showSimpleToast(RegisterActivity.this, R.string.error_generic, Toast.LENGTH_LONG);
                                    } else {
                                        try {
                                            // Reads the whole body as a JSON object; a missing
                                            // "ErrorCode" or unparsable text throws and ends in
                                            // the generic toast. For example, {"ErrorCode":10038}
                                            // shows the insecure-password dialog.
                                            JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                                            long errorCode = jsonObject.getInt("ErrorCode");
                                            if (errorCode == 10006L) {
                                                DialogUtils.showRegistrationErrorDialog(RegisterActivity.this, R.string.error_user_already_exists);
                                            } else if (errorCode == 10038L || errorCode == 10005L) {
                                                DialogUtils.showRegistrationErrorDialog(RegisterActivity.this, R.string.error_insecure_password);
                                            } else {
                                                // Every other error code falls back to the
                                                // location-related registration error.
                                                DialogUtils.showRegistrationErrorDialog(RegisterActivity.this, R.string.error_unable_to_register_in_your_current_location);
                                            }
                                        } catch (Exception e) {
                                            ToastUtils.showSimpleToast(RegisterActivity.this, R.string.error_generic, Toast.LENGTH_LONG);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onException(Throwable reason) {
                                CircleProgressDialog.hideProgressBar();
                                ToastUtils.showSimpleToast(RegisterActivity.this, R.string.error_generic, Toast.LENGTH_LONG);
                            }
                        });
                    }
                });
            } else {
                DialogUtils.showNetworkDialog(this);
            }
        } else {
            // A validation failure shows this toast in addition to the per-field errors set by
            // validate().
            ToastUtils.showSimpleToast(this, R.string.fill_in_field);
        }
    }

    /**
     * Checks both fields without stopping at the first failure, so an empty email and an empty
     * password are both marked. A malformed but non-empty email gets the same can_not_be_empty
     * message, and the referral code is not checked.
     */
    private boolean validate() {
        boolean result = true;

        String email = etEmail.getText().toString();

        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError(getString(R.string.can_not_be_empty));
            result = false;
        }

        // The password is not trimmed, so a value of spaces only passes.
        if (etPassword.getText().toString().isEmpty()) {
            etPassword.setError(getString(R.string.can_not_be_empty));
            result = false;
        }

        return result;
    }
}
