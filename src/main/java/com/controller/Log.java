/*
 * Logs messages and throwables at error level under one fixed tag; String.valueOf turns a null
 * message into "null".
 */
package com.controller;

public class Log {
    private static final String TAG = "EV123";

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        android.util.Log.e(TAG, String.valueOf(e), e);
    }
}
