/*
 * Sends every message to the Android log under one tag, at the level the method names.
 */
package net.quaritor.mobicontrol.logging;

import android.util.Log;

/**
 * The agent's log. A message is formatted with String.format only when arguments are given, so
 * a message that holds a '%' of its own is logged as it is.
 */
public class Logger {
    private static final String TAG = "Agent";

    public void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    /**
     * Java picks this overload over the varargs one when the second argument is a Throwable, so
     * the stack trace is logged and the message is not formatted.
     */
    public void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    private static String format(String message, Object... args) {
        // With arguments, a literal percent sign must be written as %%, or String.format throws.
        return args.length == 0 ? message : String.format(message, args);
    }
}
