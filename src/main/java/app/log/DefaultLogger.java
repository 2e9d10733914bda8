/*
 * Every method writes to android.util.Log; only log and logInfo check the debug flag, every other
 * method writes at error level.
 */
package app.log;

import android.util.Log;

/**
 * The analytics SDK's reporter: errors always go to logcat, info and debug lines only in debug mode.
 */
public class DefaultLogger {
    private static final String TAG = "SolarEngineSDK";

    public final boolean debug;

    public DefaultLogger(boolean debug) {
        this.debug = debug;
    }

    public void log(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public void logInfo(String tag, String msg) {
        if (debug) Log.i(tag, msg);
    }

    public void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public void reportError(Throwable t) {
        // String.valueOf turns a throwable without message into the text "null" instead of passing
        // null.
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public void reportError(String tag, String method, Throwable t) {
        Log.e(tag, method, t);
    }

    public void reportException(Throwable t) {
        // reportException and reportThrowable both route here under the fixed tag.
        reportError(t);
    }

    public void reportThrowable(Throwable t) {
        reportError(t);
    }

    public void reportMessage(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void report(int code, String data, Throwable t, String tag, String method, int level) {
        // The info line reads "method code data", e.g. "post 200 ok", and appears only in debug
        // mode, while a non-null throwable is logged at error level regardless.
        logInfo(tag, method + " " + code + " " + data);
        if (t != null) reportError(tag, method, t);
    }
}
