/*
 * Drives the China bank details screen under Robolectric against the local test backend. One test
 * fills the WeChat tab, sends a QR code through a faked content picker, saves, and reopens the
 * screen to see the values come back. It then fills and saves the manual bank tab and reads the
 * stored record from the API. The other test queries the GoRemit bank, province and city lookups
 * directly, with no screen. Screens are opened through open(), which waits for the loading dialog
 * to close, and spinner choices go through select(), which idles the main looper before the next
 * assertion.
 */
package com.galvedor.neptune.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TabHost;

import com.galvedor.neptune.R;
import com.galvedor.neptune.TestBackend;
import com.galvedor.neptune.model.BanksData;
import com.galvedor.neptune.storage.Preferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BankDetailsChinaActivityTest {

    /**
     * The Robolectric application, set anew in setUp; it serves string lookups and the content
     * resolver that holds the picked QR bytes.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before the backend starts and before any screen is built, the same
        // order the other suites here use.
        TestBackend.freshSingletons();
        // As on a phone, a spinner tells of a new selection once laid out, not inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void weChatThenManualDetailsAreSaved() {
        // nanoTime makes the address new on every run, so registration never meets an existing
        // user; the returned token goes where the screen reads it.
        String token = TestBackend.registerAndLogin("payout" + System.nanoTime() + "@example.com", 31.23, 121.47);
        Preferences.getInstance().setAuthorizationToken(token);

        BankDetailsChinaActivity activity = open();
        activity.grwcMobilePhoneEditText.setText("13800000000");
        activity.grwcNationalIdEditText.setText("110101199001011234");
        // The buffer is 4 * 1024 * 1024 + 1 = 4194305 bytes. It is turned down with the too-large
        // toast, and the selected hint stays invisible.
        pickQRCode(activity, new byte[4 * 1024 * 1024 + 1]);
        assertEquals(app.getString(R.string.payments_details_goremit_wechat_label_qr_code_message_file_too_large),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.grwcQRCodeSelectedHintImageView.getVisibility());

        // A three-byte file is accepted and the hint shows. The recipient name is still empty, so
        // its field carries an error and submit stays off.
        pickQRCode(activity, new byte[]{1, 2, 3});
        assertEquals(View.VISIBLE, activity.grwcQRCodeSelectedHintImageView.getVisibility());
        assertNotNull(activity.grwcRecipientNameEditText.getError());
        assertFalse(activity.grwcSubmitButton.isEnabled());

        activity.grwcRecipientNameEditText.setText("Li Wei");
        // Phone and ID were set before the picks, so filling the name is the last thing submit
        // waits for.
        assertTrue(activity.grwcSubmitButton.isEnabled());
        activity.grwcSubmitButton.performClick();
        // Saving answers later; await polls until the screen finishes before the toast is read.
        TestBackend.await(activity::isFinishing);
        assertEquals(app.getString(R.string.payments_details_goremit_message_success), ShadowToast.getTextOfLatestToast());

        // A fresh screen loads the saved record: the three WeChat fields, the uploaded checkbox
        // and the QR hint all come back.
        activity = open();
        assertEquals("Li Wei", activity.grwcRecipientNameEditText.getText().toString());
        assertEquals("13800000000", activity.grwcMobilePhoneEditText.getText().toString());
        assertEquals("110101199001011234", activity.grwcNationalIdEditText.getText().toString());
        assertTrue(activity.grwcWasQRCodeUploadedCheckBox.isChecked());
        assertEquals(View.VISIBLE, activity.grwcQRCodeSelectedHintImageView.getVisibility());

        // Robolectric's TabHost shadow keeps the tabs to itself: the manual tab is picked through it.
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        activity.grmRecipientNameEditText.setText("Li Wei");
        activity.grmMobilePhoneEditText.setText("13800000000");
        activity.grmNationalIdEditText.setText("110101199001011234");
        activity.grmAccountNumberEditText.setText("6222000000000000");
        activity.grmBankBranchNameEditText.setText("Xihu");
        select(activity.grmBankNameSpinner, "中国银行");
        // The city spinner stays off until a real province is picked, and choosing the placeholder
        // again turns it back off.
        assertFalse(activity.grmCitySpinner.isEnabled());
        select(activity.grmProvinceSpinner, "浙江省");
        assertTrue(activity.grmCitySpinner.isEnabled());
        select(activity.grmProvinceSpinner, app.getString(R.string.payments_details_goremit_label_select));
        assertFalse(activity.grmCitySpinner.isEnabled());
        select(activity.grmProvinceSpinner, "浙江省");
        // A province alone is not enough: submit stays off until a city is chosen too.
        assertFalse(activity.grmSubmitButton.isEnabled());
        select(activity.grmCitySpinner, "杭州市");
        assertTrue(activity.grmSubmitButton.isEnabled());
        activity.grmSubmitButton.performClick();
        TestBackend.await(activity::isFinishing);

        // Reads the stored record back with the same token. The screen sent the bank's Chinese
        // name and both Chinese and English names for the province and city.
        JsonObject saved = JsonParser.parseString(TestBackend.get("api/payments/goremit", token)).getAsJsonObject();
        assertEquals("中国银行", saved.get("MBankNameCn").getAsString());
        // The four values are joined with spaces, so one assertion checks them all and shows them
        // together on failure.
        assertEquals("浙江省 Zhejiang 杭州市 Hangzhou", saved.get("MBankProvinceCn").getAsString() + " "
                + saved.get("MBankProvinceEn").getAsString() + " " + saved.get("MBankCityCn").getAsString() + " "
                + saved.get("MBankCityEn").getAsString());
    }

    @Test
    public void placeholderAndUnknownNamesHaveNoId() {
        // Builds the bank data straight from the application, with no activity involved.
        BanksData.GoRemit goRemit = new BanksData(app).getGoRemit();
        String placeholder = app.getString(R.string.payments_details_goremit_label_select);
        // With true the placeholder comes first, and false gives the same list without it. Ids
        // count from the first real bank, so banks.get(1) has id 0.
        List<String> banks = goRemit.getBankNames(true);
        assertEquals(placeholder, banks.get(0));
        assertEquals(banks.subList(1, banks.size()), goRemit.getBankNames(false));
        // -1 stands for a name with no id: the placeholder and any unknown name alike.
        assertEquals(-1, goRemit.getBankIdByName(placeholder));
        assertEquals(-1, goRemit.getBankIdByName("Unknown bank"));
        assertEquals(0, goRemit.getBankIdByName(banks.get(1)));

        assertEquals(placeholder, goRemit.getProvinceNames(true).get(0));
        assertEquals(-1, goRemit.getProvinceIdByName(placeholder));
        // For the placeholder province, the city list holds nothing but the placeholder.
        assertEquals(List.of(placeholder), goRemit.getCityNamesByProvince(placeholder, true));
        int guangdong = goRemit.getProvinceIdByName("广东省");
        // 杭州市 looked up under 广东省 gets -1. doesCityBelongToProvince agrees: it accepts 深圳市 but
        // rejects 杭州市 and the placeholder.
        assertEquals(-1, goRemit.getCityIdByName(guangdong, "杭州市"));
        assertTrue(goRemit.doesCityBelongToProvince("深圳市", "广东省"));
        assertFalse(goRemit.doesCityBelongToProvince("杭州市", "广东省"));
        assertFalse(goRemit.doesCityBelongToProvince(placeholder, "广东省"));
    }

    /** Opens the screen as the app does and waits until the stored details have loaded. */
    private BankDetailsChinaActivity open() {
        // The intent comes from getActivityIntent, as the app builds it, and setup() takes the
        // screen through create, start and resume.
        BankDetailsChinaActivity activity = Robolectric.buildActivity(BankDetailsChinaActivity.class,
                BankDetailsChinaActivity.getActivityIntent(app)).setup().get();
        // The latest dialog is the loading one; once it is no longer showing, the stored details
        // are in the fields.
        TestBackend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** Taps the QR code button and answers the picker with a content Uri holding the given bytes. */
    private void pickQRCode(BankDetailsChinaActivity activity, byte[] bytes) {
        // The QR button must start an activity for a result, and that request is checked to be a
        // chooser.
        activity.findViewById(R.id.grwcQRCodeButton).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // nanoTime gives each pick its own Uri, so the second pick is not served the first pick's
        // stream.
        Uri uri = Uri.parse("content://media/picked/" + System.nanoTime());
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        // The chooser is answered as the system would, with RESULT_OK and the Uri as data.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // Idling runs what the result handler posted to the main looper, such as the toast and the
        // hint update, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static void select(Spinner spinner, String name) {
        // The name must be in the adapter, since getPosition returns -1 for any string it lacks.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(name));
        // Idling delivers the selection to the screen's listener, so enabled states are current
        // when the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
