/*
 * Shows a short toast through the application instance, so callers need no Context of their own.
 */
package com.controller;

import android.widget.Toast;

import com.ev123.activity.MainApplication;

public class ToastHelper {

    public static void show(String text) {
        Toast.makeText(MainApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
