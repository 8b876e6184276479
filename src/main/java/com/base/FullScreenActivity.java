/*
 * Base activity: onCreate fetches the shared Ctrler and then calls setContent, which by default
 * hides the title bar; overrides should keep that request ahead of any content view, as Android
 * requires.
 */
package com.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import xt.crm.mobi.c.base.Ctrler;

/**
 * 无标题栏页面
 */
public class FullScreenActivity extends Activity {
    protected Ctrler ctrler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctrler = Ctrler.getInstance(this);
        setContent();
    }

    protected void setContent() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
