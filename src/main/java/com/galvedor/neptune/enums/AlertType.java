/*
 * Ties each alert kind to the string resource shown as its text; the id is fixed per constant and
 * read back through getTextResId.
 */
package com.galvedor.neptune.enums;

import com.galvedor.neptune.R;

/**
 * The alerts AlertActivity shows, each with its text.
 */
public enum AlertType {

    PAYMENT_INFO_UPDATE_REQUIRED(R.string.alert_payment_info_update_required),
    NEW_VERSION_AVAILABLE(R.string.alert_new_version_available),
    LOCATION_DISABLED(R.string.alert_location_disabled),
    NO_INTERNET(R.string.alert_no_internet);

    private int textResId;

    AlertType(int textResId) {
        this.textResId = textResId;
    }

    public int getTextResId() {
        return textResId;
    }
}
