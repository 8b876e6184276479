/*
 * Stand-in for QQ sign-in (a sign-in service; QQ's SDK is not served here). login asks the QQ app and answers
 * nothing by itself; the QQ app's JSON answer, handed back through onActivityResultData, goes to onComplete
 * (no answer: onCancel) and is kept for getValueForKey.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    private static JSONObject answer;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        try {
            activity.startActivityForResult(new Intent("com.tencent.qq.LOGIN").setPackage("com.tencent.mobileqq")
                    .putExtra("client_id", appId).putExtra("scope", scope), REQUEST_LOGIN);
        } catch (Throwable e) {
            listener.onError(new UiError(-1, String.valueOf(e)));
        }
    }

    /**
     * Ignores requestCode and always returns true, where QQ's SDK handles only its own request
     * codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        String response = data == null || resultCode != Activity.RESULT_OK ? null : data.getStringExtra("key_response");
        if (response == null) {
            listener.onCancel();
            return true;
        }
        try {
            answer = new JSONObject(response);
        } catch (Throwable e) {
            listener.onError(new UiError(-4, String.valueOf(e)));
            return true;
        }
        listener.onComplete(answer);
        return true;
    }

    public Object getValueForKey(String key) {
        return answer == null ? null : answer.opt(key);
    }
}
