/*
 * Callback through which an activity passes on an activity result to another object.
 */
package com.callback;

import android.content.Intent;

/**
 * 接收页面结果
 */
public interface RCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
