/*
 * App-wide controller. It loads assets/config.properties as UTF-8 once per application context and
 * serves its values by key. doAction knows one action, action.doUpFile, which on a new thread
 * posts a file as multipart to upFileURL and hands the JSON result to the public handler as
 * message what 0.
 */
package xt.crm.mobi.c.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.controller.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 配置(assets/config.properties)与后台操作
 */
public class Ctrler {
    private static Ctrler instance;
    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Stays empty when the asset is missing or unreadable, and then every getSystemProperty
     * returns null.
     */
    public Properties configProperties = new Properties();
    /**
     * Must be set before an upload finishes, or sendToTarget throws and the result is only logged.
     */
    public Handler handler;

    private Ctrler(Context context) {
        this.context = context;
        try (InputStream in = context.getAssets().open("config.properties")) {
            configProperties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Throwable e) {
            Log.e(e);
        }
    }

    /**
     * 每个应用一个
     */
    public static synchronized Ctrler getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Rebuilt only when called with a different application context, so in normal use the
        // config is read once.
        if (instance == null || instance.context != app) {
            instance = new Ctrler(app);
        }
        return instance;
    }

    public String getSystemProperty(String key) {
        return configProperties.getProperty(key);
    }

    /**
     * Unknown names do nothing; for an upload, args[0] is the path and is passed through
     * String.valueOf.
     */
    public void doAction(String name, final Object... args) {
        if ("action.doUpFile".equals(name)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upFile(String.valueOf(args[0]));
                }
            }).start();
        }
    }

    /**
     * 上传文件到 upFileURL, 结果 {"name":"upfile","result":...} 交给 handler
     */
    private void upFile(String path) {
        try {
            File file = new File(path);
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")))
                    .build();
            Request request = new Request.Builder().url(getSystemProperty("upFileURL")).post(body).build();
            // A blocking call, which is fine here because it runs on the doAction thread;
            // try-with-resources closes the response.
            try (Response response = client.newCall(request).execute()) {
                JSONObject jo = new JSONObject();
                jo.put("name", "upfile");
                jo.put("result", response.body().string());
                // For example, a reply body of ok yields {"name":"upfile","result":"ok"} as the
                // message obj.
                Message.obtain(handler, 0, jo).sendToTarget();
            }
        } catch (Throwable e) {
            Log.e(e);
        }
    }
}
