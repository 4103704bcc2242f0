/*
 * Covers the app's first run under Robolectric against the local test backend: the slider on the
 * first start, registration with its permission and location steps, and login leading to the main
 * screen and its service. Each test resets singletons, starts the backend and turns location on in
 * the shadow location manager. register() waits for the screen to ask for location updates, then
 * feeds it one GPS position. Backend replies arrive later, so outcomes are polled with
 * TestBackend.await, mostly on the text of the latest dialog through isShowing.
 */
package com.galvedor.neptune.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galvedor.neptune.R;
import com.galvedor.neptune.TestBackend;
import com.galvedor.neptune.service.MainService;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.utils.LocationManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Title of each of the five slides, indexed the same way as the pager's items.
     */
    private static final int[] slideTitles = {R.string.slider_slide_0_title, R.string.slider_slide_1_title,
            R.string.slider_slide_2_title, R.string.slider_slide_3_title, R.string.slider_slide_4_title};

    private Application app;
    /**
     * Shadow of the system location manager; it switches location on or off and hands simulated
     * positions to registered listeners.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        TestBackend.freshSingletons();
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
    }

    @Test
    public void sliderOnFirstStartThenLogin() {
        // On a first start, login finishes at once and hands over to the slider; the slider is
        // built from the intent the launcher started.
        Activity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ViewPager pager = slider.findViewById(R.id.pager);
        // Five dot tabs, one per slide, and continue is hidden on the first slide.
        assertEquals(5, ((TabLayout) slider.findViewById(R.id.dot_indicator_selector_layout)).getTabCount());
        assertSlide(pager, 0, View.GONE);

        pager.setCurrentItem(2);
        shadowOf(slider.getMainLooper()).idle();
        // From slide 2, back moves one slide back to 1 instead of closing the slider.
        slider.onBackPressed();
        shadowOf(slider.getMainLooper()).idle();
        assertSlide(pager, 1, View.GONE);

        pager.setCurrentItem(4);
        shadowOf(slider.getMainLooper()).idle();
        // Only the last slide shows continue. Tapping it finishes the slider and starts login.
        assertSlide(pager, 4, View.VISIBLE).findViewById(R.id.button_continue).performClick();
        assertTrue(slider.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(slider).getNextStartedActivity().getComponent().getClassName());

        // A second start stays on login, whose register button opens registration.
        Activity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first part marked the slider as shown, so this login stays open.
        assertFalse(second.isFinishing());
        second.findViewById(R.id.btn_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Asserts the pager is on the given index, that the page's title matches slideTitles, and that
     * continue has the given visibility. It returns the page so the caller can tap on it.
     */
    private View assertSlide(ViewPager pager, int index, int continueVisibility) {
        assertEquals(index, pager.getCurrentItem());
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
        assertEquals(app.getString(slideTitles[index]), ((TextView) page.findViewById(R.id.slider_slide_title)).getText().toString());
        assertEquals(continueVisibility, page.findViewById(R.id.button_continue).getVisibility());
        return page;
    }

    @Test
    public void registrationAnswersBecomeDialogs() {
        // One address is used twice: the first registration succeeds and the second meets the
        // existing user.
        String email = "new" + System.nanoTime() + "@example.com";
        RegisterActivity activity = register(email, "secret1");
        // The success dialog's right button closes the registration screen.
        assertDialog(R.string.registration_success).findViewById(R.id.rightButton).performClick();
        assertTrue(activity.isFinishing());

        register(email, "secret1");
        assertDialog(R.string.error_user_already_exists);

        // A fresh address keeps the user-exists answer out of the way, so the short password 'ab1'
        // alone draws the insecure-password dialog.
        register("other" + email, "ab1");
        assertDialog(R.string.error_insecure_password);
    }

    @Test
    public void registrationStopsOnEmptyEmailOrLocationOff() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // READ_PHONE_STATE was asked for; a refusal shows the generic toast.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // The refusal is handed back by hand, using the request's own code and permissions, as the
        // system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());

        // An empty e-mail is stopped on the screen: the field gets an error and the fill-in toast
        // shows.
        fill(activity, "", "secret1");
        assertNotNull(((EditText) activity.findViewById(R.id.et_email)).getError());
        assertEquals(app.getString(R.string.fill_in_field), ShadowToast.getTextOfLatestToast());
        // No dialog has been shown at any point in this test, so neither the permission refusal
        // nor the empty form opened one.
        assertNull(ShadowDialog.getLatestDialog());

        // With location switched off, a valid form leads to the turn-on-location dialog.
        locations.setLocationEnabled(false);
        fill(activity, "off" + System.nanoTime() + "@example.com", "secret1");
        TestBackend.await(() -> isShowing(R.string.turn_on_location_dialog_text));
    }

    @Test
    public void loginOpensMainAndStartsMainService() {
        // Marks the slider as seen, so login stays open instead of passing to the slider.
        Preferences.getInstance().setHasShownSlider(true);
        String email = "login" + System.nanoTime() + "@example.com";
        // The account exists before the screen opens. Its returned token is not kept; the screen
        // logs in by itself.
        TestBackend.registerAndLogin(email, 40.7, -74.0);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        fillLogin(activity, email, "wrong1");
        // A wrong password comes back as a toast carrying that message.
        TestBackend.await(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));

        // Started services are cleared, so the checks below count only what the main screen
        // starts.
        shadowOf(app).clearStartedServices();
        fillLogin(activity, email, "secret1");
        TestBackend.await(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen starts the flow, once for the login.
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Exactly one start is seen: MainService with START_MAIN_FLOW, then nothing more.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        assertEquals(MainService.START_MAIN_FLOW, service.getAction());
        assertNull(shadowOf(app).getNextStartedService());
        // The main screen is taken down before the stored login data is checked.
        opened.pause().stop().destroy();
        // Login stored a working token, shown by an account call whose body holds a Name field,
        // and it also saved the e-mail it used.
        String token = Preferences.getInstance().getAuthorizationToken();
        assertTrue(TestBackend.get("api/account", token).contains("\"Name\""));
        assertEquals(email, Preferences.getInstance().getLastEmail());
    }

    /**
     * Finds the fields by id and taps login; the reply comes later, so callers await its outcome.
     */
    private static void fillLogin(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Unlike fillLogin, this reads the registration fields from the screen's own members and taps
     * register.
     */
    private static void fill(RegisterActivity activity, String email, String password) {
        activity.etEmail.setText(email);
        activity.etPassword.setText(password);
        activity.btnRegister.performClick();
    }

    /** Registers as a user would: fill in, tap, and the GPS gives one fix once it is asked for. */
    private RegisterActivity register(String email, String password) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(activity, email, password);
        // Waits until the screen has asked for location updates, since a position simulated
        // earlier would reach no listener.
        TestBackend.await(() -> !locations.getLocationUpdateListeners().isEmpty());
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        // The one position, stamped with the current time, is handed to the listeners the screen
        // registered.
        locations.simulateLocation(fix);
        return activity;
    }

    /**
     * Waits for a dialog showing that text, then returns it so the caller can tap its buttons.
     */
    private Dialog assertDialog(int textId) {
        TestBackend.await(() -> isShowing(textId));
        return ShadowDialog.getLatestDialog();
    }

    private boolean isShowing(int textId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // text stays null when there is no dialog or the latest one is closed, so a dismissed
        // dialog with the same text does not count.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.text);
        return text != null && app.getString(textId).equals(text.getText().toString());
    }
}
