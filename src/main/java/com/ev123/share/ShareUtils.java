/*
 * Builds the share popup and sends shares to WeChat or Weibo. showShareDialog inflates the share
 * layout into a focusable full-screen PopupWindow and wires its four buttons. The two WeChat
 * buttons send a webpage message to a chat or to Moments. Weibo posts the title and link as text.
 * Cancel reports type 0 to the listener. The window is returned unshown; the caller shows and
 * dismisses it.
 */
package com.ev123.share;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.controller.Log;
import com.dlszywz1875944.R;
import com.ev123.activity.EV123Activity;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class ShareUtils {

    /**
     * 分享弹窗: 微信好友、微信朋友圈、新浪微博、取消
     */
    public static PopupWindow showShareDialog(final Activity activity, final ShareEntity entity,
                                              final ShareDialogClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.share, null);
        // The last argument makes the window focusable, so it takes touches and the back key.
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.findViewById(R.id.share_wx_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWX(activity, entity, SendMessageToWX.Req.WXSceneSession);
            }
        });
        view.findViewById(R.id.share_wx_moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWX(activity, entity, SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        view.findViewById(R.id.share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WbShareHandler handler = new WbShareHandler(activity);
                // The handler is stored on the host when it is EV123Activity; other hosts only get
                // the share call.
                if (activity instanceof EV123Activity) {
                    ((EV123Activity) activity).setWbShareHandler(handler);
                }
                // For example, title A and url B give the text "A B".
                handler.shareMessage(entity.title + " " + entity.url);
            }
        });
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.otherAction(0);
            }
        });
        return window;
    }

    private static void shareToWX(Activity activity, ShareEntity entity, int scene) {
        try {
            IWXAPI api = ShareSDK.getInstance(activity).getWXApi();
            // With WeChat not installed the request has nowhere to go, so the user is told
            // instead.
            if (!api.isWXAppInstalled()) {
                Toast.makeText(activity, "请先安装微信", Toast.LENGTH_LONG).show();
                return;
            }
            WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(entity.url));
            message.title = entity.title;
            message.description = entity.content;
            // The thumbnail is optional; the message is sent with or without it.
            if (entity.thumb != null) {
                message.setThumbImage(entity.thumb);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as a string, gives requests made at different
            // moments distinct transaction ids.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            req.scene = scene;
            api.sendReq(req);
        } catch (Throwable e) {
            Log.e(e);
        }
    }
}
