/*
 * Serves WebView file inputs. onShowFileChooser opens the system content picker through the host
 * activity. The host must forward onActivityResult here so the chosen URI reaches the page. Only
 * one pending callback is kept at a time.
 */
package com.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.callback.RCallback;
import com.controller.Log;

/**
 * 网页 input type=file 选择文件
 */
public class SimpleWebChromeClient extends WebChromeClient implements RCallback {
    public static final int FILE_CHOOSER_RESULT_CODE = 1;
    private final Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public SimpleWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // WebView waits for an answer on every callback it hands out, so a stale one is answered
        // with null before it is replaced.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_RESULT_CODE);
        } catch (Throwable e) {
            Log.e(e);
            this.filePathCallback = null;
            // Returning false tells WebView no chooser was shown, so it cancels the request
            // itself.
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || filePathCallback == null) {
            return;
        }
        // A cancelled pick or missing data gives null, which the page sees as no file chosen.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        filePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
        // Clearing marks the callback as used, so a later result with the same code is ignored.
        filePathCallback = null;
    }
}
