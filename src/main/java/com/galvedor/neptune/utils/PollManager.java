/*
 * Runs the polls of one task and uploads their results. startPollingServersByTask reads the task's
 * configuration list from JSON and counts every server. It then polls the servers one by one,
 * adding a PollResult per server to the task and reporting each step both as a PollingEvent and in
 * the progress notification. After the last server it hides the notification, posts an inactive
 * event and marks the task sent only if the upload succeeded.
 */
package com.galvedor.neptune.utils;

import android.content.Context;

import com.galvedor.neptune.helper.poll.NetworkHelper;
import com.galvedor.neptune.helper.poll.ResponseParametersHelper;
import com.galvedor.neptune.model.Configuration;
import com.galvedor.neptune.model.PollResult;
import com.galvedor.neptune.model.Task;
import com.galvedor.neptune.model.event.PollingEvent;
import com.galvedor.neptune.network.RestApiWrapper;
import com.galvedor.neptune.storage.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Polls the servers of a task on the calling thread, reports progress on the home screen and in
 * the notification, then uploads the task.
 */
public class PollManager {

    private final Context context;

    public PollManager(Context context) {
        this.context = context;
    }

    public void startPollingServersByTask(Task task) throws IOException {
        List<Configuration.ConfigurationEntry> configs = new Gson().fromJson(task.getConfigsJson(),
                new TypeToken<List<Configuration.ConfigurationEntry>>() {
                }.getType());
        // The total is counted before polling so that a percentage can be computed; with no
        // servers the loops never run and nothing is divided.
        int total = 0;
        for (Configuration.ConfigurationEntry config : configs) {
            total += config.servers.size();
        }

        NotificationUtils notificationUtils = NotificationUtils.getInstance(context);
        int done = 0;
        postProgress(true, 0);
        notificationUtils.showProgressNotification(total, done);
        for (Configuration.ConfigurationEntry config : configs) {
            for (String server : config.servers) {
                String serverName = HttpUrl.parse(NetworkHelper.getFullUrl(server)).host();
                PollResult pollResult = new PollResult(config.configurationId, server);
                pollResult.setResponseParameters(ResponseParametersHelper.getResponseParameters(
                        serverName, server, config.configurationId, task.getRoutineConfiguration(), pollResult));
                task.getPollResults().add(pollResult);

                done++;
                // Integer percentage, rounded down: with 3 servers the steps post 33, 66 and 100.
                postProgress(true, done * 100 / total);
                notificationUtils.showProgressNotification(total, done);
            }
        }
        notificationUtils.hideProgressNotification();
        postProgress(false, 100);

        // An unsuccessful HTTP status leaves the task marked unsent, while its poll results stay
        // attached.
        task.setSent(RestApiWrapper.getInstance().sendPollResults(task).isSuccessful());
        Logger.i("[Routine]: " + task.getPollResults().size() + " poll results sent: " + task.isSent());
    }

    private void postProgress(boolean active, int progress) {
        PollingEvent event = new PollingEvent(active, progress);
        Preferences.getInstance().setPollingEvent(event);
        EventBussUtils.postActionInMainThread(event);
    }
}
