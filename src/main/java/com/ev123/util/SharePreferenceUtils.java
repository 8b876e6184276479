/*
 * Reads and writes strings in the private preferences file ev123 through the application instance,
 * so it works only after MainApplication.onCreate. getString returns an empty string for a missing
 * key, and writes use apply, which saves to disk asynchronously.
 */
package com.ev123.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ev123.activity.MainApplication;

public class SharePreferenceUtils {

    private static SharedPreferences preferences() {
        return MainApplication.getInstance().getSharedPreferences("ev123", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return preferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
