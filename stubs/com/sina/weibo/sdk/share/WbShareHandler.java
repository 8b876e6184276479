/*
 * Stand-in for Weibo's share handler (Weibo's SDK is not served here): shareMessage hands the text to the Weibo app;
 * doResultIntent reads the answer's code (0 success, 1 cancel, 2 fail) for the callback.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class WbShareHandler {
    public static final String KEY_ERRCODE = "_weibo_resp_errcode";
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Takes plain text, where Weibo's handler takes a WeiboMultiMessage and a client-only flag.
     */
    public void shareMessage(String text) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage("com.sina.weibo")
                    .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
        } catch (Throwable e) {
            Toast.makeText(activity, "请先安装微博", Toast.LENGTH_LONG).show();
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        switch (intent == null ? -1 : intent.getIntExtra(KEY_ERRCODE, -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            case 2:
                callback.onWbShareFail();
                break;
            default:
                break;
        }
    }
}
