/*
 * Stand-in for OkGo's request (OkGo is not served here): a GET with query parameters and a tag, run on OkHttp.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

@SuppressWarnings("unchecked")
public class Request<T, R extends Request> {
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;

    public Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public void execute(final AbsCallback<T> callback) {
        OkGo.post(() -> callback.onStart(this));
        Call call;
        try {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
            call = OkGo.getInstance().getOkHttpClient().newCall(
                    new okhttp3.Request.Builder().url(builder.build()).tag(tag).build());
        } catch (Throwable e) {
            // Errors reach onError as a Response holding just a null body, where OkGo's Response
            // also carries the exception and status code.
            OkGo.post(() -> callback.onError(new Response<T>(null)));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkGo.post(() -> callback.onError(new Response<T>(null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    final T body = callback.convertResponse(r);
                    OkGo.post(() -> callback.onSuccess(new Response<>(body)));
                } catch (Throwable e) {
                    OkGo.post(() -> callback.onError(new Response<T>(null)));
                }
            }
        });
    }
}
