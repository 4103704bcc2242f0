/*
 * Keeps the running Application as a static singleton plus two process-wide flags. onCreate stores
 * the instance before installing the support SDK and applying the language, so App.getInstance()
 * returns null only until onCreate has run.
 */
package com.galvedor.neptune;

import android.app.Application;

import com.galvedor.neptune.utils.UIUtils;
import com.helpshift.Core;

public class App extends Application {

    private static App instance;

    private boolean updateAppDialogShowed;

    private long pollingTaskId;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Core.install(this);
        UIUtils.setCurrentLanguage();
    }

    public boolean isUpdateAppDialogShowed() {
        return updateAppDialogShowed;
    }

    public void setUpdateAppDialogShowed(boolean updateAppDialogShowed) {
        this.updateAppDialogShowed = updateAppDialogShowed;
    }

    public void setPollingTaskId(long pollingTaskId) {
        this.pollingTaskId = pollingTaskId;
    }
}
