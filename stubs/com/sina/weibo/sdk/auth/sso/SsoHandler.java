/*
 * Stand-in for Weibo's sign-in handler (a sign-in service; Weibo's SDK is not served here). Nothing in the app
 * starts a Weibo sign-in, so there is no answer to hand on.
 */
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

public class SsoHandler {

    /**
     * Does nothing, unlike Weibo's SsoHandler, which passes the result on.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
