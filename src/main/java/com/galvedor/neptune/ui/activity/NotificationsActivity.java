/*
 * Shows the stored push messages in a list under a titled toolbar whose up button closes the
 * screen.
 */
package com.galvedor.neptune.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.galvedor.neptune.R;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.ui.adapter.NotificationListAdapter;

/**
 * Lists the stored push messages that have not expired; NotificationUtils opens it.
 */
public class NotificationsActivity extends BaseActivity {

    private final Preferences preferences = Preferences.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar, true, true, getString(R.string.notifications_title));

        ListView notificationsListView = findViewById(R.id.notificationsListView);
        // The list is built once, from removeExpiredMessages' result, so messages that arrive
        // while the screen is open appear only after it is reopened.
        notificationsListView.setAdapter(new NotificationListAdapter(this, preferences.removeExpiredMessages()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up button enabled by setActionBar; it finishes this screen,
        // which returns to whichever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
