/*
 * Keeps one shared, blocking spinner dialog in a static field. Each show call first dismisses
 * whatever dialog is on screen, then builds a new untitled, non-cancelable dialog on the given
 * activity, with a transparent background. When a positive max is given, it also sets a
 * determinate max and progress. The instance method moves the values of the visible dialog in
 * place, or opens a new dialog when none is showing; hideProgressBar dismisses it only while it is
 * showing.
 */
package com.galvedor.neptune.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.galvedor.neptune.R;
import com.orhanobut.logger.Logger;

public class CircleProgressDialog {

    private final static String TAG = CircleProgressDialog.class.getSimpleName();
    /**
     * The one dialog every caller shares; each showProgressBar call overwrites it, and
     * hideProgressBar leaves the reference in place after dismissing.
     */
    private static Dialog progressDialog;

    public static synchronized void showProgressBar(Activity activity) {
        showProgressBar(activity, 0, 0);
    }

    public static synchronized void showProgressBar(Activity activity, int max, int progress) {
        // Dismissing first keeps two spinners from stacking, because the old reference is lost on
        // the next line.
        hideProgressBar();
        progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_circle_progress_bar);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setCancelable(false);
        CircleProgressBar circleProgressBar = progressDialog.findViewById(R.id.circleProgressBar);
        // A max of zero or less, as the one-argument overload passes, leaves the bar's own
        // settings and ignores progress; e.g. max 100 and progress 40 set both values.
        if (max > 0) {
            circleProgressBar.setMax(max);
            circleProgressBar.setProgress(progress);
        }
        progressDialog.show();
    }

    /**
     * While the dialog is on screen, only the bar's values change and no new window is created;
     * otherwise this falls back to showProgressBar with the same numbers.
     */
    public void setNumberToCurrentProgress(Activity activity, int max, int progress) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            showProgressBar(activity, max, progress);
        } else {
            CircleProgressBar circleProgressBar = progressDialog.findViewById(R.id.circleProgressBar);
            if (max > 0) {
                circleProgressBar.setMax(max);
                circleProgressBar.setProgress(progress);
            }
        }
    }

    public static synchronized void hideProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Logger.e("Dismiss CircleProgressDialog Error: " + e.getMessage(), e);
            }
        }
    }
}
