package com.galvedor.neptune.helper;

import com.galvedor.neptune.App;
import com.galvedor.neptune.model.Configuration;
import com.galvedor.neptune.utils.UIUtils;

public class VersionHelper {

    /**
     * True when there is no configuration yet or the app's version code is at least the latest one
     * the configuration names.
     */
    public static boolean isLastVersion(Configuration configuration) {
        return configuration == null
                || UIUtils.getAppVersionCode(App.getInstance()) >= configuration.getLatestVersionCode();
    }
}
