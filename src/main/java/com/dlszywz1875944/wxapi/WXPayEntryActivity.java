/*
 * Payment variant of the WeChat entry activity: it inherits the intent handling, and only a
 * successful PayResp sends wx_pay_success before closing. save writes text as UTF-8 to a private
 * file in the app's files directory and replaces any earlier content.
 */
package com.dlszywz1875944.wxapi;

import android.content.Context;
import android.content.Intent;

import com.controller.Log;
import com.ev123.activity.MainApplication;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.FileOutputStream;

/**
 * 微信支付的回调
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof PayResp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            sendBroadcast(new Intent("wx_pay_success"));
        }
        finish();
    }

    /**
     * 写入应用的 files 目录
     */
    public static void save(String fileName, String text) {
        try (FileOutputStream out = MainApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        } catch (Throwable e) {
            // Errors are only logged. This includes the case where there is no application
            // instance yet.
            Log.e(e);
        }
    }
}
