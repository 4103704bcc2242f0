package com.galvedor.neptune.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galvedor.neptune.R;
import com.galvedor.neptune.listeners.IClickable;
import com.galvedor.neptune.utils.DeviceInfo;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.ui.fragment.SliderPageFragment;

/**
 * Shows five intro slides with a dot indicator; the slide's click callback marks the intro as seen
 * and opens login.
 */
public class SliderActivity extends BaseActivity implements IClickable {

    private PagerAdapter pagerAdapter;
    private TabLayout dotIndicatorLayout;
    private ViewPager viewPager;
    private Preferences preferences = Preferences.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);
        // Called after setContentView, unlike in RegisterActivity, and before the pager is set up.
        DeviceInfo.querySetDeviceId(this, preferences);
        // Look up the ViewPager and attach a PagerAdapter.
        viewPager = findViewById(R.id.pager);
        pagerAdapter = new SliderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // get the dot indicator view from the layout and sets its tabs to the indicator view
        dotIndicatorLayout = findViewById(R.id.dot_indicator_selector_layout);
        // The second argument lets the tabs refresh if the adapter's content changes.
        dotIndicatorLayout.setupWithViewPager(viewPager, true);
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onClick() {
        // The flag is saved before finish so that the slider is not shown again.
        Preferences.getInstance().setHasShownSlider(true);
        finish();
        startActivity(LoginActivity.getActivityIntent(this));
    }

    public static Intent getActivityIntent(Context context) {
        return new Intent(context, SliderActivity.class);
    }

    /**
     * The state adapter keeps only nearby pages alive and saves the state of the others.
     */
    private class SliderPagerAdapter extends FragmentStatePagerAdapter {

        SliderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            SliderPageFragment fragment = new SliderPageFragment();
            Bundle args = new Bundle();
            // The fragment reads its slide from this key; positions are 0 to 4.
            args.putInt(SliderPageFragment.KEY_CURRENT_SLIDE_INDEX, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the number of slides SliderPageFragment can show.
            return SliderPageFragment.SLIDES_AMOUNT;
        }
    }
}
