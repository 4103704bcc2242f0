/*
 * Delivers pushed notification messages to in-process subscribers through a single process-wide
 * instance built from the application context. sendBroadcast parses the JSON with the shared Gson,
 * queues the message and tries to deliver it. Messages stay queued while there are no subscribers,
 * and registering a subscriber flushes the queue. Both sets are guarded by locking the subscriber
 * set. Delivery runs outside that lock on snapshot arrays, so onReceive runs on whichever thread
 * called sendBroadcast or registerReceiver.
 */
package com.galvedor.neptune.network.PushNotifications.JPush;

import android.content.Context;

import com.google.gson.Gson;
import com.galvedor.neptune.model.NotificationMessageModel;
import com.galvedor.neptune.network.base.GsonWrapper;

import java.util.HashSet;

public final class JPushBroadcastManager {

    /**
     * Guards only the lazy creation of the singleton; the instance's own sets are locked through
     * the subscriber set.
     */
    private static final Object lock = new Object();

    private static JPushBroadcastManager instance;

    private final Context appContext;
    private final HashSet<ISubscriber> subscribers;
    /**
     * Pending messages are kept in a HashSet, so messages that are equal by their equals method
     * are queued only once and have no delivery order.
     */
    private final HashSet<NotificationMessageModel> currentMessagesToBroadcast;
    private static final Gson gson = GsonWrapper.getGson();

    /**
     * Only the first call uses the context, and it keeps that context's application context; later
     * calls ignore their argument entirely.
     */
    public static JPushBroadcastManager getInstance(final Context context) {
        synchronized (lock) {
            if (null == instance) {
                instance = new JPushBroadcastManager(context.getApplicationContext());
            }

            return instance;
        }
    }

    private JPushBroadcastManager(final Context context) {
        appContext = context;
        subscribers = new HashSet<ISubscriber>();
        currentMessagesToBroadcast = new HashSet<NotificationMessageModel>();
    }

    /**
     * Adds the given subscriber if it is not yet subscribed, otherwise silently
     * accepts the subscription request.
     *
     * @param subscriber The subscriber to add.
     */
    public void registerReceiver(final ISubscriber subscriber) {
        // Locking the subscriber set here also guards the message queue, since every method that
        // touches either set holds this same monitor.
        synchronized (this.subscribers) {
            if (!subscribers.contains(subscriber)) {
                subscribers.add(subscriber);
            }
        }
        // Flushes messages that arrived while nobody was subscribed, so a late subscriber still
        // receives them.
        executePendingBroadcasts();
    }
    public void unregisterReceiver(final ISubscriber subscriber) {
        synchronized (this.subscribers) {
            if (subscribers.contains(subscriber)) {
                subscribers.remove(subscriber);
            }
        }
    }
    /**
     * Parses a pushed message's JSON, queues it and hands it to the subscribers.
     */
    public void sendBroadcast(final String json) {
        final NotificationMessageModel message = gson.fromJson(json, NotificationMessageModel.class);
        synchronized (this.subscribers) {
            currentMessagesToBroadcast.add(message);
        }
        executePendingBroadcasts();
    }
    private void executePendingBroadcasts() {
        final ISubscriber[] localSubscribers;
        final NotificationMessageModel[] localMessagesToBroadcast;
        synchronized (this.subscribers) {
            final int subscriberCount = this.subscribers.size();
            // With no subscribers the queue is left intact, so messages wait for the next
            // registration instead of being dropped.
            if (0 >= subscriberCount) {
                return;
            }

            final int messageCount = this.currentMessagesToBroadcast.size();
            if (0 >= messageCount) {
                return;
            }

            localSubscribers = new ISubscriber[subscriberCount];
            localMessagesToBroadcast = new NotificationMessageModel[messageCount];
            this.subscribers.toArray(localSubscribers);
            this.currentMessagesToBroadcast.toArray(localMessagesToBroadcast);
            // The queue is snapshotted and cleared in the same locked block, so each queued
            // message is handed out by exactly one flush, and only to the subscribers present at
            // that moment.
            this.currentMessagesToBroadcast.clear();
        }

        // Callbacks run after the lock is released, so a slow subscriber does not block other
        // threads from registering or sending. Each subscriber receives every snapshotted message,
        // for example two subscribers and three messages give six onReceive calls.
        for (final ISubscriber subscriber : localSubscribers) {
            for (final NotificationMessageModel payload : localMessagesToBroadcast) {
                subscriber.onReceive(payload);
            }
        }
    }

    public interface ISubscriber {
        void onReceive(final NotificationMessageModel payload);
    }
}
