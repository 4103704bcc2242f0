/*
 * Decides on launch where the user goes and, when no one is logged in, runs the login form.
 * onCreate checks two stored flags in order, the intro slider first and the login state second,
 * and leaves for the matching screen before any layout is set. login validates the two fields,
 * checks the network, shows a progress dialog and sends the credentials. The callback hides the
 * dialog on every outcome; on success it stores the token and e-mail before opening MainActivity.
 */
package com.galvedor.neptune.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.galvedor.neptune.R;
import com.galvedor.neptune.network.ResponseProcessor;
import com.galvedor.neptune.network.RestApiWrapper;
import com.galvedor.neptune.network.SimpleCallback;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.ui.dialog.CircleProgressDialog;
import com.galvedor.neptune.utils.DialogUtils;
import com.galvedor.neptune.utils.NetworkUtils;
import com.galvedor.neptune.utils.ToastUtils;

import retrofit2.Response;

/**
 * Launcher: opens the intro slider until it was seen and the main screen while a user is logged
 * in; otherwise logs in with e-mail and password, or opens registration.
 */
public class LoginActivity extends BaseActivity {

    private EditText etEmail;
    private EditText etPassword;
    private RestApiWrapper restApiWrapper = RestApiWrapper.getInstance();
    private Preferences preferences = Preferences.getInstance();

    public static Intent getActivityIntent(Context context) {
        // A service starts this screen too, so it needs a task of its own.
        Intent result = new Intent(context, LoginActivity.class);
        result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The slider is checked first, so a logged-in user who has not yet seen it still goes to
        // the slider.
        if (!preferences.getHasShownSlider()) {
            startActivity(SliderActivity.getActivityIntent(this));
            finish();
            return;
        }
        if (preferences.isUserLogged()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // Views are looked up only here, after both redirects, so etEmail and etPassword stay null
        // on the paths that finish early.
        setContentView(R.layout.activity_login);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        findViewById(R.id.btn_register).setOnClickListener(v -> startActivity(RegisterActivity.getActivityIntent(this)));
    }

    private void login() {
        final String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();
        // Only emptiness is checked; a single space counts as filled in.
        if (email.isEmpty() || password.isEmpty()) {
            ToastUtils.showSimpleToast(this, R.string.fill_in_field);
            return;
        }
        if (!NetworkUtils.isOnline(this)) {
            DialogUtils.showNetworkDialog(this);
            return;
        }

        CircleProgressDialog.showProgressBar(this);
        restApiWrapper.login(email, password, new SimpleCallback<RestApiWrapper.LoginResult>() {
            @Override
            public void onSuccess(Response<RestApiWrapper.LoginResult> response) {
                CircleProgressDialog.hideProgressBar();
                // Only a 200 with a body counts as success. A 401 first passes through
                // SimpleCallback, which clears the token and posts TokenExpiredEvent before this
                // branch shows the error.
                if (response.code() == 200 && response.body() != null) {
                    preferences.setAuthorizationToken(response.body().token);
                    preferences.setLastEmail(email);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    ResponseProcessor.showToastWithError(LoginActivity.this, response);
                }
            }

            @Override
            public void onException(Throwable t) {
                // Transport failures get a generic message, while server errors go through
                // ResponseProcessor above.
                CircleProgressDialog.hideProgressBar();
                ToastUtils.showSimpleToast(LoginActivity.this, R.string.error_generic, Toast.LENGTH_LONG);
            }
        });
    }
}
