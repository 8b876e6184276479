/*
 * Launcher step that opens EV123Activity with an empty imgurl extra and then finishes, so pressing
 * back from the main page does not return here.
 */
package com.ev123.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页: 打开主页面
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, EV123Activity.class).putExtra("imgurl", ""));
        finish();
    }
}
