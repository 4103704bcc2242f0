/*
 * Gives every screen one helper that installs a Toolbar as its action bar and sets its home button
 * and title in one call.
 */
package com.galvedor.neptune.ui.activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public abstract class BaseActivity extends AppCompatActivity {

    public void setActionBar(Toolbar toolbar, boolean showHomeButton, boolean hasTitle, String titleText) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Null if no toolbar was installed, and in that case nothing else is set.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeButton);
            actionBar.setHomeButtonEnabled(showHomeButton);
            actionBar.setDisplayShowTitleEnabled(hasTitle);
            // With hasTitle false, titleText is ignored.
            if (hasTitle) {
                actionBar.setTitle(titleText);
            }
        }
    }
}
