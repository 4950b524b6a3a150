/*
 * A process-wide gate over android.util.Log: one static flag decides whether debug and info lines
 * reach logcat.
 */
package com.callebex.sdk.core.tool;

import android.util.Log;

/**
 * Logger of the SDK. Outside debug mode only warnings and errors are written.
 */
public final class OtaLogger {

    /**
     * volatile, so a change made from any thread is seen by the next log call.
     */
    private static volatile boolean debugMode = false;

    private OtaLogger() {
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    /**
     * @param priority an android.util.Log priority (Log.DEBUG … Log.ERROR)
     */
    public static void log(int priority, String tag, String message) {
        // Android priorities rise from VERBOSE (2) to ASSERT (7), so WARN, ERROR and ASSERT always
        // pass the gate.
        if (debugMode || priority >= Log.WARN) {
            Log.println(priority, tag, message == null ? "null" : message);
        }
    }
}
