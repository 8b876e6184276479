/*
 * Hosts the main WebView and connects its pages to native features: URL routing, payments, social
 * login and sharing, camera upload, file and image downloads, location and pull-to-refresh.
 * setContent wires up views, handlers and broadcast receivers, then loads either the URL passed in
 * the launch extras or the configured home URL. Every navigation goes through loadurl, which hands
 * special schemes and the payment gateway to other apps or SDKs and loads everything else in the
 * WebView. Page JavaScript reaches native code through WebAppInterface under the name "android".
 * Results from the camera, scanner, SDKs and broadcasts return through onActivityResult, the
 * handlers and the receivers, and usually end in a new wv.loadUrl. Shared fields such as SubUrl,
 * pageUrl, the static handler and the share counters link these paths.
 */
package com.ev123.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.base.FullScreenActivity;
import com.callback.RCallback;
import com.controller.Log;
import com.controller.StringHandler;
import com.controller.ToastHelper;
import com.dlszywz1875944.R;
import com.dlszywz1875944.wxapi.WXPayEntryActivity;
import com.ev123.bean.ShareImageBean;
import com.ev123.broadcast.BaseReceiver;
import com.ev123.broadcast.GetLocationReceiver;
import com.ev123.broadcast.GetMessageReceiver;
import com.ev123.broadcast.VersionCheckReceiver;
import com.ev123.customview.LoadingDialog;
import com.ev123.map.Location;
import com.ev123.service.OnPermissionsListener;
import com.ev123.service.PermissionHelper;
import com.ev123.share.RQQInfo;
import com.ev123.share.ShareDialogClickListener;
import com.ev123.share.ShareEntity;
import com.ev123.share.ShareSDK;
import com.ev123.share.ShareUtils;
import com.ev123.util.BaseSP;
import com.ev123.util.FileUtil;
import com.ev123.util.FileUtils;
import com.ev123.util.NetworkUtil;
import com.ev123.util.PayResult;
import com.ev123.util.SharePreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.MD5;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.wrapper.SimpleWebChromeClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.WifiUtil;

/**
 * 主页面
 */

public class EV123Activity extends FullScreenActivity implements OnRefreshLoadMoreListener, OnPermissionsListener, WbShareCallback {
    /**
     * Self-reference for inner classes and lambdas that need the activity as a Context. Inside
     * WebAppInterface, a field with the same name hides this one.
     */
    private final EV123Activity mContext = this;
    /**
     * When true, the back key closes the activity instead of stepping back through WebView
     * history. It is set for notification launches and by the page's exit() bridge call.
     */
    boolean quitOnBack = false;
    WebView wv;
    private RelativeLayout rl;
    private RelativeLayout rlTitle;
    private RelativeLayout rlBack;
    private TextView tvTitle;
    private ProgressBar pb;
    /**
     * Holds the URL taken from the launch extras. showInternet's retry button falls back to it
     * when the WebView reports no current URL.
     */
    String url = "";
    String SubUrl;
    /**
     * Holds the URL last reported by onPageStarted on the main thread. It is volatile because
     * getLocalInfo reads it from the JavaScript bridge thread, and volatile makes the latest write
     * visible there.
     */
    volatile String pageUrl;
    /**
     * Directory on external storage where afterOpenCamera writes compress.jpg before handing it
     * off for upload.
     */
    String compressPath = Environment.getExternalStorageDirectory() + File.separator + "ev123/temp";
    /**
     * Fixed path the camera writes the photo to. verifyFile deletes any earlier copy before each
     * capture, so only one photo is kept at a time.
     */
    String imagePaths = Environment.getExternalStorageDirectory() + File.separator + "ev123/temp/new.jpg";
    /**
     * Request code for the camera intent. onActivityResult uses it to recognise the photo result.
     */
    private final static int REQ_CAMERA = 2;
    private final static int REQ_CHOOSE = 3;
    /**
     * URL-encoded address of the page that called wxLogin. Both the WeChat and the QQ login flows
     * append it as the preurl parameter when they load the login result page.
     */
    String wxLoginFromURL = "";
    /**
     * Value of notify_url from the last wxPay call, or empty if that call had none.
     * WXResultReceiver loads it when the pay-success broadcast arrives.
     */
    String wxPayFromURL = "";
    private ValueCallback<Uri> mUploadMessage;
    public final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Static, so every instance of this activity shares it. The first back press sets it, and a
     * timer clears it again after one second.
     */
    private static Boolean isExit = false;
    private SmartRefreshLayout srl_container;
    private FrameLayout mask_container;
    /**
     * When true, network images are blocked from page start until page finish, so the page text
     * renders before the pictures download.
     */
    private boolean isLazyLoad;
    /**
     * Permission request that is still pending (FLAG_QRCODE or FLAG_CAMERA). onPermissionGranted
     * reads it to decide which screen to open.
     */
    private int mRequestCode;
    /**
     * Scope string passed to both QQ login calls.
     */
    private final String QQ_SCOPE = "all";
    private WbShareHandler mWbShareHandler;
    private SsoHandler mSsoHandler;
    private OWebChromeClient mOWebChromeClient;

    /**
     * Stops the location client if one was started, and logs any failure. It runs before a new
     * client starts, when the page asks to stop, and in onDestroy.
     */
    private void stopLocationClient() {
        try {
            if (mLocation != null) {
                mLocation.stopLocationClient();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole screen. Order matters: receivers and handlers are set up first, init binds
     * the WebView, and only then is the first URL loaded.
     */
    @Override
    protected void setContent() {
        super.setContent();

        setContentView(R.layout.web);

        // Appends the second segment of the package name to the download folder, which was set to
        // the SD card root plus "/" when the field was initialised. For example, package
        // "com.abc.app" gives "<sd>/abc".
        path += getPackageName().split("\\.")[1];
        // Registers every receiver in the receivers array with its own filter. onDestroy
        // unregisters the same array.
        bSP = new BaseSP(ctrler);
        for (BaseReceiver receiver : receivers) {
            registerReceiver(receiver, receiver.getIntentFilter());
        }

        // Sends the version-check action only after the receivers above are registered, so a
        // matching receiver among them is already listening.
        sendBroadcast(new Intent("com.ev123.broadcast.VersionCheckReceiver"));

        // Handler for messages from the controller. Only JSONObject payloads are handled, and the
        // type is checked by simple class name.
        ctrler.handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.obj != null) {
                    if (msg.obj.getClass().getSimpleName().equals("JSONObject")) {
                        JSONObject jo = (JSONObject) msg.obj;

                        try {
                            String name = jo.getString("name");
                            if (name.equals("upfile")) {
                                String result = jo.getString("result");
                                // A result such as {"res":1,"url":"U"} loads U in the WebView. An
                                // empty object, or any res other than 1, is ignored. Any JSON
                                // error is caught and printed.
                                if (new JSONObject(result).length() > 0 && new JSONObject(result).getInt("res") == 1) {
                                    String url = new JSONObject(result).getString("url");
                                    wv.loadUrl(url);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        // Main-thread handler keyed on msg.what: 0 means a page load progress update, 1 hides the
        // progress bar, 2 means one image of a share batch has downloaded, and 291 means a single
        // image fetched by Task is ready. It is stored in a static field, so it always points to
        // the most recently created activity's handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        int progress = msg.arg1;
                        // At 100% the bar is not updated; message 1 is posted instead, which hides
                        // it.
                        if (progress == 100) {
                            handler.sendEmptyMessage(1);
                        } else {
                            pb.setVisibility(View.VISIBLE);
                            pb.setProgress(progress);
                        }
                        break;
                    case 1: // 进度条不显示
                        pb.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        // Counts finished downloads in the current shareImgList batch and updates
                        // the loading dialog text, for example "处理中2/3".
                        hasDownLoadNums++;
                        mLoading.setTips("处理中" + hasDownLoadNums + "/" + imgList.getImgurls().size());
                        // arg1 carries the batch size. With 3 URLs, the third success makes the
                        // count equal 3, which closes the dialog, clears isProcessing and opens
                        // the share screen.
                        if (hasDownLoadNums == msg.arg1) {
                            mLoading.dismiss();
                            isProcessing = false;
                            Intent shareIntent = new Intent();
                            // Sends all downloaded file URIs to one fixed activity of the WeChat
                            // package, wrapped in a chooser, with the batch description in the
                            // "Kdescription" extra.
                            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                            shareIntent.setComponent(comp);
                            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.setType("image/*");
                            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                            shareIntent.putExtra("Kdescription", imgList.getDesc());
                            startActivity(Intent.createChooser(shareIntent, ""));
                        }
                        break;
                    case 291:
                        // bitmap is the field Task filled in the background. It is null when the
                        // download or decode failed, and the toast reports which case happened.
                        if (bitmap != null) {
                            saveImage(bitmap, Environment.getExternalStorageDirectory().getPath() + "/downimg");
                        }
                        Toast.makeText(mContext, bitmap != null ? "图片已保存在相册中" : "图片下载失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // init has to run before any loadurl call, because it assigns wv and installs the WebView
        // clients.
        init();
        Bundle b = getIntent().getExtras();
        // A non-empty "imgurl" extra means the activity was opened from a notification. That
        // notification (id 1) is cancelled, and the back key is set to quit instead of navigating
        // back.
        if (b.getString("imgurl").length() > 0) {
            url = b.getString("imgurl");
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // 通过传递ID值，取消对应的通知
            manager.cancel(1);
            quitOnBack = true;
            loadurl(wv, url);
        } else {
            loadurl(wv, ctrler.getSystemProperty("URL"));
        }
        // A missing isLazyLoad property counts as "1", so lazy image loading is on by default. It
        // is read after the first load is requested, but the page callbacks that use it arrive
        // later on the main thread, after this method returns.
        isLazyLoad = "1".equals(ctrler.configProperties.getProperty("isLazyLoad", "1"));
    }

    /**
     * Created in setContent from the shared controller.
     */
    BaseSP bSP;

    /**
     * Works together with OWebChromeClient, which forces landscape for full-screen video and
     * portrait afterwards. Landscape hides the status bar, and portrait brings it back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    /**
     * The page does not actually load more content. The load-more indicator is just closed after 2
     * seconds so it does not stay open.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        try {
            if (srl_container != null) {
                // postDelayed runs the callback on the main thread, where the refresh layout can
                // be updated.
                srl_container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishRefreshHandler();
                    }
                }, 2000);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Pull-to-refresh reloads the current page. onPageFinished then calls finishRefreshHandler to
     * close the indicator.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        try {
            if (wv != null) {
                wv.reload();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views, sets up the refresh and network listeners, configures WebView settings and
     * clients, and adds the JavaScript bridge.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public void init() {

        rl = findViewById(R.id.rl_root);
        rlTitle = findViewById(R.id.web_top);
        rlBack = findViewById(R.id.head_back_rl);
        tvTitle = findViewById(R.id.head_title);
        pb = findViewById(R.id.pb);
        wv = findViewById(R.id.webView);
        mask_container = findViewById(R.id.mask_container);
        srl_container = findViewById(R.id.srl_container);

        // The mask covers the WebView after a load error. Tapping it retries by reloading the
        // page.
        mask_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(srl_container);
            }
        });

        // Enables only the refresh modes named by the "refresh" property. Without that property,
        // the layout keeps its own defaults.
        configRefreshEnable();

        srl_container.setOnRefreshListener(EV123Activity.this);
        srl_container.setOnLoadMoreListener(EV123Activity.this);

        SubUrl = ctrler.getSystemProperty("URL");
        try {
            Uri uri = Uri.parse(String.valueOf(SubUrl));
            SubUrl = StringHandler.format("%s://%s", uri.getScheme(), uri.getAuthority());
        } catch (Throwable e) {
            Log.e(e);
        }
        Log.e(String.format("Url -> %s", SubUrl));
        //该站点弹出输入法时平移页面
        if (SubUrl.contains("www.client-site.example")) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        /*
         * 注册网络监听
         */
        networkChangedReceiver = new NetworkChangedReceiver();
        // Listens for connectivity changes. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangedReceiver, filter);

        // Allows mixed content and, on newer releases, turns off the WebView cache.
        setMixedContentMode(wv);

        // JavaScript must be on for the "android" bridge added at the end of init to be reachable.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
        wv.getSettings().setDomStorageEnabled(true);
        // Stores WebView database data in an app-private directory named "database".
        String dir = wv.getContext().getDir("database", Context.MODE_PRIVATE).getPath();//设置数据库路径
        wv.getSettings().setDatabasePath(dir);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Kept in a field so onActivityResult can forward results to the chrome client.
        wv.setWebChromeClient(mOWebChromeClient = new OWebChromeClient(mContext));
        wv.setWebViewClient(new WebViewClient() {

            // Becomes true when a page starts and false when onReceivedError fires. onPageFinished
            // hides the error mask only while it is still true.
            private boolean mSuccessful;

            @Override
            public void onReceivedSslError(
                    WebView webView,
                    SslErrorHandler handler, SslError error) {
                // Cancelling stops any load that hits a certificate error, so such a page never
                // displays.
                if (handler != null) {
                    try {
                        handler.cancel();
                    } catch (Throwable e) {
                        Log.e(e);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the page that is starting. getLocalInfo uses it to decide whether this
                // page is on-site.
                pageUrl = url;
                mSuccessful = true;
                // Blocks images while the page loads. onPageFinished unblocks them and turns
                // automatic image loading back on.
                if (isLazyLoad) {
                    wv.getSettings().setBlockNetworkImage(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The mask stays visible after a failed load, because onReceivedError cleared
                // mSuccessful before this callback ran.
                if (mSuccessful && mask_container != null) {
                    mask_container.setVisibility(View.GONE);
                }
                //finish刷新
                finishRefreshHandler();
                // Unblocking images here makes the WebView fetch the images it skipped while
                // loading.
                if (isLazyLoad) {
                    wv.getSettings().setBlockNetworkImage(false);
                    if (!wv.getSettings().getLoadsImagesAutomatically())
                        wv.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(String.format("Url -> %s", url));
                try {
                    // These three app schemes are opened in another app. If no app handles them,
                    // startActivity throws and the URL is silently dropped by returning true.
                    if (url.startsWith("tbopen://")
                            || url.startsWith("openapp.jdmobile://")
                            || url.startsWith("tmast://")
                            ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Throwable e) {
                    // Returning true stops the WebView from trying to load a scheme it cannot
                    // handle.
                    return true;
                }
                // Both branches pass the URL to loadurl. The title bar is shown only for URLs that
                // do not contain SubUrl, meaning off-site pages.
                if (!url.contains(SubUrl)) {
                    loadurl(view, url);
                    rlTitle.setVisibility(View.VISIBLE);
                } else {
                    loadurl(view, url);
                    rlTitle.setVisibility(View.GONE);
                }
                // Always returning true means the WebView never navigates by itself; every link
                // goes through loadurl's scheme dispatch and network check.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Records the failure so the onPageFinished that follows leaves the error mask
                // visible.
                mSuccessful = false;
                if (mask_container != null) {
                    mask_container.setVisibility(View.VISIBLE);
                }
                // Opens the network screen for result 999. On RESULT_OK, onActivityResult reloads
                // the page.
                startNetActivity();
            }
        });

        //注入js
        wv.addJavascriptInterface(new WebAppInterface(mContext), "android");
    }

    /**
     * Reads the "refresh" property as an int and enables the modes it selects. A non-numeric value
     * throws, and the exception is caught and printed.
     */
    private void configRefreshEnable() {
        try {
            if (srl_container != null) {
                String refresh = ctrler.getSystemProperty("refresh");
                if (refresh != null) {
                    configRefreshEnable(Integer.parseInt(refresh), true);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * refreshType 0 sets both pull-to-refresh and load-more, 1 sets only refresh, and 2 sets only
     * load-more. Other values change nothing. The flag is the first variadic argument.
     */
    private void configRefreshEnable(int refreshType, Boolean... isEnable) {
        try {
            if (srl_container != null) {
                // findStart returns the first argument, or null when no flag was passed.
                Boolean isFlag = findStart(isEnable);
                switch (refreshType) {
                    case 0:
                        srl_container.setEnableRefresh(isFlag);
                        srl_container.setEnableLoadMore(isFlag);
                        break;
                    case 1:
                        srl_container.setEnableRefresh(isFlag);
                        break;
                    case 2:
                        srl_container.setEnableLoadMore(isFlag);
                        break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first element of the varargs array, or null when the array is null or empty. For
     * example, findStart(true) returns true.
     */
    private <T> T findStart(T... objs) {
        try {
            return objs != null && objs.length > 0 ? objs[0] : null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Closes both the refresh and the load-more indicators, because either one may be running.
     */
    private void finishRefreshHandler() {
        try {
            if (srl_container != null) {
                srl_container.finishRefresh();
                srl_container.finishLoadMore();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析支付结果
     */
    private String getRequestUrl(HashMap<String, String> result) {
        //拼出要跳转的地址
        return result.get("return_url") + "?" +
                getKeyAValue("is_success", result.get("success")) + "&" +
                getKeyAValue("notify_id", result.get("notify_id")) + "&" +
                getKeyAValue("notify_time", result.get("notify_time")) + "&" +
                getKeyAValue("notify_type", result.get("notify_type")) + "&" +
                getKeyAValue("out_trade_no", result.get("out_trade_no")) + "&" +
                getKeyAValue("payment_type", result.get("payment_type")) + "&" +
                getKeyAValue("seller_id", result.get("seller_id")) + "&" +
                getKeyAValue("service", result.get("service")) + "&" +
                getKeyAValue("subject", result.get("subject")) + "&" +
                getKeyAValue("total_fee", result.get("total_fee")) + "&" +
                getKeyAValue("trade_no", result.get("trade_no")) + "&" +
                getKeyAValue("trade_status", result.get("trade_status")) + "&" +
                getKeyAValue("sign", result.get("sign")) + "&" +
                getKeyAValue("sign_type", result.get("sign_type")) + "&" +
                getKeyAValue("come_main", "app") + "&" +
                getKeyAValue("come_code", MD5.hexdigest(result.get("return_url") + result.get("total_fee")));
    }

    /**
     * Joins a key and value with "=" without encoding the value. A null value gives "key=null"
     * through string concatenation.
     */
    private String getKeyAValue(String key, String value) {
        return key + "=" + value;
    }

    /**
     * 加载网页
     */
    public void loadurl(final WebView view, String url) {
        Log.e(url);
        // Every load first checks connectivity with WifiUtil.HttpTest. Any result other than "ok"
        // shows the no-network dialog instead of loading.
        if (!WifiUtil.HttpTest(mContext).equals("ok")) {
            showInternet(view);
        } else {
            // Mail, map, phone and SMS links open in the matching system app. The WebView does not
            // load them, so message 1 hides the progress bar.
            if (url.startsWith("mailto:") || url.startsWith("geo:")
                    || url.startsWith("tel:")
                    || url.startsWith("sms:")
                    ) {
                // Hides the progress bar because this URL never reaches the WebView.
                handler.sendEmptyMessage(1);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            } else if (url.startsWith("ev123:qrcode")) {
                handler.sendEmptyMessage(1);
                requestPermissions(FLAG_QRCODE);
            } else if (url.startsWith("ev123:camera")) {
                handler.sendEmptyMessage(1);
                requestPermissions(FLAG_CAMERA);
            } else if (url.startsWith("baidumap://")) {
                Uri intentUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
                // resolveActivity returns null when no installed app handles the intent. Checking
                // first avoids the exception startActivity would throw.
                if (intent.resolveActivity(getPackageManager()) == null) {
                    Toast.makeText(this, "请安装百度地图APP", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(intent);
                }
            } else if (url.startsWith("mqqwpa://im/chat?")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("https://mapi.alipay.com/gateway")) {//支付宝支付
                Log.e(url);
                // Removing the gateway prefix leaves only the order query string, which is what
                // payV2 expects as its order info.
                final String orderInfo = url.replace("https://mapi.alipay.com/gateway.do?", "");   // 订单信息
                // payV2 blocks until the payment UI finishes, so it runs on a new thread. Its
                // result goes to mPayHandler, which runs on the main thread.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(mContext);
                        Map<String, String> result = alipay.payV2(orderInfo, true);

                        PayResult payResult = new PayResult(result);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = payResult;
                        mPayHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else if (url.startsWith("tbopen://")) {
                view.loadUrl(url.substring(9));
            } else {
                view.loadUrl(url);
            }
        }
    }

    /**
     * 处理支付宝的回调结果
     */
    @SuppressLint("HandlerLeak")
    private Handler mPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, because the handler was created while the activity was
            // being constructed. Each message carries the PayResult posted by the payment thread.
            PayResult payResult = (PayResult) msg.obj;
            Log.e(String.format("%s - %s - %s - %s", payResult.getMemo(), payResult.getResult(), payResult.getResultStatus(), payResult));
            String resultStatus = payResult.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                HashMap<String, String> result = new HashMap<String, String>();
                // Splits the result on '&', then splits each pair at its first '=' only. For
                // example, "a=1&b=x=y&c" gives a→1 and b→"x=y", and "c" is dropped because it has
                // no '='.
                String[] resultArr = payResult.getResult().split("&");
                for (String arrStr : resultArr) {
                    String[] arr = arrStr.split("=", 2);
                    // A pair without '=' gives a one-element array and is skipped.
                    if (arr.length >= 2) {
                        result.put(arr[0], arr[1]);//将解析的数据放入map集合中
                        Log.e(String.format("%s -> %s", arr[0], arr[1]));
                    }
                }
                // Builds return_url plus "?" and the listed result fields. is_success takes its
                // value from the "success" key, come_main is always "app", and come_code is the
                // MD5 hex of return_url joined with total_fee. Any missing key appears as "null".
                // The page at that URL then shows the outcome.
                String url = getRequestUrl(result);
                wv.loadUrl(url);
            } else {
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                if (TextUtils.equals(resultStatus, "4000")) {
                    // Status 4000, 6001, 6002 and 8000 each show a toast. Any other non-9000
                    // status does nothing visible.
                    Toast.makeText(mContext, "支付失败", Toast.LENGTH_LONG).show();
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    Toast.makeText(mContext, "取消", Toast.LENGTH_LONG).show();
                } else if (TextUtils.equals(resultStatus, "6002")) {
                    Toast.makeText(mContext, "网络错误", Toast.LENGTH_LONG).show();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(mContext, "处理中...", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Always asks for the full permission set, whichever feature triggered the request.
     */
    private void requestPermissions(int requestCode) {
        // Saved so onPermissionGranted, which has no request code of its own, knows which screen
        // to open.
        mRequestCode = requestCode;
        // PermissionHelper is given this activity as the listener. The system result reaches
        // onRequestPermissionsResult, which calls onPermissionGranted or onPermissionDenied.
        PermissionHelper.requestPermissions(
                mContext,
                getResources().getString(R.string.tips_permission),
                requestCode,
                this,
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.CALL_PHONE",
                "android.permission.CAMERA"
        );
    }

    /**
     * 调用原生相机
     */
    Uri cameraUri;

    private void openCamera1() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = null;
        File file = new File(imagePaths);// 准备好文件
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
        photoUri = Uri.fromFile(file);
        this.cameraUri = photoUri;
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(imageCaptureIntent, REQ_CAMERA);
    }

    /**
     * Photo file from the last openCamera call, already cleaned by verifyFile.
     */
    File file;

    /**
     * Starts the camera, writing to imagePaths. The result arrives in onActivityResult under
     * REQ_CAMERA.
     */
    private void openCamera() {
        String status = Environment.getExternalStorageState();
        // Without mounted external storage, there is nowhere to write imagePaths, so the user is
        // told to check storage and nothing opens.
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            Toast.makeText(mContext, "请先检查存储设置", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = null;
        file = new File(imagePaths);// 准备好文件
        // Deletes any earlier photo and makes sure the parent directory exists, so the camera
        // writes a fresh file.
        file = verifyFile(file);

        if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
            photoUri = Uri.fromFile(file);
            this.cameraUri = photoUri;
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(imageCaptureIntent, REQ_CAMERA);
        } else {
            // Inserting into MediaStore needs write access to external storage. Without it, the
            // user gets a toast and the camera does not open.
            boolean permisson = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED;
            if (permisson) {
                Toast.makeText(mContext, "请开启存储权限", Toast.LENGTH_SHORT).show();
                return;
            }
            // Creates a MediaStore image row whose DATA column points at imagePaths. The content
            // URI returned is the one the camera writes to.
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            // Saved in cameraUri and passed as EXTRA_OUTPUT, so the camera writes the photo into
            // this row.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            this.cameraUri = uri;
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(imageCaptureIntent, REQ_CAMERA);
        }
    }

    /**
     * Prepares a path for writing. An existing file is deleted. A missing file gets its parent
     * directories created, and a plain file sitting where the parent directory should be is
     * removed first. Returns the same File object, and any error is caught and printed.
     */
    private File verifyFile(File file) {
        try {
            if (file != null) {
                // For a missing file, only the parent directory is prepared; the file itself is
                // created later by whoever writes to it.
                if (!file.exists()) {
                    File parent = file.getParentFile();
                    try {
                        // mkdirs cannot create a directory where a file of the same name exists,
                        // so that file is removed first.
                        if (parent.exists() && parent.isFile()) {
                            //文件
                            parent.delete();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                } else {
                    // Deleting an existing photo keeps the camera or the PNG write from mixing
                    // with an earlier capture.
                    file.delete();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Shown by loadurl when the connectivity test fails. The "确定" button just closes the dialog,
     * and "重试" reloads.
     */
    public void showInternet(final WebView view) {
        AlertDialog.Builder internetDialog = new AlertDialog.Builder(mContext);
        internetDialog.setTitle("提示").setMessage("没有检测到网络连接!");
        internetDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton("重试",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Retry reloads the page the WebView was on. If it has none yet, it falls
                        // back to the activity's starting url.
                        String url = view.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            loadurl(view, url);
                        } else {
                            loadurl(view, EV123Activity.this.url);
                        }
                    }
                }).show();
    }

    /**
     * Handles the back key only when the WebView has history to go back to. Otherwise the default
     * handling reaches onBackPressed, which uses the double-press exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page checks below come before history navigation, so home and login pages close the
        // activity even though they have history.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            Log.e(wv.getUrl());
            String mCurrentUrl = wv.getUrl();
            String mHOMEURL = ctrler.getSystemProperty("URL");
            // Exact matches of the home URL plus these fragment paths count as the app's root
            // pages, and back closes the activity there.
            if (mCurrentUrl.equals(mHOMEURL + "/mx/#!/c=home&a=index")) {
                quit();
                return true;
            } else if (mCurrentUrl.equals(mHOMEURL + "/mx/#!/c=login&a=index")) {
                quit();
                return true;
            } else if (mCurrentUrl.equals(mHOMEURL + "/mx/")) {
                quit();
                return true;
            } else if (mCurrentUrl.contains("sc_user_center.php")) {
                exitBy2Click();
                return true;
            } else if (mCurrentUrl.equals("https://www.vendor-site.example/mx/login.xt")) {
                quit();
                return true;
            } else if (mCurrentUrl.equals("http://www.vendor-site.example/mx/#!/c=login&a=index&logout=1")) {
                quit();
                return true;
            } else if (mCurrentUrl.contains("dom/sc_user_center.php")) {
                return super.onKeyDown(keyCode, event);
            } else if (quitOnBack) {
                quit();
                return true;
            } else {
                // Going back hides the title bar, because the previous page is treated as on-site.
                // If goBack throws, the activity is finished.
                if (wv.canGoBack()) {
                    try {
                        wv.goBack();
                        rlTitle.setVisibility(View.GONE);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    quit();
                }
                return true;
            }
        }
        // Reached when the WebView has no history or the key is not back.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Destroys the WebView before finishing so its page stops running.
     */
    private void quit() {
        if (wv != null) wv.destroy();
        finish();
    }

    /**
     * Returns this so calls can be chained. The handler is used by onNewIntent to deliver Weibo
     * share results.
     */
    public EV123Activity setWbShareHandler(WbShareHandler mWbShareHandler) {
        this.mWbShareHandler = mWbShareHandler;
        return this;
    }

    /**
     * The Weibo SDK returns share results as a new intent. Forwarding it to the handler ends in
     * onWbShareSuccess, onWbShareCancel or onWbShareFail.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Stays null until setWbShareHandler is called, and in that case share results are
            // ignored.
            if (mWbShareHandler != null) {
                mWbShareHandler.doResultIntent(intent, this);
            }
        } catch (Throwable e) {
            Log.e(e);
        }
    }

    /**
     * Returns this so calls can be chained. onActivityResult passes every result to this handler
     * so the Weibo authorisation can finish.
     */
    public EV123Activity setSsoHandler(SsoHandler mSsoHandler) {
        this.mSsoHandler = mSsoHandler;
        return this;
    }

    /**
     * Several flows share this method, so each SDK gets first look in its own try block. A failure
     * in one does not stop the others or the request-code cases below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11101 is the request code whose results are passed to the Tencent SDK. The SDK then
        // calls mIUiListener.
        if (requestCode == 11101) {
            try {
                Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
            } catch (Throwable e) {
                Log.e(e);
            }
        }

        try {
            // Every result is offered to the Weibo SSO handler, whatever its request code.
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            Log.e(e);
        }

        try {
            // Forwarded only when the chrome client implements RCallback, so it can handle results
            // for requests it started itself.
            if (mOWebChromeClient instanceof RCallback) {
                mOWebChromeClient.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            Log.e(e);
        }

        // 999 is the NetActivity request. A RESULT_OK return reloads the page that failed.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            wv.reload();
        }

        // Answers a pending upload callback once and then clears it. A cancelled or empty result
        // delivers null, so the page is told no file was chosen.
        if (requestCode == FILE_SELECTED) {
            if (null == mUploadMessage)
                return;
            // Any result code other than RESULT_OK, or a missing intent, counts as no selection.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == 104) {
            // 104 is the QR scanner request started from onPermissionGranted. The scanned text is
            // in the SCAN_RESULT extra.
            if (data != null) {
                String result = data.getStringExtra("SCAN_RESULT");
                if (wv != null) {
                    // Only codes that start with one of three fixed prefixes are loaded. Anything
                    // else shows "二维码无效".
                    if (result.startsWith("http://portal-one.example") || result.startsWith("http://portal-two.example") || result.startsWith("http://portal-three.example")) {
                        Toast.makeText(mContext, "正在加载信息", Toast.LENGTH_LONG).show();
                        wv.loadUrl(result);
                    } else {
                        Toast.makeText(mContext, "二维码无效", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (requestCode == REQ_CAMERA) { //拍照回调。
            // Camera result. Some camera apps return a thumbnail Bitmap in the "data" extra, while
            // others write to EXTRA_OUTPUT and return no data.
            Log.e("onActivityResult拍照结束返回");
            FileOutputStream fos = null;
            try{
                // A missing intent is replaced with an empty Bundle, so the branch below checks
                // only resultCode.
                Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
                if (extras != null) {
                    // The extra is read as Object and type-checked, because it may be absent or
                    // not a Bitmap.
                    Object bitmapObj = extras.get("data");
                    // Thumbnail case: the bitmap overwrites imagePaths as a PNG before compression
                    // and upload.
                    if (bitmapObj instanceof Bitmap) {
                        try {
                            Bitmap bitmap = (Bitmap) bitmapObj;
                            // verifyFile deletes the file the camera may have written, so the
                            // thumbnail replaces it.
                            final File file = verifyFile(new File(imagePaths));
                            fos = new FileOutputStream(file);
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            // Runs only after the PNG is flushed, because afterOpenCamera reads
                            // imagePaths.
                            afterOpenCamera();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                fos.close();
                            }
                        }
                    } else if (resultCode == RESULT_OK) { // 给了 EXTRA_OUTPUT 的相机把照片写入 imagePaths，不返回 data
                        // A camera that honoured EXTRA_OUTPUT has already written imagePaths, so
                        // only compression and upload remain. A cancelled capture reaches neither
                        // branch.
                        afterOpenCamera();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback from mWbShareHandler.doResultIntent in onNewIntent.
     */
    @Override
    public void onWbShareSuccess() {
        Toast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(mContext, "取消分享", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(mContext, "分享失败", Toast.LENGTH_LONG).show();
    }

    /**
     * 打开相机成功，相片压缩、并上传。
     */
    private void afterOpenCamera() {
        Log.e("afterOpenCamera");
        // The compress directory and target file are created if missing before
        // FileUtils.compressFile writes into them.
        if (!FileUtil.isExistDir(compressPath)) {
            FileUtil.createDirs(compressPath);
        }
        String compressFileName = compressPath + "/compress.jpg";
        if (!FileUtil.isExistFile(compressFileName)) {
            FileUtil.createFile(compressFileName);
        }
        // Compresses the photo at imagePaths into compress.jpg and returns the result file.
        File file = FileUtils.compressFile(imagePaths, compressFileName);
        file.mkdirs();
        // Hands the compressed path to the controller's upload action. The controller reports back
        // through ctrler.handler.
        ctrler.doAction("action.doUpFile", compressFileName);
    }

    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The default back action always uses the double-press exit. onKeyDown reaches this only when
     * it passes the key to super.
     */
    @Override
    public void onBackPressed() {
        exitBy2Click(); //调用双击退出函数
    }

    /**
     * The first press arms the static flag and shows a hint. A second press within one second
     * quits the activity and ends the process.
     */
    private void exitBy2Click() {
        if (!isExit) {
            // The flag is static, so a press in any instance counts.
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // A Timer thread clears the flag after 1000 ms. For example, two presses 600 ms apart
            // exit, but presses 1.2 s apart only show the hint twice.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 1000); // 1秒后重置退出状态

        } else {
            // quit destroys the WebView and finishes. System.exit then ends the whole process, not
            // just this activity.
            quit();
            System.exit(0);
        }
    }


    /**
     * Sets the keyboard mode before super.onCreate, which is where the window content is created,
     * and then registers the WeChat result receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // By default the layout resizes when the keyboard opens, and the keyboard starts
            // hidden. init overrides this to panning for one host.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        // Registered for the WeChat login and pay-success actions. onDestroy unregisters it.
        wxResultReceiver = new WXResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WXLOGIN);
        filter.addAction(EV123Activity.WXPAY_SUCCESS);
        registerReceiver(wxResultReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationClient();
        try {
            unregisterReceiver(wxResultReceiver);
            unregisterReceiver(networkChangedReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Cancels OkGo requests tagged with this activity, such as fileDownload's, so their
        // callbacks do not touch a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        try {
            // Each receiver is unregistered in its own try, so one that fails does not stop the
            // rest.
            for (BaseReceiver receiver : receivers) {
                try {
                    unregisterReceiver(receiver);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the string under key, or "" when the key is missing or its value cannot be read as a
     * string. The error is printed, not thrown.
     */
    private String getJsonStr(JSONObject object, String key) {
        String result = "";
        try {
            try {
                result = object.getString(key);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return result;
    }

    private ProgressDialog dialog;

    /**
     * Creates a new progress dialog for each download and stores it in the shared field that the
     * download callbacks use.
     */
    private void showDialog() {
        dialog = new ProgressDialog(this);
        dialog.setTitle("文件下载");
        dialog.setMessage("正在下载中,请稍后...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A maximum of 1000 lets the bar move in tenths of a percent, matching downloadProgress's
        // fraction × 1000.
        dialog.setMax(1000);
        dialog.setProgress(0);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Download folder with the SD card root removed, used for display. It keeps its previous value
     * when the folder is not under that root.
     */
    String savePaths;

    /**
     * 文件下载
     */
    public void fileDownload(String fileUrl) {
        // Picture URLs go to the camera folder and everything else to path. For example, savePath
        // "<sd>/DCIM/Camera" gives savePaths "/DCIM/Camera".
        String savePath = getSavePath(fileUrl);
        // Only paths under the SD card root are shortened. Otherwise savePaths is left as it was.
        if (savePath.contains(FileUtils.getInnerSDCardPath())) {
            savePaths = savePath.replace(FileUtils.getInnerSDCardPath(), "");
        }
        Log.e(String.format("Origin -> %s", savePath));
        Log.e(String.format("Save -> %s", savePaths));
        // Creates the target folder before the download starts writing into it.
        FileUtils.setMkdir(savePath);
        // Saves the file under savePath with the file name taken from the URL. Tagging with the
        // activity lets onDestroy cancel the download.
        OkGo.<File>get(fileUrl).tag(this).execute(new FileCallback(savePath, FileUtils.getFileNameFromUrl(fileUrl)) {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                showDialog();
            }

            // Builds the completion message and, as a side effect, asks the gallery to scan the
            // file. The path part of the message is coloured red.
            public CharSequence buildMessage(Response<File> response, String savePaths) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                try {
                    String savePath = savePaths;
                    try {
                        if (response != null) {
                            // Uses the absolute path of the file that was actually written, which
                            // includes its name.
                            String sPath = response.body().getAbsolutePath();
                            refreshGallery(sPath);
                            // Trims the path to start at the shortened folder. For example,
                            // "<sd>/DCIM/Camera/a.jpg" with savePaths "/DCIM/Camera" gives
                            // "/DCIM/Camera/a.jpg".
                            savePath = sPath.substring(sPath.indexOf(savePaths));
                        }
                    } catch (Throwable e) {
                        Log.e(e);
                    }
                    String message = String.format("%s\n%s", "文件下载完成,文件保存在", savePath);
                    // The red span runs from where the path starts in the message to the end of
                    // the message.
                    int start = message.indexOf(savePath), end = message.length();
                    builder.append(message).
                            setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Throwable e) {
                    builder.append(savePaths);
                    Log.e(e);
                }
                return builder;
            }

            @Override
            public void onSuccess(final Response<File> response) {
                // Closes the progress dialog before showing the result.
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage(buildMessage(response, savePaths))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }

            @Override
            public void onError(Response<File> response) {
                // On failure, the dialog is closed and only a toast is shown; nothing is retried.
                dialog.dismiss();
                Toast.makeText(mContext, "下载出错,请重试!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void downloadProgress(Progress progress) {
                // Updates only while the dialog is visible. The user may have cancelled it, since
                // it is cancelable.
                if (dialog.isShowing()) {
                    // Converts the fraction to the 0–1000 scale. For example, 0.4567 becomes 456.
                    dialog.setProgress((int) (progress.fraction * 1000));
                }
            }

        });

    }

    /**
     * Folder for non-picture downloads. setContent appends a segment of the package name to it.
     */
    private String path = FileUtils.getInnerSDCardPath() + "/";
    /**
     * Folder for picture downloads, so the gallery can find them.
     */
    private String pathImage = FileUtils.getInnerSDCardPath() + "/DCIM/Camera";

    /**
     * Decides by URL suffix, case-sensitively. For example, "a.png" goes to the camera folder,
     * while "a.PNG" or "a.png?x=1" goes to the general folder.
     */
    private String getSavePath(String fileUrl) {
        boolean isPic = fileUrl.endsWith(".jpg") || fileUrl.endsWith(".jpeg") || fileUrl.endsWith(".gif") || fileUrl.endsWith(".png");
        return isPic ? pathImage : path;
    }

    /**
     * Sets the back-arrow listener again on every resume. It goes back only when the WebView has
     * history; otherwise a tap does nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        rlBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going back hides the title bar, which matches the on-site case in
                // shouldOverrideUrlLoading.
                if (wv.canGoBack()) {
                    try {
                        wv.goBack();
                        rlTitle.setVisibility(View.GONE);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            }
        });
    }

    public static int getCharacterPosition(String string) {
        // 这里是获取"/"符号的位置
        Matcher slashMatcher = Pattern.compile("/").matcher(string);
        int mIdx = 0;
        // Stops at the third match, so the matcher's current match is the third slash.
        while (slashMatcher.find()) {
            mIdx++;
            // 当"/"符号第三次出现的位置
            if (mIdx == 3) {
                break;
            }
        }
        // start() gives the index of the last successful match.
        return slashMatcher.start();
    }


    /**
     * Downloads and decodes an image over a blocking connection, so it must run off the main
     * thread. Task calls it from doInBackground. Returns null on any error.
     */
    public Bitmap getImageBitmap(String imageurl) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {

            URL url = new URL(imageurl);
            connection = (HttpURLConnection) url.openConnection();
            // Connect timeout of 6000 ms; the read time is not limited here.
            connection.setConnectTimeout(6000); //超时设置
            connection.setDoInput(true);
            connection.setUseCaches(false); //设置不使用缓存
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and that null is passed on to
            // the caller.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a timestamp-named file under "downimg" on external storage, then asks
     * the media scanner to index it so it appears in the gallery.
     */
    public void saveImage(Bitmap bitmap, String path) {

        cache = new File(Environment.getExternalStorageDirectory(), "downimg");
        if (!cache.exists())
            cache.mkdirs();

        // A name based on the current time in milliseconds gives each saved image its own file.
        File file = new File(cache, System.currentTimeMillis() + ".png");

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The scan broadcast is sent even if writing failed.
        Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        intentBc.setData(Uri.fromFile(file));
        sendBroadcast(intentBc);

    }

    /**
     * The "downimg" directory last used by saveImage.
     */
    File cache;

    /**
     * 文件后缀在媒体格式列表中时通知相册扫描该文件
     */
    private String refreshGallery(String filePath) {
        // Asks for a media scan when the lower-cased path contains "." followed by any extension
        // in mRules. Returns the path unchanged.
        try {
            if (!TextUtils.isEmpty(filePath)) {
                for (String rule : mRules) {
                    // Matching is a substring test. For example, "/x/Clip.MP4" lowers to
                    // "/x/clip.mp4", which contains ".mp4", so one scan broadcast is sent, and the
                    // loop stops at the first match.
                    if (filePath.toLowerCase().contains(String.format(".%s", rule))) {
                        MainApplication.getInstance().sendBroadcast(
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(e);
        }
        return filePath;
    }

    /**
     * Fetches one image for the page's onImgDown call. The download runs in the background, and a
     * main-thread message then saves the image.
     */
    class Task extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Stores the result in the activity's bitmap field, where handler case 291 reads it.
            bitmap = getImageBitmap(params[0]);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread. Message 291 tells the handler to save the
            // bitmap and show the result toast.
            Message msg = new Message();
            msg.what = 291;
            handler.sendMessage(msg);
        }
    }

    /**
     * Last image fetched by Task. It is null when that fetch failed.
     */
    Bitmap bitmap;
    /**
     * Static, so it always refers to the handler from the most recent setContent call. The chrome
     * client, Task and share downloads all post to it.
     */
    static Handler handler;

    /**
     * Completes WeChat login and pay flows that the SDK reports back by broadcast.
     */
    private class WXResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Login: the auth code is exchanged for an access token, the token fetches the user
            // profile, and the profile is passed to the site's sendURL.
            if (WXLOGIN.equals(intent.getAction())) {
                String code = intent.getStringExtra("code");
                // The token request uses the APPID and SECRET properties from the controller and
                // the code from the broadcast.
                OkGo.<String>get("https://api.weixin.qq.com/sns/oauth2/access_token?")
                        .tag(this)
                        .params("appid", Ctrler.getInstance(context).getSystemProperty("APPID"))
                        .params("secret", Ctrler.getInstance(context).getSystemProperty("SECRET"))
                        .params("code", code)
                        .params("grant_type", "authorization_code")
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    // A reply without access_token or openid throws, and the
                                    // exception is caught and printed, so the login stops at this
                                    // step.
                                    final JSONObject jo = new JSONObject(response.body());
                                    final String token = jo.getString("access_token");

                                    // Requests the profile with the new token and openid, in
                                    // Chinese.
                                    OkGo.<String>get("https://api.weixin.qq.com/sns/userinfo?")
                                            .tag(this)
                                            .params("access_token", jo.getString("access_token"))
                                            .params("openid", jo.getString("openid"))
                                            .params("lang", "zh_CN")
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    try {
                                                        JSONObject jo = new JSONObject(response.body());

                                                        // Every parameter starts with '&', so the sendURL
                                                        // property is expected to already contain its query
                                                        // start. Text fields are URI-encoded, and preurl
                                                        // carries the already-encoded calling page.
                                                        String url = Ctrler.getInstance(EV123Activity.this.mContext).getSystemProperty("sendURL") +
                                                                getHttpParam("openid", getJsonStr(jo, "openid")) +
                                                                getHttpParam("nickname", Uri.encode(getJsonStr(jo, "nickname"))
                                                                        + getHttpParam("token", token)
                                                                        + getHttpParam("icon", getJsonStr(jo, "headimgurl"))
                                                                        + getHttpParam("preurl", wxLoginFromURL)) +
                                                                getHttpParam("sex", getJsonStr(jo, "sex")) +
                                                                getHttpParam("city", Uri.encode(getJsonStr(jo, "city"))) +
                                                                getHttpParam("unionid", getJsonStr(jo, "unionid")) +
                                                                getHttpParam("province", Uri.encode(getJsonStr(jo, "province"))) +
                                                                getHttpParam("country", Uri.encode(getJsonStr(jo, "country")));
                                                        wv.loadUrl(url);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } else if (WXPAY_SUCCESS.equals(intent.getAction())) {
                // Pay success loads the notify_url saved by wxPay, which may be empty.
                wv.loadUrl(wxPayFromURL);
            }
        }

        /**
         * Returns "&key=value" with the value unencoded. Callers encode the fields that need it.
         */
        private String getHttpParam(String key, String value) {
            return "&" + key + "=" + value;
        }

    }

    private WXResultReceiver wxResultReceiver;
    /**
     * Broadcast action for a finished WeChat login, carrying the auth code in the "code" extra.
     */
    private final static String WXLOGIN = "com.ev123.wxLogin";
    private final static String WXPAY_SUCCESS = "wx_pay_success";
    /**
     * Value of msg.what for Alipay results posted to mPayHandler.
     */
    public final static int SDK_PAY_FLAG = 1;
    /**
     * Stored in mRequestCode so onPermissionGranted opens the scanner (FLAG_QRCODE) or the camera
     * (FLAG_CAMERA).
     */
    public static final int FLAG_QRCODE = 8;
    public static final int FLAG_CAMERA = 9;
    /**
     * Request code for file selection, answered through mUploadMessage.
     */
    static final int FILE_SELECTED = 4;

    /**
     * File extensions that refreshGallery treats as media. It starts with common image and video
     * formats, and the page can add more through addMediaFormat.
     */
    private final Set<String> mRules = new HashSet<String>() {
        {
            addAll(Arrays.asList(new String[]{"bmp", "jpg", "jpeg", "pcx", "png", "gif", "tiff", "avi", "flv", "mov", "rm", "rmvb", "3gp", "mp4"}));
        }
    };

    /**
     * Current location client. It is replaced on each getMapPosition call and stopped after the
     * first fix.
     */
    Location mLocation;

    /**
     * One-shot listener: it passes the page-supplied data and the first fix to the page's qddk
     * function, then stops the client.
     */
    private class MyLocationListener implements BDLocationListener {
        private final String data;

        /**
         * data is the string the page passed to getMapPosition, returned to the page unchanged.
         */
        public MyLocationListener(String data) {
            this.data = data;
        }


        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {
            try {
                runOnUiThread(() -> {
                    try {
                        // Formats the fix as "latitude,longitude". For example, 30.5 and 114.3
                        // give "30.5,114.3".
                        String position = bdLocation.getLatitude() + "," + bdLocation.getLongitude();
                        // Calls qddk with the page's data and the position as two quoted strings.
                        // This runs on the UI thread, as loadUrl requires.
                        wv.loadUrl(String.format("javascript:qddk('%s','%s')", data, position));
                        // Stopping right after the first result means the page gets exactly one
                        // callback per request.
                        mLocation.stopLocationClient();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    @SuppressLint("SourceLockedOrientationActivity")
    public class WebAppInterface {
        private final Activity mContext;

        /**
         * Keeps the activity that owns the bridge. It is used as the Context for SDK calls and
         * toasts.
         */
        WebAppInterface(Activity c) {
            mContext = c;
        }

        /**
         * Shows a toast from a JSON object. For example, {"content":"Hi"} shows "Hi". Empty input,
         * an empty map, a missing content value or bad JSON shows nothing.
         */
        @JavascriptInterface
        public void show(final String data) {
            try {
                if (!TextUtils.isEmpty(data)) {
                    // Parsed into a map of strings, so only string-valued fields come through
                    // cleanly.
                    Map<String, String> params = new Gson().fromJson(data, new TypeToken<Map<String, String>>() {
                    }.getType());
                    if (params != null && !params.isEmpty()) {
                        runOnUiThread(() -> {
                            try {
                                String content = params.get("content");
                                if (!TextUtils.isEmpty(content)) {
                                    ToastHelper.show(content);
                                }
                            } catch (Throwable e) {
                                Log.e(e);
                            }
                        });
                    }
                }
            } catch (Throwable e) {
                Log.e(e);
            }
        }

        /**
         * Toggles orientation: anything other than landscape becomes landscape, and landscape
         * becomes portrait. onConfigurationChanged then sets full-screen to match.
         */
        @JavascriptInterface
        public void setSceenLand() {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        /**
         * Starts QQ login. The result arrives in mIUiListener, through onActivityResult for
         * request 11101.
         */
        @JavascriptInterface
        public void qqLogin(String data) {
            try {
                ShareSDK shareSDK = ShareSDK.getInstance(mContext);
                if (shareSDK != null) {
                    shareSDK.loginToTencentQQ(mContext, QQ_SCOPE, mIUiListener);
                }
            } catch (Throwable e) {
                Log.e(e);
            }
        }

        /**
         * 微信登录
         */
        @JavascriptInterface
        public void wxLogin(String url) {
            // Saves the calling page, URL-encoded, so it can later be sent as one query value.
            try {
                wxLoginFromURL = URLEncoder.encode(url, "UTF-8");
                Log.e(String.format("Url -> %s", url));
            } catch (Throwable e) {
                Log.e("不支持的编码异常");
                // If encoding fails, the raw URL is kept.
                wxLoginFromURL = url;
            }
            IWXAPI wxapi = ShareSDK.getInstance(mContext).getWXApi();
            // Without WeChat installed, the user gets a toast and no request is sent. Otherwise
            // the SDK later broadcasts WXLOGIN with the auth code.
            if (wxapi.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "login_state";
                wxapi.sendReq(req);
            } else {
                Toast.makeText(mContext, "请先安装微信!", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Takes URL-encoded JSON with pay fields, fills a PayReq and sends it to WeChat. A missing
         * field throws, which is caught, so nothing is sent.
         */
        @JavascriptInterface
        public void wxPay(String json) {
            try {
                // The page sends the JSON URL-encoded, so it is decoded before parsing.
                String datas = URLDecoder.decode(json, "UTF-8");
                JSONObject jo = new JSONObject(datas);
                ShareSDK shareSDK = ShareSDK.getInstance(mContext);
                if (shareSDK != null) {
                    IWXAPI wxapi = shareSDK.getWXApi();
                    if (wxapi != null) {
                        if (!wxapi.isWXAppInstalled()) {
                            Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_LONG).show();
                        } else {
                            // appid, partnerid, prepayid, package, noncestr, timestamp and sign
                            // are required. The timestamp is read as a long and sent as text.
                            PayReq req = new PayReq();
                            req.appId = jo.getString("appid");
                            req.partnerId = jo.getString("partnerid");
                            req.prepayId = jo.getString("prepayid");
                            req.packageValue = jo.getString("package");
                            req.nonceStr = jo.getString("noncestr");
                            req.timeStamp = String.valueOf(jo.getLong("timestamp"));
                            req.sign = jo.getString("sign");
                            // Stored before sending so the pay-success broadcast can load it.
                            // Without notify_url it is "".
                            wxPayFromURL = jo.has("notify_url") ? jo.getString("notify_url") : "";
                            wxapi.sendReq(req);
                            // Writes the decoded input and the serialised request to "errors.log"
                            // through WXPayEntryActivity.save.
                            WXPayEntryActivity.save("errors.log", String.format("%s\n%s", datas, new Gson().toJson(req)));
                        }
                    } else {
                        Toast.makeText(mContext, "支付错误，请检查后重试", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext, "支付错误，请检查后重试", Toast.LENGTH_LONG).show();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens the share popup. Its buttons report to listener, and type 0 closes it.
         */
        @JavascriptInterface
        public void share(String title, String content, String imgPath, String url) {
            ShareEntity entity = new ShareEntity(title, content, imgPath, null, url);
            // Stored in a field so listener can dismiss it later.
            shareWindow = ShareUtils.showShareDialog(mContext, entity, listener);
            if (shareWindow != null) {
                shareWindow.showAtLocation(wv, Gravity.TOP, 0, 0);
            }
        }


        /**
         * 定位功能
         */
        @JavascriptInterface
        public void getMapPosition(String data) {
            // The location client is created and started on the UI thread. Any running client is
            // stopped first, so only one exists.
            try {
                runOnUiThread(() -> {
                    try {
                        // Stops the previous client so its listener cannot call the page a second
                        // time.
                        stopLocationClient();
                        mLocation = new Location(mContext, new MyLocationListener(data));
                        mLocation.startLocationClient();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Lets the page stop a location request before any fix arrives.
         */
        @JavascriptInterface
        public void stopLocation() {
            try {
                runOnUiThread(() -> stopLocationClient());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores the page-supplied user name and password in preferences under userName and
         * passCode.
         */
        @JavascriptInterface
        public void setLocalInfo(String userName, String userPwd) {
            SharePreferenceUtils.putString("userName", userName);
            SharePreferenceUtils.putString("passCode", userPwd);
        }

        @JavascriptInterface
        public String getLocalInfo() {
            // String.valueOf turns a null pageUrl into "null", so parsing does not fail before any
            // page has started.
            Uri page = Uri.parse(String.valueOf(pageUrl));
            if (!StringHandler.format("%s://%s", page.getScheme(), page.getAuthority()).equals(SubUrl)) {
                return ","; // 站外页面不给账号密码
            }
            String userName = SharePreferenceUtils.getString("userName");
            String userPwd = SharePreferenceUtils.getString("passCode");
            return String.format("%s,%s", userName, userPwd);
        }

        /**
         * Clears the stored credentials and makes the next handled back press close the activity.
         */
        @JavascriptInterface
        public void exit() {
            SharePreferenceUtils.remove("userName");
            SharePreferenceUtils.remove("passCode");
            // Read in onKeyDown, where it makes back quit instead of going back in history.
            quitOnBack = true;
        }

        /**
         * Opens the given URI in whichever app handles ACTION_VIEW. No handler check is done here.
         */
        @JavascriptInterface
        public void openDoc(String fileFullPath) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(fileFullPath));
            startActivity(intent);
        }

        /**
         * String formats 文件后缀名，比如 jpg,png等,多个用逗号隔开
         */
        @JavascriptInterface
        public void addMediaFormat(String formats) {
            // Takes comma-separated extensions such as "webm, mkv". Each one is trimmed, empty
            // ones are skipped, and they are added to mRules on the UI thread.
            try {
                if (!TextUtils.isEmpty(formats)) {
                    runOnUiThread(() -> {
                        try {
                            // Because mRules is a set, an extension that is already there is not
                            // added twice.
                            String[] rules = formats.split(",");
                            for (String rule : rules) {
                                try {
                                    rule = rule.trim();
                                    if (!TextUtils.isEmpty(rule)) {
                                        mRules.add(rule);
                                    }
                                } catch (Throwable e) {
                                    Log.e(e);
                                }
                            }
                        } catch (Throwable e) {
                            Log.e(e);
                        }
                    });
                }
            } catch (Throwable e) {
                Log.e(e);
            }
        }

        /**
         * Shows the page's text as a long toast.
         */
        @JavascriptInterface
        public void loginTips(String tips) {
            Toast.makeText(mContext, tips, Toast.LENGTH_LONG).show();
        }

        /**
         * Starts fileDownload with its progress dialog and completion message.
         */
        @JavascriptInterface
        public void downLoadFile(String fileUrl) {
            fileDownload(fileUrl);
        }

        /**
         * Fetches and saves a single image. A null or empty path is ignored.
         */
        @JavascriptInterface
        public void onImgDown(String path) {
            Log.e(String.format("Url -> %s", path));
            if (path == null || "".equals(path)) {
                return;
            }
            new Task().execute(path);
        }

        /**
         * Clears the stored user id and token through the no-argument setters.
         */
        @JavascriptInterface
        public void logout() {
            try {
                MainApplication.getInstance().setUserId().setToken();
            } catch (Throwable e) {
                try {
                    e.printStackTrace();
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
        }

        /**
         * 用户登录存标示
         */
        @JavascriptInterface
        public void login(String userId, String token) {
            // Stores the page-supplied user id and token through chained setters.
            try {
                MainApplication.getInstance().setUserId(userId).setToken(token);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Lets the page go back. It does nothing when there is no history, and hides the title bar
         * when it does go back.
         */
        @JavascriptInterface
        public void goBack() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (wv != null && wv.canGoBack()) {
                                wv.goBack();
                                if (rlTitle != null) {
                                    rlTitle.setVisibility(View.GONE);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows or hides the title bar on the UI thread.
         */
        @JavascriptInterface
        public void showTitle(final boolean isShow) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (rlTitle != null) {
                                rlTitle.setVisibility(isShow ? View.VISIBLE : View.GONE);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Lets the page change the refresh modes at runtime. The refreshType values are the same
         * as in configRefreshEnable, and isEnable can also switch a mode off.
         */
        @JavascriptInterface
        public void setRefreshType(final int refreshType, final boolean isEnable) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            configRefreshEnable(refreshType, isEnable);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Downloads every image in a JSON list and shares them together once the last one arrives.
         * While a batch is running, further calls are ignored.
         */
        @JavascriptInterface
        public void shareImgList(String json) {
            // The loading dialog is created once, cannot be cancelled, and is reused for later
            // batches.
            if (mLoading == null) {
                mLoading = new LoadingDialog();
                mLoading.setCancelable(false);
            }
            // Only one batch runs at a time. The flag is cleared when the share screen opens or
            // when any download fails.
            if (isProcessing) {
                return;
            }
            isProcessing = true;
            imageUris.clear();
            hasDownLoadNums = 0;
            // Each new batch replaces imgList, after the URI list and counter were reset above.
            imgList = new Gson().fromJson(json, ShareImageBean.class);
            mLoading.show(getFragmentManager(), "loading");
            mLoading.setTips("处理中0/" + imgList.getImgurls().size());
            // All downloads start at once, so they can finish in any order. Each success adds its
            // file URI and posts message 2 with the total count.
            for (String imgUrl : imgList.getImgurls()) {
                OkGo.<File>get(imgUrl).tag(this)
                        .execute(new FileCallback() {

                            @Override
                            public void onSuccess(Response<File> response) {
                                // Adds the downloaded file's URI to the list the share intent
                                // sends.
                                imageUris.add(Uri.fromFile(new File(response.body().getPath())));
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                // The total goes in arg1 so the handler can compare it with its
                                // running count.
                                msg.arg1 = imgList.getImgurls().size();
                                msg.sendToTarget();
                            }

                            @Override
                            public void onError(Response<File> response) {
                                super.onError(response);
                                // A failure ends the batch for the user: the flag is cleared, the
                                // dialog closed and a retry hint shown.
                                isProcessing = false;
                                mLoading.dismiss();
                                Toast.makeText(mContext, "加载失败，请重试", Toast.LENGTH_LONG).show();
                            }

                        });
            }
        }

    }

    /**
     * Set while a shareImgList batch is running.
     */
    private boolean isProcessing;
    /**
     * Successful downloads in the current batch, incremented only on the main thread in handler
     * case 2.
     */
    private int hasDownLoadNums;
    private ShareImageBean imgList;
    private LoadingDialog mLoading;
    /**
     * File URIs collected for the share intent, cleared at the start of each batch.
     */
    private ArrayList<Uri> imageUris = new ArrayList<>();


    //定义Broadcast Receive
    public class NetworkChangedReceiver extends BroadcastReceiver {

        /**
         * Connectivity state -1 opens the network screen. Other states are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (NetworkUtil.getNetWorkState(context)) {
                case -1:
                    startNetActivity();
                    break;
            }
        }
    }

    /**
     * Created and registered in init, and unregistered in onDestroy.
     */
    private NetworkChangedReceiver networkChangedReceiver;
    /**
     * Receives the QQ login result and turns it into a sendURL request in the WebView.
     */
    private final IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object object) {
            try {
                // A result without openid throws, and the exception is caught and logged, so no
                // page loads.
                String str = ((JSONObject) object).getString("openid");
                Object qqUnionid = Tencent.createInstance(ShareSDK.APPID, mContext).getValueForKey("unionid");
                ShareSDK shareSDK = ShareSDK.getInstance(mContext);
                if (shareSDK != null) {
                    RQQInfo rqqInfo = shareSDK.getRQQInfo();
                    // An openid that is empty or the text "null" is replaced by the SDK's stored
                    // unionid value.
                    if (str != null && (str.equals("null") || str == "" || str.isEmpty() || str.length() == 0)) {
                        str = qqUnionid.toString();
                    }
                    // With cached QQ user info, the result page loads. Without it, login starts
                    // again and this listener is called once more.
                    if (rqqInfo != null) {
                        load(rqqInfo.nickname, rqqInfo.figureurl, str, rqqInfo.gender, rqqInfo.gender, rqqInfo.province, rqqInfo.country);
                    } else {
                        shareSDK.loginToTencentQQ(mContext, QQ_SCOPE, mIUiListener);
                    }
                }
            } catch (Throwable e) {
                Log.e(e);
            }
        }

        @Override
        public void onError(UiError uiError) {
            Log.e(StringHandler.format("onError: %s", uiError.toString()));
        }

        @Override
        public void onCancel() {
            Log.e("onCancel");
        }

        // Builds sendURL plus '&'-prefixed parameters and loads it. unionid is used for both
        // openid and unionid, city is always empty, and type is "QQ".
        private void load(String nickname, String figureurl, String unionid,
                          String openId, String sex, String province, String nation) {
            // Nickname, province and country are URI-encoded. preurl reuses the encoded page saved
            // by wxLogin.
            String httpUrl = ctrler.getSystemProperty("sendURL") +
                    getHttpParam("openid", unionid) +
                    getHttpParam("nickname", Uri.encode(nickname))
                    + getHttpParam("icon", figureurl)
                    + getHttpParam("preurl", wxLoginFromURL) +
                    getHttpParam("sex", sex) +
                    getHttpParam("city", "") +
                    getHttpParam("unionid", unionid) +
                    getHttpParam("province", Uri.encode(province)) +
                    getHttpParam("country", Uri.encode(nation)) +
                    getHttpParam("type", "QQ");
            wv.loadUrl(httpUrl);
        }

        // Returns "&key=value" with no encoding. The same format is used by WXResultReceiver's
        // helper.
        private String getHttpParam(String key, String value) {
            return "&" + key + "=" + value;
        }
    };

    /**
     * Chrome client that shows full-screen video, forwards load progress to the handler, turns
     * JavaScript alerts into toasts and puts page titles in the header.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    protected class OWebChromeClient extends SimpleWebChromeClient {
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // If a custom view is already showing, the new one is refused right away so the two
            // never stack.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // Adds the video view to the root layout, hides the WebView and switches to landscape.
            // onConfigurationChanged then goes full-screen.
            this.mCustomView = view;
            rl.addView(this.mCustomView);
            mCustomViewCallback = callback;
            wv.setVisibility(View.GONE);
            // Forcing landscape triggers onConfigurationChanged, which sets the full-screen window
            // flags.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //进入全屏
        }


        @Override
        public void onHideCustomView() {
            // The WebView is shown again before the null check, so it comes back even when no
            // custom view was active.
            wv.setVisibility(View.VISIBLE);
            if (mCustomView == null) {
                return;
            }
            //退出全屏
            mCustomView.setVisibility(View.GONE);
            rl.removeView(mCustomView);
            // Tells the WebView the custom view is gone, then clears the field so a later
            // onShowCustomView is accepted.
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }


        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;

        /**
         * Passes the activity to SimpleWebChromeClient.
         */
        public OWebChromeClient(Activity activity) {
            super(activity);
        }

        /**
         * Posts each progress value to handler case 0. That case shows the bar, or hides it at
         * 100.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Message message = handler.obtainMessage();
            message.what = 0;
            message.arg1 = newProgress;
            handler.sendMessage(message);
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Shows a non-empty alert message as a toast and confirms it right away, so page script
         * waiting on the alert continues without a dialog.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {//重写JsAlert
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
            // Confirming is needed even for an empty message, because returning true without it
            // would leave the alert waiting.
            result.confirm();
            return true;
        }


        /**
         * Puts the page title in the header, unless the title looks like a file name.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            title = StringHandler.defVal(title);
            Log.e(String.format("Title -> %s", title));
            // Titles containing ".php" or ".html" are usually the page's address rather than a
            // real title, so the header is left blank.
            if (title.contains(".php")) {
                tvTitle.setText("");
            } else if (title.contains(".html")) {
                tvTitle.setText("");
            } else {
                tvTitle.setText(title);
            }
        }
    }

    /**
     * The open share popup, which listener dismisses.
     */
    private PopupWindow shareWindow;

    /**
     * Button callbacks from the share popup. Type 0 closes it, and other types are handled
     * elsewhere.
     */
    private ShareDialogClickListener listener = new ShareDialogClickListener() {

        @Override
        public void otherAction(int type) {
            // Type 0 closes the popup if it is showing. Other types do nothing here.
            if (type == 0) {
                if (shareWindow != null && shareWindow.isShowing()) {
                    shareWindow.dismiss();
                }
            }
        }

    };
    /**
     * Receivers registered in setContent and unregistered one by one in onDestroy.
     */
    private final BaseReceiver[] receivers = {
            new VersionCheckReceiver(), new GetLocationReceiver(), new GetMessageReceiver()
    };

    /**
     * Results for the request made by requestPermissions are handled here. Every requested
     * permission must be granted; otherwise the denied path runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // True only if every entry in grantResults is granted.
        boolean isAgree = PermissionHelper.checkEachPermissionsGranted(grantResults);
        if (isAgree) {
            onPermissionGranted();
        } else {
            onPermissionDenied();
        }
    }

    /**
     * Shows a toast when any requested permission is refused.
     */
    @Override
    public void onPermissionDenied() {
        Toast.makeText(getApplicationContext(), R.string.permission, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens whichever feature requested the permissions, based on mRequestCode. Other codes do
     * nothing.
     */
    @Override
    public void onPermissionGranted() {
        switch (mRequestCode) {
            case FLAG_QRCODE:
                // The scanner's result comes back to onActivityResult under request code 104.
                startActivityForResult(new Intent(mContext, CaptureActivity.class), 104);
                break;
            case FLAG_CAMERA:
                openCamera();
                break;
        }
    }

    /**
     * Opened for result 999, so a RESULT_OK return reloads the WebView.
     */
    private void startNetActivity() {
        Intent intent = new Intent(mContext, NetActivity.class);
        startActivityForResult(intent, 999);
    }

    /**
     * Lets HTTPS pages load some HTTP resources, and from KitKat on turns off the HTTP cache so
     * every page is fetched again.
     */
    private void setMixedContentMode(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            WebSettings webSettings = webView.getSettings();
            // From Lollipop on the setting can be called directly. Older releases try to find the
            // method by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            } else {
                // If reflection finds no such method, it throws. Because the cache setting below
                // is in the same try, it is then skipped.
                Method method = webSettings.getClass().getDeclaredMethod("setMixedContentMode", int.class);
                method.setAccessible(true);
                method.invoke(webSettings, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // Applies from KitKat on: every load goes to the network, which also means
            // pull-to-refresh always gets a fresh page.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
    }
}
