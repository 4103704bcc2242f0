package com.galvedor.neptune.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvedor.neptune.R;
import com.galvedor.neptune.helper.TextHelper;
import com.galvedor.neptune.model.NotificationMessageModel;
import com.galvedor.neptune.model.Notifications.PushNotificationViewHolder;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.utils.NotificationUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * List adapter for stored push notifications. Tapping the envelope of an unread item marks it
 * read, saves it and redraws the notification display.
 */
public class NotificationListAdapter extends BaseAdapter {

    private ArrayList<NotificationMessageModel> items;
    private LayoutInflater layoutInflater;
    private Context context;
    private final Preferences preferences = Preferences.getInstance();

    /**
     * One SimpleDateFormat per adapter; it is not thread-safe, so it must be used only from the UI
     * thread.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private int textMarginTopPx;
    private int textMarginRightPx;
    /**
     * Used as the end margin on API 17+, which takes the place of the right margin in
     * right-to-left layouts.
     */
    private int textMarginEndPx;   // for RTL devices

    public NotificationListAdapter(Context context, ArrayList<NotificationMessageModel> items) {
        super();
        this.items = items;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        // Converts dp to pixels for this screen; for example, 32 dp at density 2.0 gives 64 px.
        textMarginTopPx = dp2px(7);
        textMarginRightPx = dp2px(32);
        textMarginEndPx = dp2px(32);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {

        final PushNotificationViewHolder holder;

        if (view == null) {
            // inflate list_view_notification (list view item layout)
            view = layoutInflater.inflate(R.layout.list_view_notification, null);
            holder = new PushNotificationViewHolder();
            holder.messageId = view.findViewById(R.id.notificationMessageId);
            holder.subject = view.findViewById(R.id.notificationSubject);
            holder.text = view.findViewById(R.id.notificationText);
            holder.received = view.findViewById(R.id.notificationReceivedDate);
            holder.envelope = view.findViewById(R.id.notificationEnvelope);
            view.setTag(holder);

        } else {
            // reuse this view
            holder = (PushNotificationViewHolder) view.getTag();
        }

        // let the child views (envelope image, linked text) take focus before the list item itself
        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        if (viewGroup != null) {
            // The parent list is also set to focus after its children, so the links and the
            // envelope can receive clicks.
            viewGroup.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }

        // update ui view from data model
        final NotificationMessageModel message = items.get(i);
        holder.messageId.setText(message.messageId);
        holder.subject.setText(message.Subject);
        // Formats the date only, in the device's default time zone.
        holder.received.setText(dateFormat.format(message.received));
        holder.text.setText(TextHelper.fromHtml(message.Text));
        // Makes links inside the HTML text clickable.
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());

        // Called every time the row is shown, because a recycled view may still carry the margins
        // of an earlier item.
        updateMessageView(holder, message.isRead);

        // the notification envelope click listener changes the 'isRead' notification model state
        // and updates / rearranges the ui of the notification message in the list view
        holder.envelope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the change from unread to read is handled; taps on items already read do
                // nothing.
                if (message.isRead)
                    return;

                message.isRead = true;
                // The message is saved before the row and the notification display are updated.
                preferences.updatePushMessage(message);
                updateMessageView(holder, message.isRead);

                // refresh the notification display
                NotificationUtils.getInstance(context).redraw();
            }
        });

        return view;
    }

    private void updateMessageView(PushNotificationViewHolder holder, boolean isRead) {

        // unread messages show the envelope image and keep room for it in the text margins,
        // read messages hide the image and let the text use the full width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.text.getLayoutParams();
        if (isRead) {
            holder.envelope.setVisibility(View.INVISIBLE);
            params.setMargins(0, textMarginTopPx, 0, 0);

            // Margin-end exists only from API 17; older devices rely on the right margin alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                params.setMarginEnd(0);
        } else {
            holder.envelope.setVisibility(View.VISIBLE);
            params.setMargins(0, textMarginTopPx, textMarginRightPx, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                params.setMarginEnd(textMarginEndPx);
        }

        // Applying the params again makes the layout pick up the changed margins.
        holder.text.setLayoutParams(params);
    }

    private int dp2px(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
