/*
 * On each broadcast, fetches versionURL from config with OkGo and compares the returned
 * versionCode with the installed one. When the server's is higher, it shows a toast and opens the
 * returned url with ACTION_VIEW.
 */
package com.ev123.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.controller.Log;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;

/**
 * 版本检查: versionURL 返回 {"versionCode":n,"url":"..."}, 有新版本时打开下载地址
 */
public class VersionCheckReceiver extends BaseReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // tag(this) files the request in OkGo under this receiver instance, so it can be cancelled
        // by that tag.
        OkGo.<String>get(Ctrler.getInstance(context).getSystemProperty("versionURL")).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jo = new JSONObject(response.body());
                            // For example, server 12 against installed 11 brings up the prompt,
                            // while 11 against 11 does nothing; a missing key throws and is only
                            // logged.
                            int versionCode = context.getPackageManager()
                                    .getPackageInfo(context.getPackageName(), 0).versionCode;
                            if (jo.getInt("versionCode") > versionCode) {
                                Toast.makeText(context, "发现新版本,请下载更新", Toast.LENGTH_LONG).show();
                                // NEW_TASK is needed because a receiver's context is not an
                                // activity.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jo.getString("url")))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        } catch (Throwable e) {
                            Log.e(e);
                        }
                    }
                });
    }
}
