/*
 * Logging front for the SDK: each level writes through android.util.Log, under the SDK's own tag
 * unless the caller names one.
 */
package com.valvilio.rmp.mobile;

import android.util.Log;

/**
 * Each level comes as a pair: the one-argument form adds the shared tag below and passes to the
 * two-argument form, so a change to how a level logs is made in one place.
 */
public final class LogUtil {
    /**
     * Tag for every call that names none, so all SDK messages can be filtered together in logcat.
     */
    private static final String TAG = "MobileAdsSdk";

    private LogUtil() {
    }

    public static void v(String message) {
        v(TAG, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Only the error level takes a throwable, which Log writes with its stack trace after the
     * message.
     */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
