/*
 * Holds the app's WeChat and QQ SDK objects. The constructor reads both app ids from config,
 * registers the WeChat app and creates the Tencent instance. getInstance shares one instance per
 * application context, so all callers use the same IWXAPI.
 */
package com.ev123.share;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import xt.crm.mobi.c.base.Ctrler;

/**
 * 微信、QQ
 */
public class ShareSDK {
    /**
     * QQ 的 APPID
     */
    public static String APPID;
    private static ShareSDK instance;
    private final Context context;
    private final IWXAPI wxApi;
    private final Tencent tencent;

    private ShareSDK(Context context) {
        this.context = context;
        Ctrler ctrler = Ctrler.getInstance(context);
        // Sets the static APPID as a side effect, so APPID stays null until the first getInstance
        // call.
        APPID = ctrler.getSystemProperty("QQ_APPID");
        String wxAppId = ctrler.getSystemProperty("APPID");
        wxApi = WXAPIFactory.createWXAPI(context, wxAppId, false);
        wxApi.registerApp(wxAppId);
        tencent = Tencent.createInstance(APPID, context);
    }

    /**
     * 每个应用一个
     */
    public static synchronized ShareSDK getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing against the application context, not the caller's, lets every activity and
        // receiver reuse the same instance.
        if (instance == null || instance.context != app) {
            instance = new ShareSDK(app);
        }
        return instance;
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }

    public void loginToTencentQQ(Activity activity, String scope, IUiListener listener) {
        tencent.login(activity, scope, listener);
    }

    /**
     * QQ 登录返回的用户信息, 还没有时为 null
     */
    public RQQInfo getRQQInfo() {
        // nickname serves as the marker that profile data exists; any other missing field comes
        // back as an empty string.
        if (tencent.getValueForKey("nickname") == null) {
            return null;
        }
        RQQInfo info = new RQQInfo();
        info.nickname = value("nickname");
        info.figureurl = value("figureurl");
        info.gender = value("gender");
        info.province = value("province");
        info.country = value("country");
        return info;
    }

    private String value(String key) {
        Object value = tencent.getValueForKey(key);
        return value == null ? "" : value.toString();
    }
}
