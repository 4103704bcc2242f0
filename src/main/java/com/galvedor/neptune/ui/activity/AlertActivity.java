package com.galvedor.neptune.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.galvedor.neptune.enums.AlertType;
import com.galvedor.neptune.ui.dialog.InfoDialogOneButton;

/**
 * Shows one alert in an InfoDialogOneButton. OK opens what the alert asks for (the new version's
 * link, the location settings or the payment details) and the screen closes with the dialog.
 */
public class AlertActivity extends BaseActivity {

    private static final String EXTRA_ALERT_TYPE = "alert_type";
    private static final String EXTRA_LINK = "link";

    public static Intent getActivityIntent(Context context, AlertType alertType) {
        return getActivityIntent(context, alertType, null);
    }

    /**
     * Services and the application context start it, so it opens in a task of its own.
     */
    public static Intent getActivityIntent(Context context, AlertType alertType, String link) {
        return new Intent(context, AlertActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_ALERT_TYPE, alertType)
                .putExtra(EXTRA_LINK, link);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AlertType alertType = (AlertType) getIntent().getSerializableExtra(EXTRA_ALERT_TYPE);
        final String link = getIntent().getStringExtra(EXTRA_LINK);

        InfoDialogOneButton dialog = new InfoDialogOneButton(this, getString(alertType.getTextResId()), (okDialog) -> {
            switch (alertType) {
                case NEW_VERSION_AVAILABLE:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    break;
                case LOCATION_DISABLED:
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    break;
                case PAYMENT_INFO_UPDATE_REQUIRED:
                    startActivity(BankDetailsChinaActivity.getActivityIntent(this));
                    break;
                default:
                    break;
            }
            okDialog.dismiss();
        });
        // The alert closes with its dialog, whether by OK or by Back.
        dialog.setOnDismissListener((dismissedDialog) -> finish());
    }
}
