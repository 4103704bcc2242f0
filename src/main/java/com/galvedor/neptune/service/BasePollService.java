/*
 * Base IntentService for polling work, plus a static launcher. startAction builds an ACTION_SYNC
 * intent that always targets PollService, whichever subclass or caller uses it. The intent carries
 * the request code, the caller's class name and a random task id, and the caller's extras are
 * merged in afterwards. Any failure to start the service is logged rather than thrown.
 */
package com.galvedor.neptune.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

public abstract class BasePollService extends IntentService {

    private static final String TAG = BasePollService.class.getSimpleName();

    public static HashMap<String, HashSet<Long>> classList = new HashMap<>();

    public BasePollService(String name) {
        super(name);
    }

    public static final String INTENT_TASK_ID = "intent_ask_id";

    public static final String CLASS_NAME = "class_name";
    public static final String EXTRA_REQUEST_CODE = "request_code";
    public static final String EXTRA_STATUS_RECEIVER = "extra_receiver";
    public static final String ACTION = "action";

    public static final String ERROR_MESSAGE = "err_msg";

    public static final int STATUS_ERROR = 0;
    public static final int STATUS_FINISHED = 1;

    public static void startAction(Context context, int requestCode, Bundle bundle) {
        try {
            // The target class is fixed to PollService, so every request goes to the same worker
            // no matter which context calls this.
            Intent actionIntent = new Intent(Intent.ACTION_SYNC, null, context, PollService.class);
            actionIntent.putExtra(EXTRA_REQUEST_CODE, requestCode);
            // Records the class of the context that started the action, for example an activity or
            // MainService.
            actionIntent.putExtra(CLASS_NAME, context.getClass().getName());
            // The id is a fresh random long per call; distinct ids are likely but not guaranteed.
            actionIntent.putExtra(INTENT_TASK_ID, new Random().nextLong());
            if (bundle != null) {
                // The bundle is merged last, so any of its keys that match the names set above
                // replace those values.
                actionIntent.putExtras(bundle);
            }
            context.startService(actionIntent);
        } catch (Exception e) {
            // Every exception is swallowed after logging with its request code, so callers get no
            // signal that the start failed.
            Logger.e(TAG, "Start action exception. Action id = " + requestCode, e);
        }
    }
}
