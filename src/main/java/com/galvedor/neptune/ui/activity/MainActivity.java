/*
 * Hosts the logged-in user's screens: a drawer menu whose rows switch the content or open other
 * screens, with the home fragment shown in fragmentContainer. onCreate wires the toolbar toggle to
 * the drawer, fills the menu with one default item per MainMenuItemType, selects home through the
 * menu and starts MainService's flow. onMainMenuItemClick is the menu's callback. logout reverses
 * the start: it stops the flow, clears the stored token and account and returns to login.
 */
package com.galvedor.neptune.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.helpshift.support.Support;
import com.galvedor.neptune.R;
import com.galvedor.neptune.service.MainService;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.ui.fragment.HomeFragment;
import com.galvedor.neptune.ui.mainmenu.MainMenuItem;
import com.galvedor.neptune.ui.mainmenu.MainMenuItemType;
import com.galvedor.neptune.ui.mainmenu.MainMenuView;

import java.util.ArrayList;

/**
 * Main screen: the home fragment under a toolbar whose button opens the drawer menu. Starting it
 * starts the main flow.
 */
public class MainActivity extends BaseActivity implements MainMenuView.MenuItemClickListener {

    private final Preferences preferences = Preferences.getInstance();

    private MainMenuView mainMenuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The home button is on and the title is hidden, which leaves the toolbar to the drawer
        // toggle's icon.
        setActionBar(toolbar, true, false, null);
        // The toggle draws the menu button and opens the drawer when it is pressed.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_menu, R.string.close_menu);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState sets the icon to match the drawer's current open or closed state.
        drawerToggle.syncState();

        mainMenuView = findViewById(R.id.mainMenuView);
        mainMenuView.setRequiredLayouts(drawerLayout, findViewById(R.id.contentLayout));
        ArrayList<MainMenuItem> menuItems = new ArrayList<>();
        // Every enum constant gets a menu row, so a new MainMenuItemType appears here at once;
        // clicking a type with no case in onMainMenuItemClick does nothing.
        for (MainMenuItemType itemType : MainMenuItemType.values()) {
            menuItems.add(MainMenuItem.getDefaultItem(itemType));
        }
        mainMenuView.addMenuItems(menuItems, this);

        // Home is shown as the menu shows it, so that its row is the selected one.
        mainMenuView.onMainMenuItemClicked(MainMenuItemType.HOME);
        MainService.startMainFlow(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the badge reflects changes made while another screen was in
        // front.
        mainMenuView.updateNotificationMenuItemCounter(preferences.getNumberOfUnreadMessages());
    }

    @Override
    public void onMainMenuItemClick(MainMenuItemType itemType) {
        switch (itemType) {
            case HOME:
                showHomeFragment();
                break;
            case NOTIFICATION:
                startActivity(new Intent(this, NotificationsActivity.class));
                break;
            case PAYMENT_SETTINGS:
                startActivity(BankDetailsChinaActivity.getActivityIntent(this));
                break;
            case SUPPORT:
                Support.showConversation(this);
                break;
            case LOGOUT:
                logout();
                break;
        }
    }

    private void showHomeFragment() {
        // replace drops any fragment already in the container, so selecting home twice leaves one
        // HomeFragment rather than a stack, and nothing is added to the back stack.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, HomeFragment.getInstance())
                .commit();
    }

    /**
     * Without a token and an account the launcher opens login instead of this screen.
     */
    private void logout() {
        MainService.stopMainFlow(this);
        preferences.setAuthorizationToken(null);
        preferences.setCurrentAccount(null);
        startActivity(LoginActivity.getActivityIntent(this));
        // finish removes this screen, so Back from login cannot return to it.
        finish();
    }
}
