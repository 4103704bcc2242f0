/*
 * Collects payout account details on two tabs, one for a recipient identified by name, phone, id
 * and an uploaded QR code image (the grwc fields) and one for a bank account with bank, province
 * and city spinners (the grm fields). On creation the spinners are filled from BanksData, the tabs
 * are built, and the stored account is fetched so both forms can be prefilled. Change listeners
 * are attached only after that fetch ends, so prefilling does not fire validation, and from then
 * on each edit or spinner change revalidates the current tab and toggles its submit button.
 * Submitting builds a GoRemitAccount from the current tab and posts it through RestApiWrapper.
 */
package com.galvedor.neptune.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvedor.neptune.R;
import com.galvedor.neptune.helper.CrashExceptionHandler;
import com.galvedor.neptune.listeners.TextChangedListener;
import com.galvedor.neptune.model.BanksData;
import com.galvedor.neptune.model.Payments.GoRemitAccount;
import com.galvedor.neptune.network.ResponseProcessor;
import com.galvedor.neptune.network.RestApiWrapper;
import com.galvedor.neptune.network.SimpleCallback;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.ui.dialog.CircleProgressDialog;
import com.galvedor.neptune.utils.DialogUtils;
import com.galvedor.neptune.utils.NetworkUtils;
import com.galvedor.neptune.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Both forms live in one layout and only the current tab's fields are validated and sent, chosen
 * by the tab tag.
 */
public class BankDetailsChinaActivity extends BaseActivity {

    /**
     * The tab tags are read back in validateForm to decide which set of fields to check.
     */
    private static final String TAB_TAG_GOREMIT_WECHAT = "tab_tag_goremit_wechat";
    private static final String TAB_TAG_GOREMIT_MANUAL = "tab_tag_goremit_manual";

    /**
     * Request code passed to startActivityForResult by the picker and matched in onActivityResult.
     */
    private static final int ACTIVITY_RESULT_SELECT_QRCODE = 1;

    private RestApiWrapper restApi = RestApiWrapper.getInstance();
    private final Preferences preferences = Preferences.getInstance();

    @BindView(R.id.grwcQRCodeHintTextView)
    TextView grwcQRCodeHintTextView;

    @BindView(R.id.grwcWasQRCodeUploadedCheckBox)
    CheckBox grwcWasQRCodeUploadedCheckBox;

    @BindView(R.id.grwcQRCodeSelectedHintImageView)
    ImageView grwcQRCodeSelectedHintImageView;

    @BindView(R.id.grwcRecipientNameEditText)
    EditText grwcRecipientNameEditText;

    @BindView(R.id.grwcMobilePhoneEditText)
    EditText grwcMobilePhoneEditText;

    @BindView(R.id.grwcNationalIdEditText)
    EditText grwcNationalIdEditText;

    @BindView(R.id.grwcSubmitButton)
    Button grwcSubmitButton;

    @BindView(R.id.grmSubmitButton)
    Button grmSubmitButton;

    @BindView(R.id.grmRecipientNameEditText)
    EditText grmRecipientNameEditText;

    @BindView(R.id.grmMobilePhoneEditText)
    EditText grmMobilePhoneEditText;

    @BindView(R.id.grmNationalIdEditText)
    EditText grmNationalIdEditText;

    @BindView(R.id.grmAccountNumberEditText)
    EditText grmAccountNumberEditText;

    @BindView(R.id.grmBankNameSpinner)
    Spinner grmBankNameSpinner;

    @BindView(R.id.grmBankBranchNameEditText)
    EditText grmBankBranchNameEditText;

    @BindView(R.id.grmProvinceSpinner)
    Spinner grmProvinceSpinner;

    @BindView(R.id.grmCitySpinner)
    Spinner grmCitySpinner;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Base64 text of the image picked in this session; it stays null until a pick succeeds and is
     * replaced only when a whole read and encode succeed.
     */
    private String qrCodeBase64;

    private ArrayAdapter<String> banksAdapter;
    private ArrayAdapter<String> bankProvinceAdapter;
    /**
     * Recreated whenever the province changes, so it must be reread after each call to
     * updateCityOnProvinceSelect rather than cached.
     */
    private ArrayAdapter<String> bankCityAdapter;

    private TabHost tabHost;
    private BanksData banksData;

    /**
     * Set only from the fetched account and false until then, so the grm tab cannot pass
     * validation unless the server already holds every grwc detail, including an uploaded QR code.
     */
    private boolean weChatDetailsSubmitted;

    public static Intent getActivityIntent(Context context) {
        return new Intent(context, BankDetailsChinaActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instanceof check installs the handler once, so recreating the activity does not
        // replace an already installed CrashExceptionHandler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler());
        }

        setContentView(R.layout.activity_bank_details_china);
        ButterKnife.bind(this);

        // banksData must exist before the adapters below, which take their lists from it.
        banksData = new BanksData(this);

        banksAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item,
                banksData.getGoRemit().getBankNames(true));
        grmBankNameSpinner.setAdapter(banksAdapter);
        grmBankNameSpinner.setSelection(0);

        bankProvinceAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item,
                banksData.getGoRemit().getProvinceNames(true));
        grmProvinceSpinner.setAdapter(bankProvinceAdapter);
        grmProvinceSpinner.setSelection(0);

        // A null province builds the first city list; the spinner is enabled or disabled by how
        // many entries that list has.
        updateCityOnProvinceSelect(null);

        setActionBar(toolbar, true, true, getString(R.string.cashing_out_payment_details));

        grmSubmitButton.setText(R.string.payments_details_goremit_button_submit);
        // Starts disabled; validateForm enables it once every grm field passes.
        grmSubmitButton.setEnabled(false);

        // Tabs must be set up before getPaymentAccount, because its callbacks attach listeners
        // that call validateForm, which reads the current tab tag from tabHost.
        setupTabs();

        getPaymentAccount();

        // Build hint string
        // ---------------------------------------------------------------------------------------------------------

        String hint = getString(R.string.payments_details_goremit_wechat_label_qr_code_hint);
        String hintLinkText = getString(R.string.payments_details_goremit_wechat_label_qr_code_hint_link_text);

        // The hint text and link are wrapped in HTML so the hint shows in red and the link is
        // tappable; LinkMovementMethod below is what makes the anchor respond to taps.
        hint = String.format(
                "<font color=\"red\">%s</font> <a href=\"%s\">%s</a>",
                hint,
                getString(R.string.payments_details_goremit_wechat_label_qr_code_hint_link_url),
                hintLinkText);

        grwcQRCodeHintTextView.setText(Html.fromHtml(hint));
        grwcQRCodeHintTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so no menu items of this activity's
        // own appear.
        return true;
    }

    private void setupTabs() {
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();

        // The strip under the tab widgets is turned off; each indicator is a custom view from
        // createTab.
        tabHost.getTabWidget().setStripEnabled(false);

        String tabTag;
        TabHost.TabSpec tabSpec;
        View tab;

        tabTag = TAB_TAG_GOREMIT_WECHAT;
        tabSpec = tabHost.newTabSpec(tabTag);
        tabSpec.setContent(R.id.grwcTab);
        tab = createTab(tabHost, R.string.payments_details_goremit_wechat_label_tab);
        tabSpec.setIndicator(tab);
        tabHost.addTab(tabSpec);

        tabTag = TAB_TAG_GOREMIT_MANUAL;
        tabSpec = tabHost.newTabSpec(tabTag);
        tabSpec.setContent(R.id.grmTab);
        tab = createTab(tabHost, R.string.payments_details_goremit_manual_label_tab);
        tabSpec.setIndicator(tab);
        tabHost.addTab(tabSpec);
    }

    private View createTab(TabHost tabHost, int titleResourceId) {
        LayoutInflater inflater = LayoutInflater.from(tabHost.getContext());
        // Inflated with no parent because TabSpec.setIndicator attaches the view itself.
        View tabView = inflater.inflate(R.layout.tab_payment_goremit, null);

        TextView title = tabView.findViewById(R.id.tabPaymentGoRemitText);
        title.setText(titleResourceId);

        return tabView;
    }

    /**
     * Called exactly once on each path through getPaymentAccount (offline, error, null body,
     * exception or success), after any prefill, so setText calls made while prefilling do not
     * trigger validation or error markers.
     */
    private void setupListeners() {
        setOnTextChangedListener(grwcRecipientNameEditText);
        setOnTextChangedListener(grwcMobilePhoneEditText);
        setOnTextChangedListener(grwcNationalIdEditText);
        setOnTextChangedListener(grmRecipientNameEditText);
        setOnTextChangedListener(grmMobilePhoneEditText);
        setOnTextChangedListener(grmNationalIdEditText);
        setOnTextChangedListener(grmAccountNumberEditText);
        setOnTextChangedListener(grmBankBranchNameEditText);

        grmBankNameSpinner.setOnItemSelectedListener(commonOnItemSelectedListener);
        grmProvinceSpinner.setOnItemSelectedListener(commonOnItemSelectedListener);
        grmCitySpinner.setOnItemSelectedListener(commonOnItemSelectedListener);
    }

    // Listeners
    // -----------------------------------------------------------------------------------------------------------------

    private void setOnTextChangedListener(EditText editText) {
        // Each field first shows its own empty-field error, then the whole tab is rechecked
        // silently so the submit button follows the current state without marking untouched
        // fields.
        editText.addTextChangedListener(new TextChangedListener(editText) {
            @Override
            public void onTextChanged(EditText target, Editable s) {
                switch (target.getId()) {
                    // WeChat
                    case R.id.grwcRecipientNameEditText:
                        validateEditText(grwcRecipientNameEditText, true);
                        break;

                    // WeChat
                    case R.id.grwcMobilePhoneEditText:
                        validateEditText(grwcMobilePhoneEditText, true);
                        break;

                    // WeChat
                    case R.id.grwcNationalIdEditText:
                        validateEditText(grwcNationalIdEditText, true);
                        break;

                    // Manual
                    case R.id.grmRecipientNameEditText:
                        validateEditText(grmRecipientNameEditText, true);
                        break;

                    // Manual
                    case R.id.grmMobilePhoneEditText:
                        validateEditText(grmMobilePhoneEditText, true);
                        break;

                    // Manual
                    case R.id.grmNationalIdEditText:
                        validateEditText(grmNationalIdEditText, true);
                        break;

                    // Manual
                    case R.id.grmAccountNumberEditText:
                        validateEditText(grmAccountNumberEditText, true);
                        break;

                    // Manual
                    case R.id.grmBankBranchNameEditText:
                        validateEditText(grmBankBranchNameEditText, true);
                        break;
                }

                validateForm(false);
            }
        });
    }

    /**
     * One listener serves all three spinners and tells them apart by view id; like the text
     * listener, it validates the changed spinner with errors shown and then rechecks the form
     * silently.
     */
    private AdapterView.OnItemSelectedListener commonOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.grmBankNameSpinner:
                    validateBankName(true);
                    break;

                case R.id.grmProvinceSpinner:
                    // The name is taken from the province adapter by position, so the city list
                    // can be rebuilt for that province before the province and city are validated.
                    String provinceName = bankProvinceAdapter.getItem(position);

                    updateCityOnProvinceSelect(provinceName);
                    validateBankProvince(true);
                    break;

                case R.id.grmCitySpinner:
                    validateBankCity(true);
                    break;
            }

            validateForm(false);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    // Click behaviour
    // -----------------------------------------------------------------------------------------------------------------

    @OnClick(R.id.grwcQRCodeButton)
    public void grwcQRCodeButton_onClick() {
        // ACTION_GET_CONTENT is wrapped in a chooser, and the gallery ACTION_PICK intent is added
        // as an extra initial choice, so the user can pick the image from either source; the
        // result comes back to onActivityResult under ACTIVITY_RESULT_SELECT_QRCODE.
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.setType("image/*");

        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        chooserIntent = Intent.createChooser(
                chooserIntent,
                getString(R.string.payments_details_goremit_wechat_label_qr_code_filepicker_title));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{galleryIntent});

        startActivityForResult(chooserIntent, ACTIVITY_RESULT_SELECT_QRCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_RESULT_SELECT_QRCODE:
                // A cancelled pick, a null Intent or a missing content URI returns without
                // touching qrCodeBase64 or the hint, so an earlier pick stays in effect.
                if (data == null) {
                    return;
                }

                if (resultCode != RESULT_OK) {
                    return;
                }

                if (data.getData() == null) {
                    return;
                }

                InputStream inputStream = null;
                ByteArrayOutputStream byteBuffer;
                byte[] buffer;
                byte[] encodedBytes;
                int bytesRead;
                int bytesReadTotal = 0;

                // 1024 * 1024 * 4 = 4,194,304 bytes. With 1024-byte reads, a file of exactly that
                // size passes after 4096 full reads, while one more byte pushes the running total
                // over the limit and the read stops with a toast.
                int maxBufferSize = 1024 * 1024 * 4; // 4 MB

                try {
                    inputStream = getContentResolver().openInputStream(data.getData());
                    byteBuffer = new ByteArrayOutputStream();
                    buffer = new byte[1024];

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        // The total is checked before the chunk is buffered, so an oversized file
                        // is rejected as soon as it crosses the limit rather than after it has
                        // been read in full.
                        bytesReadTotal += bytesRead;

                        if (bytesReadTotal > maxBufferSize) {
                            ToastUtils.showSimpleToast(
                                    this,
                                    R.string.payments_details_goremit_wechat_label_qr_code_message_file_too_large,
                                    Toast.LENGTH_LONG);
                            // Returning here skips the catch; the finally still closes the input
                            // stream.
                            return;
                        }

                        byteBuffer.write(buffer, 0, bytesRead);
                    }

                    byte[] bytes = byteBuffer.toByteArray();

                    // Base64.DEFAULT wraps the output into lines; the encoded text is stored as is
                    // and later sent unchanged in wcQRCodeBase64.
                    encodedBytes = Base64.encode(bytes, Base64.DEFAULT);
                    qrCodeBase64 = new String(encodedBytes, "UTF-8");

                    // Only after a full encode is the selected-image hint shown and the form
                    // validated with errors, so the submit button can turn on now that an image is
                    // present.
                    toggleQRCodeSelectedHint(true);
                    validateForm(true);
                } catch (Throwable t) {
                    ToastUtils.showSimpleToast(this, R.string.error_generic, Toast.LENGTH_LONG);
                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (IOException ignored) {
                    }
                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R.id.grmSubmitButton)
    public void grmSubmitButton_onClick() {
        onSubmit(R.id.grmSubmitButton);
    }

    @OnClick(R.id.grwcSubmitButton)
    public void grwcSubmitButton_onClick() {
        onSubmit(R.id.grwcSubmitButton);
    }

    // Helpers
    // -----------------------------------------------------------------------------------------------------------------

    private void onSubmit(int id) {
        // Validating with errors shown both marks every empty field and refreshes the submit
        // button before anything is sent.
        if (!validateForm(true)) {
            return;
        }

        if (!NetworkUtils.isOnline(this)) {
            DialogUtils.showBadOrNoInternetDialog(this);
        }

        // The progress dialog opened here is hidden by postDataCallback on every outcome, success
        // or exception.
        CircleProgressDialog.showProgressBar(this);

        GoRemitAccount goremitAccount = new GoRemitAccount();

        switch (id) {
            case R.id.grmSubmitButton:
                goremitAccount.mBankAccount = grmAccountNumberEditText.getText().toString();
                goremitAccount.mBankBranchOrSwift = grmBankBranchNameEditText.getText().toString();
                goremitAccount.mRecipientName = grmRecipientNameEditText.getText().toString();
                goremitAccount.mMobilePhone = grmMobilePhoneEditText.getText().toString();
                goremitAccount.mNationalId = grmNationalIdEditText.getText().toString();

                goremitAccount.mBankNameCn = grmBankNameSpinner.getSelectedItem().toString();

                String provinceName = grmProvinceSpinner.getSelectedItem().toString();
                String cityName = grmCitySpinner.getSelectedItem().toString();

                // The province and city are looked up by their displayed names to get ids, and the
                // stored Cn and En names come from those ids, so both name forms are filled from
                // BanksData and not copied from the spinner text.
                int provinceId = banksData.getGoRemit().getProvinceIdByName(provinceName);
                int cityId = banksData.getGoRemit().getCityIdByName(provinceId, cityName);

                goremitAccount.mBankProvinceCn = banksData.getGoRemit().getProvinceNameCn(provinceId);
                goremitAccount.mBankProvinceEn = banksData.getGoRemit().getProvinceNameEn(provinceId);
                goremitAccount.mBankCityCn = banksData.getGoRemit().getCityNameCn(provinceId, cityId);
                goremitAccount.mBankCityEn = banksData.getGoRemit().getCityNameEn(provinceId, cityId);

                restApi.sendGoRemitManualPaymentsAccount(goremitAccount, postDataCallback);
                break;

            case R.id.grwcSubmitButton:
                goremitAccount.wcRecipientName = grwcRecipientNameEditText.getText().toString();
                goremitAccount.wcMobilePhone = grwcMobilePhoneEditText.getText().toString();
                goremitAccount.wcNationalId = grwcNationalIdEditText.getText().toString();

                // A field left unset means no new image is sent; validation accepts this only when
                // the checkbox shows an earlier upload.
                if (!TextUtils.isEmpty(qrCodeBase64)) {
                    goremitAccount.wcQRCodeBase64 = qrCodeBase64;
                }

                restApi.sendGoRemitWeChatPaymentsAccount(goremitAccount, postDataCallback);
                break;
        }
    }

    /**
     * Shared by both submit paths. A 200 shows the success toast and closes the screen, a 400
     * reports the agent account as not found, and any other code is passed to ResponseProcessor to
     * show its error; the form stays open in those cases so it can be resubmitted.
     */
    private SimpleCallback<ResponseBody> postDataCallback = new SimpleCallback<ResponseBody>() {
        @Override
        public void onSuccess(Response<ResponseBody> response) {
            CircleProgressDialog.hideProgressBar();

            if (response.code() == 200) {
                ToastUtils.showSimpleToast(
                        BankDetailsChinaActivity.this,
                        R.string.payments_details_goremit_message_success, Toast.LENGTH_LONG);

                finish();
            } else if (response.code() == 400) {
                ToastUtils.showSimpleToast(BankDetailsChinaActivity.this, R.string.agent_account_not_found, Toast.LENGTH_LONG);
            } else {
                ResponseProcessor.showToastWithError(BankDetailsChinaActivity.this, response);
            }
        }

        @Override
        public void onException(Throwable t) {
            CircleProgressDialog.hideProgressBar();
            ToastUtils.showSimpleToast(BankDetailsChinaActivity.this, R.string.error_generic, Toast.LENGTH_LONG);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the activity; super is still called for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateCityOnProvinceSelect(String provinceName) {
        // The current city is read before any change, so the early return below can keep it.
        Object selectedItem = grmCitySpinner.getSelectedItem();
        String selectedCityName = selectedItem != null ? selectedItem.toString() : null;

        // Returning as the selected city already belongs to this province
        if (selectedCityName != null
                && banksData.getGoRemit().doesCityBelongToProvince(selectedCityName, provinceName)) {
            return;
        }

        // The adapter and its field are replaced and position 0 selected; callers that look up a
        // city position must use bankCityAdapter after this call.
        ArrayList<String> cities = banksData.getGoRemit().getCityNamesByProvince(provinceName, true);

        bankCityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cities);
        grmCitySpinner.setAdapter(bankCityAdapter);
        grmCitySpinner.setSelection(0);

        // A list with one entry or none leaves nothing to choose, so the spinner is disabled; two
        // or more entries enable it.
        boolean isCityEnabled = cities.size() > 1;
        grmCitySpinner.setEnabled(isCityEnabled);
    }

    // Helpers | Validation
    // -----------------------------------------------------------------------------------------------------------------

    private boolean validateForm(boolean showError) {
        // A missing tag returns false, and a tag matching neither constant also returns false
        // because isFormValid keeps its initial value.
        String tabTag = tabHost.getCurrentTabTag();
        boolean isFormValid = false;

        if (TextUtils.isEmpty(tabTag)) {
            return false;
        }

        // Every field is validated, so that all errors are shown at once
        switch (tabTag) {
            case TAB_TAG_GOREMIT_WECHAT:
                // Each validate call sits left of &&, so it always runs and can show its error
                // even when an earlier field already failed.
                isFormValid = validateEditText(grwcRecipientNameEditText, showError);
                isFormValid = validateEditText(grwcMobilePhoneEditText, showError) && isFormValid;
                isFormValid = validateEditText(grwcNationalIdEditText, showError) && isFormValid;

                // A tab is valid without a new image if the checkbox records an upload. For
                // example, all three fields filled, qrCodeBase64 null and the box checked gives
                // true; with the box unchecked it gives false.
                isFormValid = isFormValid && (!TextUtils.isEmpty(qrCodeBase64) || grwcWasQRCodeUploadedCheckBox.isChecked());

                // Only the current tab's button is updated here; the other tab's button keeps
                // whatever state it last had.
                grwcSubmitButton.setEnabled(isFormValid);
                break;

            case TAB_TAG_GOREMIT_MANUAL:
                // Starting from weChatDetailsSubmitted means the grm button stays disabled until
                // the fetched account showed every grwc detail, even if all grm fields are filled.
                isFormValid = weChatDetailsSubmitted;

                isFormValid = validateEditText(grmRecipientNameEditText, showError) && isFormValid;
                isFormValid = validateEditText(grmMobilePhoneEditText, showError) && isFormValid;
                isFormValid = validateEditText(grmNationalIdEditText, showError) && isFormValid;

                isFormValid = validateEditText(grmAccountNumberEditText, showError) && isFormValid;
                isFormValid = validateEditText(grmBankBranchNameEditText, showError) && isFormValid;
                // The province is validated inside validateBankCity, so it is not checked
                // separately here.
                isFormValid = validateBankName(showError) && isFormValid;
                isFormValid = validateBankCity(showError) && isFormValid;

                grmSubmitButton.setEnabled(isFormValid);
                break;
        }

        return isFormValid;
    }

    public void getPaymentAccount() {
        // Offline, the form is left empty but still gets its listeners so the user can type and
        // submit once connected.
        if (!NetworkUtils.isOnline(this)) {
            DialogUtils.showBadOrNoInternetDialog(this);
            setupListeners();

            return;
        }

        CircleProgressDialog.showProgressBar(this);

        restApi.getGoRemitPaymentsAccount(new SimpleCallback<GoRemitAccount>() {
            @Override
            public void onSuccess(Response<GoRemitAccount> response) {
                // Any code other than 200 keeps the default form contents, attaches listeners and
                // hides the progress dialog before showing the error.
                if (response.code() != 200) {
                    setupListeners();
                    CircleProgressDialog.hideProgressBar();

                    if (response.code() == 400) {
                        ToastUtils.showSimpleToast(BankDetailsChinaActivity.this, R.string.agent_account_not_found, Toast.LENGTH_LONG);
                    } else {
                        ResponseProcessor.showToastWithError(BankDetailsChinaActivity.this, response);
                    }

                    return;
                }

                GoRemitAccount account = response.body();

                if (account == null) {
                    setupListeners();
                    CircleProgressDialog.hideProgressBar();

                    if (response.code() == 400) {
                        ToastUtils.showSimpleToast(BankDetailsChinaActivity.this, R.string.agent_account_not_found, Toast.LENGTH_LONG);
                    } else {
                        ResponseProcessor.showToastWithError(BankDetailsChinaActivity.this, response);
                    }

                    return;
                }

                setTextTo(grwcRecipientNameEditText, account.wcRecipientName);
                setTextTo(grwcMobilePhoneEditText, account.wcMobilePhone);
                setTextTo(grwcNationalIdEditText, account.wcNationalId);

                // The hint and checkbox reflect an upload stored on the server, which lets
                // validateForm accept the grwc tab without a new pick.
                toggleQRCodeSelectedHint(account.wcIsQRCodeUploaded);

                if (account.wcIsQRCodeUploaded) {
                    grwcWasQRCodeUploadedCheckBox.setChecked(true);
                }

                // True only when the name, phone and id are all non-empty and a QR code was
                // uploaded; for example, an empty national id makes it false and keeps the grm tab
                // invalid.
                weChatDetailsSubmitted = !(TextUtils.isEmpty(account.wcRecipientName)
                        || TextUtils.isEmpty(account.wcMobilePhone)
                        || TextUtils.isEmpty(account.wcNationalId)
                        || !account.wcIsQRCodeUploaded);

                // getPosition returns -1 when the stored bank name is not in the list, for example
                // when it is null or unknown; the placeholder at 0 stays selected then.
                int bankPos = banksAdapter.getPosition(account.mBankNameCn);
                grmBankNameSpinner.setSelection(Math.max(bankPos, 0));

                setTextTo(grmRecipientNameEditText, account.mRecipientName);
                setTextTo(grmMobilePhoneEditText, account.mMobilePhone);
                setTextTo(grmNationalIdEditText, account.mNationalId);

                setTextTo(grmAccountNumberEditText, account.mBankAccount);
                setTextTo(grmBankBranchNameEditText, account.mBankBranchOrSwift);

                String provinceName = account.mBankProvinceCn;
                String cityName = account.mBankCityCn;

                // The city list is rebuilt for the stored province before the city position is
                // looked up, because getPosition must search the new bankCityAdapter. Math.max
                // maps a missing name (-1) to position 0.
                updateCityOnProvinceSelect(provinceName);
                grmProvinceSpinner.setSelection(Math.max(bankProvinceAdapter.getPosition(provinceName), 0));
                grmCitySpinner.setSelection(Math.max(bankCityAdapter.getPosition(cityName), 0));

                // Listeners are attached last so the setText and setSelection calls above do not
                // run validation while prefilling.
                setupListeners();
                CircleProgressDialog.hideProgressBar();
            }

            @Override
            public void onException(Throwable t) {
                setupListeners();
                CircleProgressDialog.hideProgressBar();
                ToastUtils.showSimpleToast(BankDetailsChinaActivity.this, R.string.error_generic, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the image's layout space, so the layout does not shift when
     * it toggles.
     */
    private void toggleQRCodeSelectedHint(boolean show) {
        grwcQRCodeSelectedHintImageView.setVisibility(
                show
                        ? View.VISIBLE
                        : View.INVISIBLE);
    }

    private void setTextTo(EditText editText, String value) {
        if (editText == null) {
            return;
        }

        // A null value becomes an empty string so the field is cleared rather than left with
        // earlier text.
        if (value == null) {
            value = "";
        }

        editText.setText(value);
    }

    private boolean validateEditText(EditText editText, boolean showError) {
        String value = editText.getText().toString();

        // Only an empty string fails, so a value made only of spaces counts as filled.
        if (value.isEmpty()) {
            if (showError) {
                String message = getString(R.string.can_not_be_empty);
                editText.setError(message);
            }

            return false;
        }

        return true;
    }

    private boolean validateBankName(boolean showError) {
        Object selectedBankName = grmBankNameSpinner.getSelectedItem();
        String bankName = selectedBankName.toString();

        // An id of -1 from the lookup is the only failing case; any known bank name passes.
        int bankId = banksData.getGoRemit().getBankIdByName(bankName);

        if (bankId == -1) {
            if (showError) {
                setErrorFor(grmBankNameSpinner);
            }

            return false;
        }

        return true;
    }

    /**
     * Returns an object rather than a boolean so validateBankCity can reuse the province id it
     * found.
     */
    private ProvinceValidationResult validateBankProvince(boolean showError) {
        ProvinceValidationResult result = new ProvinceValidationResult();

        Object selectedProvinceName = grmProvinceSpinner.getSelectedItem();
        String provinceName = selectedProvinceName.toString();

        result.provinceId = banksData.getGoRemit().getProvinceIdByName(provinceName);

        if (result.provinceId == -1) {
            if (showError) {
                setErrorFor(grmProvinceSpinner);
            }

            result.isValid = false;
        } else {
            result.isValid = true;
        }

        return result;
    }

    private boolean validateBankCity(boolean showError) {
        // The province is checked first and its error shown as well, so one call marks both
        // spinners; the city is not checked when the province fails.
        ProvinceValidationResult validationResult = validateBankProvince(showError);

        if (!validationResult.isValid) {
            return false;
        }

        Object selectedCityName = grmCitySpinner.getSelectedItem();
        String cityName = selectedCityName.toString();
        // The city is looked up within the province's id, so a city name is valid only under the
        // selected province.
        int cityId = banksData.getGoRemit().getCityIdByName(validationResult.provinceId, cityName);

        if (cityId == -1) {
            if (showError) {
                setErrorFor(grmCitySpinner);
            }

            return false;
        }

        return true;
    }

    private void setErrorFor(Spinner spinner) {
        // The selected view is cast to TextView, which holds for the
        // android.R.layout.simple_spinner_item rows used by these adapters.
        TextView selectedView = (TextView) spinner.getSelectedView();

        // An empty error string shows the error icon, and the red message replaces the text of the
        // displayed view only, leaving the adapter's item unchanged.
        selectedView.setError("");
        selectedView.setTextColor(Color.RED);
        selectedView.setText(R.string.can_not_be_empty);
    }

    // Nested class(es)
    // -----------------------------------------------------------------------------------------------------------------

    private class ProvinceValidationResult {
        boolean isValid = false;
        int provinceId = -1;
    }
}
