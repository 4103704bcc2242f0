/*
 * Connects a BankDetailsChinaActivity to the views of its layout. The constructor looks up each
 * required view by id, stores it in the activity's field and attaches debounced click listeners
 * that call the activity's handler methods. Three buttons get listeners: grwcSubmitButton,
 * grmSubmitButton and grwcQRCodeButton. Their views are kept here so that unbind can detach them.
 * unbind may run only once; it clears every activity field set here and removes the three
 * listeners.
 */
package com.galvedor.neptune.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvedor.neptune.R;

public class BankDetailsChinaActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private BankDetailsChinaActivity target;

  /**
   * Kept only so that unbind can remove the listener set on this view.
   */
  private View grwcQRCodeButtonView;

  private View grmSubmitButtonView;

  private View grwcSubmitButtonView;

  @UiThread
  public BankDetailsChinaActivity_ViewBinding(BankDetailsChinaActivity target) {
    // Looks views up in the whole window, so the lookups below succeed only once the activity's
    // layout has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BankDetailsChinaActivity_ViewBinding(final BankDetailsChinaActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source or the view is not of the given
    // class; the quoted text names the field in that error.
    target.grwcQRCodeHintTextView = Utils.findRequiredViewAsType(source, R.id.grwcQRCodeHintTextView, "field 'grwcQRCodeHintTextView'", TextView.class);
    target.grwcWasQRCodeUploadedCheckBox = Utils.findRequiredViewAsType(source, R.id.grwcWasQRCodeUploadedCheckBox, "field 'grwcWasQRCodeUploadedCheckBox'", CheckBox.class);
    target.grwcQRCodeSelectedHintImageView = Utils.findRequiredViewAsType(source, R.id.grwcQRCodeSelectedHintImageView, "field 'grwcQRCodeSelectedHintImageView'", ImageView.class);
    target.grwcRecipientNameEditText = Utils.findRequiredViewAsType(source, R.id.grwcRecipientNameEditText, "field 'grwcRecipientNameEditText'", EditText.class);
    target.grwcMobilePhoneEditText = Utils.findRequiredViewAsType(source, R.id.grwcMobilePhoneEditText, "field 'grwcMobilePhoneEditText'", EditText.class);
    target.grwcNationalIdEditText = Utils.findRequiredViewAsType(source, R.id.grwcNationalIdEditText, "field 'grwcNationalIdEditText'", EditText.class);
    // A view that is both a field and a click target is looked up once, then cast.
    view = Utils.findRequiredView(source, R.id.grwcSubmitButton, "field 'grwcSubmitButton' and method 'grwcSubmitButton_onClick'");
    target.grwcSubmitButton = Utils.castView(view, R.id.grwcSubmitButton, "field 'grwcSubmitButton'", Button.class);
    grwcSubmitButtonView = view;
    // The listener is debounced, so a rapid second tap is ignored rather than calling
    // grwcSubmitButton_onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.grwcSubmitButton_onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.grmSubmitButton, "field 'grmSubmitButton' and method 'grmSubmitButton_onClick'");
    target.grmSubmitButton = Utils.castView(view, R.id.grmSubmitButton, "field 'grmSubmitButton'", Button.class);
    grmSubmitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.grmSubmitButton_onClick();
      }
    });
    target.grmRecipientNameEditText = Utils.findRequiredViewAsType(source, R.id.grmRecipientNameEditText, "field 'grmRecipientNameEditText'", EditText.class);
    target.grmMobilePhoneEditText = Utils.findRequiredViewAsType(source, R.id.grmMobilePhoneEditText, "field 'grmMobilePhoneEditText'", EditText.class);
    target.grmNationalIdEditText = Utils.findRequiredViewAsType(source, R.id.grmNationalIdEditText, "field 'grmNationalIdEditText'", EditText.class);
    target.grmAccountNumberEditText = Utils.findRequiredViewAsType(source, R.id.grmAccountNumberEditText, "field 'grmAccountNumberEditText'", EditText.class);
    target.grmBankNameSpinner = Utils.findRequiredViewAsType(source, R.id.grmBankNameSpinner, "field 'grmBankNameSpinner'", Spinner.class);
    target.grmBankBranchNameEditText = Utils.findRequiredViewAsType(source, R.id.grmBankBranchNameEditText, "field 'grmBankBranchNameEditText'", EditText.class);
    target.grmProvinceSpinner = Utils.findRequiredViewAsType(source, R.id.grmProvinceSpinner, "field 'grmProvinceSpinner'", Spinner.class);
    target.grmCitySpinner = Utils.findRequiredViewAsType(source, R.id.grmCitySpinner, "field 'grmCitySpinner'", Spinner.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The QR code button is only a click target, so no field receives it.
    view = Utils.findRequiredView(source, R.id.grwcQRCodeButton, "method 'grwcQRCodeButton_onClick'");
    grwcQRCodeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.grwcQRCodeButton_onClick();
      }
    });
  }

  @Override
  public void unbind() {
    BankDetailsChinaActivity target = this.target;
    // A second unbind fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so even if a later step throws, this binding counts
    // as released.
    this.target = null;

    // Drops the activity's references to the views.
    target.grwcQRCodeHintTextView = null;
    target.grwcWasQRCodeUploadedCheckBox = null;
    target.grwcQRCodeSelectedHintImageView = null;
    target.grwcRecipientNameEditText = null;
    target.grwcMobilePhoneEditText = null;
    target.grwcNationalIdEditText = null;
    target.grwcSubmitButton = null;
    target.grmSubmitButton = null;
    target.grmRecipientNameEditText = null;
    target.grmMobilePhoneEditText = null;
    target.grmNationalIdEditText = null;
    target.grmAccountNumberEditText = null;
    target.grmBankNameSpinner = null;
    target.grmBankBranchNameEditText = null;
    target.grmProvinceSpinner = null;
    target.grmCitySpinner = null;
    target.toolbar = null;

    // The click listeners are removed too, so the views no longer call into the activity.
    grwcSubmitButtonView.setOnClickListener(null);
    // Dropping the kept views too leaves this binding holding no views at all.
    grwcSubmitButtonView = null;
    grmSubmitButtonView.setOnClickListener(null);
    grmSubmitButtonView = null;
    grwcQRCodeButtonView.setOnClickListener(null);
    grwcQRCodeButtonView = null;
  }
}
