/*
 * Holds the state of one drawer menu entry: which MainMenuItemType it shows, an optional badge
 * text, and whether it accepts clicks. The getDefaultItem factories build an entry from a type and
 * set only one extra option each. MainMenuView reads the type, the badge text and the enabled flag
 * when it inflates and tints each row.
 */
package com.galvedor.neptune.ui.mainmenu;

public class MainMenuItem {

    public MainMenuItemType itemType;

    public boolean showNotification;
    public String notificationText;
    public int sectionText;
    /**
     * Defaults to true, so an entry is clickable unless it was built with the enable overload or
     * changed through setEnable.
     */
    public boolean enable = true;

    public MainMenuItem() {
    }

    public static MainMenuItem getDefaultItem(MainMenuItemType itemType) {
        MainMenuItem menuItem = new MainMenuItem();
        menuItem.setItemType(itemType);
        return menuItem;
    }

    public static MainMenuItem getDefaultItem(MainMenuItemType itemType, boolean enable) {
        MainMenuItem menuItem = new MainMenuItem();
        menuItem.setItemType(itemType);
        menuItem.setEnable(enable);
        return menuItem;
    }

    /**
     * Sets the badge text and the showNotification flag together. MainMenuView decides whether to
     * show the badge from the text alone, so a null or empty string here shows no badge.
     */
    public static MainMenuItem getDefaultItem(MainMenuItemType itemType, String notificationText) {
        MainMenuItem menuItem = new MainMenuItem();
        menuItem.setItemType(itemType);
        menuItem.setShowNotification(true);
        menuItem.setNotificationText(notificationText);
        return menuItem;
    }

    public MainMenuItemType getItemType() {
        return itemType;
    }

    public void setItemType(MainMenuItemType itemType) {
        this.itemType = itemType;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public int getSectionText() {
        return sectionText;
    }

    public void setSectionText(int sectionText) {
        this.sectionText = sectionText;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
