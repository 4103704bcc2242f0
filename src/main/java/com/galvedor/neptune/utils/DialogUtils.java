package com.galvedor.neptune.utils;

import android.app.Activity;

import com.galvedor.neptune.R;
import com.galvedor.neptune.ui.dialog.InfoDialogOneButton;

/**
 * Info dialogs shared by the screens; each shows itself as it is made.
 */
public class DialogUtils {

    public static void showRegistrationErrorDialog(Activity activity, int textResId) {
        new InfoDialogOneButton(activity, activity.getString(textResId), null);
    }

    /**
     * OK closes the registration screen, which leads back to login.
     */
    public static void showRegistrationSuccessDialog(final Activity activity) {
        new InfoDialogOneButton(activity, activity.getString(R.string.registration_success), dialog -> {
            dialog.dismiss();
            activity.finish();
        });
    }

    public static void showNetworkDialog(Activity activity) {
        new InfoDialogOneButton(activity, activity.getString(R.string.error_no_internet_connection), null);
    }

    public static void showBadOrNoInternetDialog(Activity activity) {
        showNetworkDialog(activity);
    }
}
