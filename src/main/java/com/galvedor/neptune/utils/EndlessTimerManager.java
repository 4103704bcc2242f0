/*
 * Keeps one shared repeating Timer that calls a listener's onTick every interval until it is
 * cancelled or replaced. Starting a new timer first cancels the old one, so its listener gets
 * onCancel. onTick runs on the Timer's own background thread, not the UI thread.
 */
package com.galvedor.neptune.utils;

import java.util.Timer;
import java.util.TimerTask;

public class EndlessTimerManager {

    private boolean timerIsRunning = false;

    private Timer timer;

    private OnTimerChangeStateListener timerChangeStateListener;

    private static EndlessTimerManager instance;

    boolean firstEnd = true;


    public static EndlessTimerManager getInstance() {
        if (instance == null) {
            instance = new EndlessTimerManager();
        }
        return instance;
    }

    public void startEndlessTimer(long interval, final OnTimerChangeStateListener timerChangeStateListener) {
        cancelTimer();

        this.timerChangeStateListener = timerChangeStateListener;

        timerIsRunning = true;
        firstEnd = true;

        timer = new Timer();
        // With a fixed rate, the first tick comes after one interval, and late ticks are run close
        // together to catch up.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timerChangeStateListener.onTick();
            }
        }, interval, interval);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerIsRunning = false;
            // This is the listener of the timer being stopped, since the field is replaced only
            // after this call.
            timerChangeStateListener.onCancel();
        }
    }


    public boolean isTimerIsRunning() {
        return timerIsRunning;
    }

    public interface OnTimerChangeStateListener {

        void onTick();

        void onCancel();
    }
}
