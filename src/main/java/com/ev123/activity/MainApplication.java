/*
 * Application that stores itself as a static singleton in onCreate, so getInstance returns null
 * before then. setUserId and setToken save their first argument in shared preferences. Called with
 * no argument or with null, they remove the key. Both return this for chaining.
 */
package com.ev123.activity;

import android.app.Application;

import com.ev123.util.SharePreferenceUtils;

public class MainApplication extends Application {
    private static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * 不传值时清除
     */
    public MainApplication setUserId(String... userId) {
        keep("userId", userId);
        return this;
    }

    public MainApplication setToken(String... token) {
        keep("token", token);
        return this;
    }

    private void keep(String key, String... value) {
        if (value.length > 0 && value[0] != null) {
            SharePreferenceUtils.putString(key, value[0]);
        } else {
            SharePreferenceUtils.remove(key);
        }
    }
}
