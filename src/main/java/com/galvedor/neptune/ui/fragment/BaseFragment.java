/*
 * Shared base for fragments that installs a toolbar as the host activity's support action bar,
 * swaps the home indicator icon, and offers an empty onNewIntent hook. Both toolbar methods cast
 * the host activity to AppCompatActivity, so they need a host of that type that is still attached.
 */
package com.galvedor.neptune.ui.fragment;

import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment{

    /**
     * Each branch below turns the built-in title off, so the result is the same whatever
     * showHomeButton, hasTitle and titleText hold; the up arrow is off while the home button stays
     * enabled.
     */
    public void setActionBar(Toolbar toolbar, boolean showHomeButton,
                             boolean hasTitle, String titleText, int menuIcon) {
        AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        parentActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = parentActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(true);

            if (showHomeButton && titleText != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            } else if (hasTitle) {
                actionBar.setDisplayShowTitleEnabled(false);
            } else {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * Takes effect only once a support action bar is set, for example by setActionBar; without one
     * the call does nothing.
     */
    public void refreshMenuButtonIcon (int resId){
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(resId);
        }
    }

    /**
     * Empty by default; a subclass can override it to handle an intent passed down to it.
     */
    public void onNewIntent(Intent intent) {

    }
}
