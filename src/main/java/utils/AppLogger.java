/*
 * Static wrappers over android.util.Log that write debug lines and errors with their stack traces.
 */
package utils;

import android.util.Log;

public final class AppLogger {

    private AppLogger() {
    }

    public static void logD(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so Log is never handed a null
        // message.
        Log.d(tag, String.valueOf(message));
    }

    public static void handleException(String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void handleThrowable(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
