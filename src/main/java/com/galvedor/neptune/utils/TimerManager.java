/*
 * Keeps one process-wide timer that fires every second from a given date and reports each tick to
 * a listener. startTimer first tears down any previous timer, so only one java.util.Timer lives
 * here at a time. cancelTimer and stopTimer both end the timer, but only cancelTimer notifies the
 * listener. The last target date is kept after the timer ends and is what isOverdue checks.
 */
package com.galvedor.neptune.utils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {

    public static final long FiveMinutesInMs = 5 * 60 * 1000;
    public static final long MinuteInMs = 60 * 1000;
    public static final long SecondInMs = 1000;

    private boolean isTimerRunning = false;
    private boolean firstEnd = true;
    private Timer timer;
    private OnTimerChangeStateListener timerChangeStateListener;
    private static TimerManager instance;
    private Date lastScheduledTargetDate;

    private TimerManager() {
    }

    public static TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    public void startTimer(final Date scheduledTargetDate, OnTimerChangeStateListener listener) {
        stopTimer(); // Ensure any existing timer is stopped before creating a new one

        timerChangeStateListener = listener;
        isTimerRunning = true;
        firstEnd = true;
        this.lastScheduledTargetDate = scheduledTargetDate;

        timer = new Timer();
        // Fixed-delay schedule: the first run is at scheduledTargetDate, or at once if that date
        // has passed, then about SecondInMs after each run ends. onTick runs on the Timer's own
        // background thread, not the UI thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                listener.onTick();
            }

        }, scheduledTargetDate, SecondInMs);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            isTimerRunning = false;
            // Goes to the listener stored by the last startTimer call; stopTimer skips this
            // callback.
            timerChangeStateListener.onCancel();
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            isTimerRunning = false;
        }

    }

    public boolean isTimerRunning() {
        return isTimerRunning;
    }

    public Date getLastScheduledTargetDate() {
        return lastScheduledTargetDate;
    }

    public boolean isOverdue() {
        Date lastSchedule = getLastScheduledTargetDate();
        if (lastSchedule == null) {
            // No timer has ever been started, which is reported as overdue.
            return true;
        }

        Date now = PollingDateUtils.getUtcNow().getTime();
        return lastSchedule.before(now);
    }

    public interface OnTimerChangeStateListener {
        void onTick();

        void onCancel();
    }

}
