/*
 * Stand-in for OkGo, which no registry here serves: GET requests done on OkHttp, callbacks on the main thread.
 */
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo instance = new OkGo();
    private OkHttpClient client = new OkHttpClient();

    public static OkGo getInstance() {
        return instance;
    }

    /**
     * Gives a plain Request, where OkGo's get gives a GetRequest.
     */
    public static <T> Request<T, Request> get(String url) {
        return new Request<>(url);
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public void cancelTag(Object tag) {
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag == call.request().tag()) {
                call.cancel();
            }
        }
    }

    /**
     * Runs the callback on the main thread.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
