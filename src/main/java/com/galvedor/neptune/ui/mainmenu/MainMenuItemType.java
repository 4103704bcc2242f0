/*
 * Lists the drawer entries and gives each one its row layout, title string, icon drawable and a
 * flag for whether choosing it starts a new activity. MainMenuView inflates the layout and shows
 * the text and icon. It uses the flag to choose between calling the listener at once and swapping
 * the main content with a fade.
 */
package com.galvedor.neptune.ui.mainmenu;

import com.galvedor.neptune.R;

public enum MainMenuItemType {

    HOME(R.layout.view_main_menu_item, R.string.home, R.drawable.ic_menu_home, false),
    NOTIFICATION(R.layout.view_main_menu_item, R.string.notifications_header, R.drawable.ic_menu_notification, true),
    PAYMENT_SETTINGS(R.layout.view_main_menu_item, R.string.payment_settings, R.drawable.ic_cashout_succ, true),
    SUPPORT(R.layout.view_main_menu_item, R.string.support, R.drawable.ic_menu_support, true),
    LOGOUT(R.layout.view_main_menu_item, R.string.logout, R.drawable.ic_menu_logout, false);

    private int layoutResId;
    private int textResId;
    private int imageResId;
    /**
     * When true, choosing the entry leaves the drawer's highlight on the current entry, because
     * another screen opens on top of it.
     */
    private boolean startNewActivity;

    MainMenuItemType(int layoutResId, int textResId, int imageResId, boolean startNewActivity) {
        this.layoutResId = layoutResId;
        this.textResId = textResId;
        this.imageResId = imageResId;
        this.startNewActivity = startNewActivity;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public int getTextResId() {
        return textResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isStartNewActivity() {
        return startNewActivity;
    }
}
