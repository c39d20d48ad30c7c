/*
 * Static wrappers that pass a tag, a message and an optional throwable straight to the matching
 * android.util.Log level.
 */
package com.evriria.sdk.utils;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log.
 */
public class EvriRiaLog {
    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * The throwable's stack trace is logged along with the message.
     */
    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
