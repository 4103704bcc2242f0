/*
 * IntentService worker that runs one polling round per start-polling request. From the stored
 * configuration it builds a Task with a random UUID, status 0, an unsent flag, the configs as
 * JSON, a UTC start timestamp and the current polling window. PollManager then polls with that
 * task on this worker thread, and a balance refresh event is posted to the main thread. The
 * outcome goes to a ResultReceiver if the intent carries one. Any exception is reported as an
 * error with the no-internet message.
 */
package com.galvedor.neptune.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.galvedor.neptune.R;
import com.galvedor.neptune.model.Configuration;
import com.galvedor.neptune.model.Task;
import com.galvedor.neptune.model.event.RefreshBalanceEvent;
import com.galvedor.neptune.network.RestApiWrapper;
import com.galvedor.neptune.storage.Preferences;
import com.galvedor.neptune.utils.EventBussUtils;
import com.galvedor.neptune.utils.PollManager;
import com.galvedor.neptune.utils.PollingDateUtils;
import com.orhanobut.logger.Logger;

import java.util.Calendar;
import java.util.TimeZone;

public class PollService extends BasePollService {

    public static final int ACTION_START_POLLING = 1;
    public static final int ACTION_SEND_RESULTS = 2;

    public static final int POLLING_SUCCESS = 4;
    public static final int POLLING_ERROR = 5;

    private static final String TAG = PollService.class.getSimpleName();

    private RestApiWrapper restApiWrapper;

    public PollService() {
        super(TAG);
        restApiWrapper = RestApiWrapper.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A receiver is present only if the caller's bundle supplied one under
        // EXTRA_STATUS_RECEIVER; MainService passes an empty bundle, so its requests report to
        // nobody.
        final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
        // A missing request code becomes -1. Like any unknown code, it skips the switch yet still
        // reports STATUS_FINISHED.
        int actionId = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
        Bundle bundle = new Bundle();
        bundle.putInt(ACTION, actionId);
        try {
            switch (actionId) {
                case ACTION_START_POLLING:
                    // If no configuration is stored, the Task setup below throws and the failure
                    // lands in the catch block as an error report.
                    final Configuration configuration = Preferences.getInstance().getConfiguration();

                    // The calendar's time zone does not change getTimeInMillis, which is epoch
                    // milliseconds; UTC only fixes the calendar's field view.
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                    final Task task = new Task();
                    task.setRandomUuid();
                    task.setStatus(0);
                    task.setSent(false);
                    task.setConfigsJson(new Gson().toJson(configuration.getConfigs()));
                    task.setStartedDate(cal.getTimeInMillis());
                    // The task window runs from the current start date to the next one, both
                    // derived from the same configuration.
                    task.setStartDate(PollingDateUtils.getCurrentStartDate(configuration).getTime());
                    task.setEndDate(PollingDateUtils.getNextStartDate(configuration).getTime());
                    task.setRoutineConfiguration(configuration.getRoutineConfiguration());

                    // This call runs on the IntentService worker thread, so the balance refresh
                    // event is posted only after it returns or throws.
                    new PollManager(this).startPollingServersByTask(task);
                    EventBussUtils.postActionInMainThread(new RefreshBalanceEvent());
            }

            if (receiver != null)
                receiver.send(STATUS_FINISHED, bundle);
        } catch (Exception e) {
            Logger.e(e.getMessage());

            // Every failure, whatever its cause, is reported with the no-internet message.
            bundle.putString(ERROR_MESSAGE, getString(R.string.error_no_internet_connection));

            if (receiver != null)
                receiver.send(STATUS_ERROR, bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
