package com.galvedor.neptune.helper;

import com.orhanobut.logger.Logger;

/**
 * Logs an uncaught exception, then hands it on to the default handler that was installed before
 * this one, so the process still ends as it would have.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.e(throwable, "Uncaught exception in thread " + thread.getName());
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
