/*
 * Renders the navigation drawer's contents, a replaceable header and one inflated row per
 * MainMenuItem, and turns row clicks into MenuItemClickListener callbacks. setRequiredLayouts must
 * supply the DrawerLayout and content FrameLayout, and addMenuItems must supply the items, before
 * any click, because closing the drawer and the fade use those layouts. mainMenuItems and
 * mainMenuViews are parallel lists, index for index. refreshMainMenuSelectedState walks both lists
 * to highlight the row whose type equals selectedMainMenuItem. Clicks on types that keep the
 * current activity are delayed and wrapped in a fade of the content area.
 */
package com.galvedor.neptune.ui.mainmenu;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvedor.neptune.R;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class MainMenuView extends ScrollView {

    // Delay before launch action when user selects an item that does not start a new activity
    private static final int MENU_LAUNCH_DELAY = 250;
    /**
     * Fade durations in milliseconds for the content swap that runs after the launch delay.
     */
    private static final int MAIN_CONTENT_FADEOUT_DURATION = 150;
    private static final int MAIN_CONTENT_FADE_IN_DURATION = 250;

    @BindView(R.id.headerLayout)
    LinearLayout headerLayout;

    @BindView(R.id.itemsLayout)
    LinearLayout itemsLayout;

    private ArrayList<MainMenuItem> mainMenuItems;
    private ArrayList<View> mainMenuViews = new ArrayList<>();

    /**
     * Row of the last NOTIFICATION item in the list, kept so updateNotificationMenuItemCounter can
     * change its badge without searching the rows.
     */
    private View notificationViewItem;

    private DrawerLayout drawerLayout;
    private FrameLayout contentLayout;
    /**
     * Bound to the looper of the thread that builds this view, which is where the delayed launch
     * then runs.
     */
    private Handler mainMenuClickHandler = new Handler();

    private MenuItemClickListener itemClickListener;

    /**
     * Type whose content is shown in the main area. It stays null until the first delayed
     * selection, so at first no row is highlighted.
     */
    private MainMenuItemType selectedMainMenuItem;

    public MainMenuView(Context context) {
        this(context, null);
    }

    public MainMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the menu layout into this view itself, then binds headerLayout and itemsLayout
        // from it; both fields are null until this runs.
        ScrollView layout = (ScrollView) LayoutInflater.from(context).inflate(R.layout.view_main_menu, this);
        ButterKnife.bind(this, layout);
    }

    public void setRequiredLayouts(DrawerLayout drawerLayout, FrameLayout contentLayout) {
        this.drawerLayout = drawerLayout;
        this.contentLayout = contentLayout;
    }

    public void addHeaderView(View headerView) {
        headerLayout.removeAllViews();
        headerLayout.addView(headerView);
    }

    /**
     * Replaces all rows. The old views are dropped, one row is built per item in list order, and
     * selection styling is applied again so a previously selected type stays highlighted.
     */
    public void addMenuItems(ArrayList<MainMenuItem> mainMenuItems, MenuItemClickListener itemClickListener) {

        Logger.e("[MainMenuView.addMenuItems]");

        this.mainMenuItems = mainMenuItems;
        this.itemClickListener = itemClickListener;

        mainMenuViews.clear();
        itemsLayout.removeAllViews();

        for (MainMenuItem menuItem : mainMenuItems) {
            View view = createMainMenuItemView(menuItem, itemsLayout);

            if (menuItem.getItemType() == MainMenuItemType.NOTIFICATION) {
                notificationViewItem = view;
            }

            mainMenuViews.add(view);
            itemsLayout.addView(view);
        }

        refreshMainMenuSelectedState();
    }

    /**
     * Shows a positive count as the notification row's badge (3 shows "3") and hides the badge for
     * zero or negative values. Does nothing if there is no NOTIFICATION row.
     */
    public void updateNotificationMenuItemCounter(int counter) {
        if (notificationViewItem == null) {
            return;
        }

        TextView notificationTextView = notificationViewItem.findViewById(R.id.notificationTextView);
        if (notificationTextView == null) {
            return;
        }

        if (counter > 0) {
            notificationTextView.setText(String.valueOf(counter));
            notificationTextView.setVisibility(VISIBLE);
        } else {
            notificationTextView.setVisibility(View.GONE);
        }
        refreshMainMenuSelectedState();
    }

    private View createMainMenuItemView(final MainMenuItem menuItem, ViewGroup parent) {

        Logger.e("[MainMenuView.createMainMenuItemView]");

        View view;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        final MainMenuItemType itemType = menuItem.getItemType();

        // attachToRoot is false, so the parent only supplies layout params; addMenuItems adds the
        // view itself.
        view = inflater.inflate(itemType.getLayoutResId(), parent, false);

        ImageView itemIcon = view.findViewById(R.id.iconImageView);
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        TextView notificationTextView = view.findViewById(R.id.notificationTextView);

        int itemIconRes = itemType.getImageResId();
        int itemTextRes = itemType.getTextResId();
        String notificationText = menuItem.getNotificationText();

        // A resource id of 0 or less hides the icon instead of loading it.
        itemIcon.setVisibility(itemIconRes > 0 ? VISIBLE : GONE);

        if (itemIconRes > 0) {
            itemIcon.setImageResource(itemIconRes);
        }

        titleTextView.setText(getContext().getString(itemTextRes));
        notificationTextView.setVisibility(TextUtils.isEmpty(notificationText) ? GONE : VISIBLE);

        if (!TextUtils.isEmpty(notificationText)) {
            notificationTextView.setText(menuItem.getNotificationText());
        }

        // Disabled items get no click listener, so tapping them does nothing.
        if (menuItem.isEnable()) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainMenuView.this.onMainMenuItemClicked(itemType);
                }
            });

        }

        return view;
    }

    /**
     * There are three outcomes. The type already shown only closes the drawer. A startNewActivity
     * type calls the listener at once and leaves selectedMainMenuItem unchanged. Any other type
     * becomes selected and its rows restyle now, while the listener call waits MENU_LAUNCH_DELAY
     * ms so the drawer starts closing first. For example, with HOME shown, SUPPORT keeps HOME
     * highlighted, and tapping HOME again just closes the drawer.
     */
    public void onMainMenuItemClicked(final MainMenuItemType selectedMainMenuItem) {

        Logger.e("[MainMenuView.onMainMenuItemClicked] " + selectedMainMenuItem.toString());

        if (selectedMainMenuItem == this.selectedMainMenuItem) {
            //  selected item already visible, close drawer
            closeMenu();
            return;
        }

        if (selectedMainMenuItem.isStartNewActivity()) {
            itemClickListener.onMainMenuItemClick(selectedMainMenuItem);
            refreshMainMenuSelectedState();
            closeMenu();
            return;
        }

        this.selectedMainMenuItem = selectedMainMenuItem;
        mainMenuClickHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the fade and the callback when the view no longer has a context.
                if (getContext() != null) {

                    contentLayout.animate().alpha(0.0f).setDuration(MAIN_CONTENT_FADEOUT_DURATION);

                    // Reads the field when the runnable runs, so if another item was picked during
                    // the delay, the listener receives the newer one.
                    itemClickListener.onMainMenuItemClick(MainMenuView.this.selectedMainMenuItem);

                    // The content is made transparent and then faded back in, so whatever the
                    // listener put there appears with a fade.
                    contentLayout.setAlpha(0.0f);
                    contentLayout.animate().alpha(1.0f).setDuration(MAIN_CONTENT_FADE_IN_DURATION);
                }
            }
        }, MENU_LAUNCH_DELAY);

        refreshMainMenuSelectedState();
        closeMenu();
    }

    private void refreshMainMenuSelectedState() {

        Logger.e("[MainMenuView.refreshMainMenuSelectedState]");

        // Relies on mainMenuViews holding one view per item in the same order, as addMenuItems
        // builds them.
        for (int i = 0; i < mainMenuItems.size(); ++i) {
            MainMenuItem menuItem = mainMenuItems.get(i);
            View menuItemView = mainMenuViews.get(i);
            formatNavDrawerItem(menuItemView, menuItem);
        }
    }

    private void formatNavDrawerItem(View menuItemView, MainMenuItem menuItem) {

        Logger.e("[MainMenuView.formatNavDrawerItem]");

        MainMenuItemType itemType = menuItem.getItemType();

        ImageView itemIcon = menuItemView.findViewById(R.id.iconImageView);
        TextView titleTextView = menuItemView.findViewById(R.id.titleTextView);

        boolean selected = (selectedMainMenuItem == itemType);

        menuItemView.setSelected(selected);

        titleTextView.setSelected(selected);
        titleTextView.setEnabled(menuItem.isEnable());

        itemIcon.setSelected(selected);

        int colorTint = getResources().getColor(R.color.main_menu_item_icon_tint);
        int colorSelectedTint = getResources().getColor(R.color.main_menu_item_icon_tint_selected);
        int colorDisabledTint = getResources().getColor(R.color.main_menu_item_icon_tint_disabled);

        // Disabled takes priority over selected: a disabled row always gets the disabled tint, and
        // an enabled row gets the selected or normal tint.
        if (menuItem.isEnable()) {
            itemIcon.setColorFilter(selected ? colorSelectedTint : colorTint);
        } else {
            itemIcon.setColorFilter(colorDisabledTint);
        }
    }

    public void closeMenu() {
        Logger.e("[MainMenuView.closeMenu]");
        // Closes the drawer docked at the start edge; drawerLayout must already have been set
        // through setRequiredLayouts.
        drawerLayout.closeDrawer(Gravity.START);
    }

    public interface MenuItemClickListener {
        void onMainMenuItemClick(MainMenuItemType itemType);
    }
}
