package com.galvedor.neptune.model.Notifications;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of the notifications list (list_view_notification).
 */
public class PushNotificationViewHolder {

    public TextView messageId;
    public TextView subject;
    public TextView text;
    public TextView received;
    public ImageView envelope;
}
