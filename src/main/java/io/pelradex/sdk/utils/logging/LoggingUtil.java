package io.pelradex.sdk.utils.logging;

import android.util.Log;

/**
 * Logs to logcat under the SDK tag. Verbose and debug lines are printed only while fullLogging is
 * on (debug mode); while it is on, every line is also kept in the dev log read by getLog.
 */
public class LoggingUtil {

    private static final String TAG = "PelradexSDK";

    /**
     * Public and not synchronised. While it is off, no line at any level reaches the dev log.
     */
    public static boolean fullLogging = false;

    /**
     * A StringBuffer, so lines appended from different threads stay whole. It grows until clearLog
     * is called.
     */
    private static final StringBuffer devLog = new StringBuffer();

    public static void v(String message) {
        if (fullLogging) {
            Log.v(TAG, message);
            addToLog("V", message);
        }
    }

    public static void d(String message) {
        if (fullLogging) {
            Log.d(TAG, message);
            addToLog("D", message);
        }
    }

    public static void i(String message) {
        Log.i(TAG, message);
        addToLog("I", message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
        addToLog("W", message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
        addToLog("E", message);
    }

    private static void addToLog(String level, String message) {
        // Lines logged with i, w and e always reach logcat, but they join the dev log only while
        // fullLogging is on.
        if (fullLogging) {
            devLog.append(level).append('/').append(message).append('\n');
        }
    }

    public static String getLog() {
        return devLog.toString();
    }

    public static void clearLog() {
        devLog.setLength(0);
    }
}
