/*
 * Hides the topmost fragment of a support-library activity through a fragment transaction.
 */
package com.galvedor.neptune.helper;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class FragmentHelper {

    public FragmentHelper() {
    }

    /**
     * Hides the fragment added last to the activity's fragment manager, if it is not hidden yet.
     */
    public void hideLastFragment(Activity activity) {
        // Throws ClassCastException unless the activity is a FragmentActivity.
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (!fragments.isEmpty()) {
            // Last in the manager's list; an empty list, as before any fragment is added, does
            // nothing.
            Fragment lastFragment = fragments.get(fragments.size() - 1);
            if (!lastFragment.isHidden()) {
                fragmentManager.beginTransaction().hide(lastFragment).commit();
            }
        }
    }
}
