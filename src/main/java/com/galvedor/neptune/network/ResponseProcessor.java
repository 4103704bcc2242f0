/*
 * Turns a failed Retrofit answer into a toast, preferring the server's own message.
 */
package com.galvedor.neptune.network;

import android.app.Activity;
import android.text.TextUtils;

import com.galvedor.neptune.R;
import com.galvedor.neptune.network.base.GsonWrapper;
import com.galvedor.neptune.utils.ToastUtils;
import com.orhanobut.logger.Logger;

import retrofit2.Response;

public class ResponseProcessor {

    /**
     * Shows the Message of the server's error answer, or the generic error when it has none.
     */
    public static void showToastWithError(Activity activity, Response<?> response) {
        String message = null;
        try {
            if (response.errorBody() != null) {
                // An empty error body makes fromJson return null, and the NullPointerException
                // that follows is caught below, ending in the generic toast.
                message = GsonWrapper.getGson().fromJson(response.errorBody().charStream(), Error.class).message;
            }
        } catch (Exception e) {
            Logger.e(e, "Error body not readable");
        }

        if (TextUtils.isEmpty(message)) {
            ToastUtils.showSimpleToast(activity, R.string.error_generic);
        } else {
            ToastUtils.showSimpleToast(activity, message);
        }
    }

    private static class Error {
        String message;
    }
}
