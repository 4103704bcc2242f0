package com.galvedor.neptune;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start example, not a test: does the host's part only. It starts the stubs server,
 * launches the launcher activity as a phone would, follows the screens it opens and prints what
 * the last one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        App app = (App) RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            // A screen the app opens next has a component; a permission request has none.
            do {
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Only what is on screen: a pager's neighbouring pages lie outside it.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
