/*
 * Gives BLE callbacks numbered timeouts. startTimer posts a Runnable on the main looper, setPhase
 * records progress and cancels the timer with the same number, and stopTimers cancels them all.
 * The timer map and phase are guarded by the instance lock, and toString reports the tag with the
 * last phase.
 */
package com.callebex.sdk.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the BLE callbacks with numbered timers on the main looper. The phase is the step of the
 * exchange reached: reaching phase n stops timer n.
 */
abstract class BleCallback {

    private final String tag;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> timers = new HashMap<>();
    private int phase = -1;

    BleCallback(String tag) {
        this.tag = tag;
    }

    /** Calls onTimeout(id) after millis unless stopped first; restarts a running timer id. */
    final synchronized void startTimer(final int id, int millis) {
        stopTimer(id);
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                synchronized (BleCallback.this) {
                    // A timer that was stopped or restarted is no longer the map's entry for its
                    // id, so a run already queued returns without calling onTimeout. onTimeout
                    // itself runs outside the lock.
                    if (timers.remove(id) != this) return;
                }
                onTimeout(id);
            }
        };
        timers.put(id, timer);
        timerHandler.postDelayed(timer, millis);
    }

    final synchronized void setPhase(int phase) {
        this.phase = phase;
        stopTimer(phase);
    }

    final synchronized void stopTimers() {
        for (Runnable timer : timers.values()) {
            timerHandler.removeCallbacks(timer);
        }
        timers.clear();
    }

    private void stopTimer(int id) {
        Runnable timer = timers.remove(id);
        if (timer != null) timerHandler.removeCallbacks(timer);
    }

    public abstract void onTimeout(int id);

    @Override
    public String toString() {
        return tag + " phase " + phase;
    }
}
