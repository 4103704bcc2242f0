/*
 * One-button message dialog that shows itself while it is being built. It requests no title and
 * calls show(), then sets the layout, wrap-content size, centred gravity and transparent
 * background. It then fills the message and labels the right button with the platform's OK string.
 * A click hands the dialog to a listener, and a null listener is replaced by one that just
 * dismisses.
 */
package com.galvedor.neptune.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvedor.neptune.R;
import com.orhanobut.logger.Logger;

public class InfoDialogOneButton extends Dialog implements View.OnClickListener {

    private TextView okButton;
    private DialogButtonClickListener onDialogButtonClickListener;

    public InfoDialogOneButton(Context context, CharSequence text, DialogButtonClickListener onDialogButtonClickListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // show() runs before setContentView; a failure is only logged, so construction goes on and
        // the views below are still looked up.
        try {
            show();
        } catch (Exception ex) {
            Logger.e("Show dialog error" + ex.getMessage(), ex);
        }
        setContentView(R.layout.dialog_default_info);
        setCancelable(true);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView textView = findViewById(R.id.text);
        textView.setText(text);
        okButton = findViewById(R.id.rightButton);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(this);
        // Callers that pass null get a default that only dismisses, so onClick never has to check
        // for null.
        if (onDialogButtonClickListener == null) {
            this.onDialogButtonClickListener = (dialog) -> dialog.dismiss();
        } else {
            this.onDialogButtonClickListener = onDialogButtonClickListener;
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog itself is passed in, so a custom listener must dismiss it; if it does not,
        // the dialog stays open.
        onDialogButtonClickListener.onOkButtonPressed(this);
    }

    public interface DialogButtonClickListener {
        void onOkButtonPressed(Dialog dialog);
    }
}
