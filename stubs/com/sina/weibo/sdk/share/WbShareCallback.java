/*
 * Stand-in for Weibo's share callback (Weibo's SDK is not served here).
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
