/*
 * Activity that the WeChat SDK sends login and share results to. Both the first intent and any new
 * one go to the shared IWXAPI, which calls onReq or onResp, and each of those ends in finish. A
 * successful login is passed on as a broadcast carrying its auth code.
 */
package com.dlszywz1875944.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.controller.Log;
import com.ev123.share.ShareSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录、分享的回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent now being handled.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            // A false return from handleIntent means the intent was not handled, so the activity
            // closes here instead of waiting.
            if (!ShareSDK.getInstance(this).getWXApi().handleIntent(intent, this)) {
                finish();
            }
        } catch (Throwable e) {
            Log.e(e);
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a successful SendAuth response broadcasts com.ev123.wxLogin with its code; share
        // results and failures just close.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            sendBroadcast(new Intent("com.ev123.wxLogin").putExtra("code", ((SendAuth.Resp) baseResp).code));
        }
        finish();
    }
}
