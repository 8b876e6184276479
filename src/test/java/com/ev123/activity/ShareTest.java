/*
 * Shares from the page through a popup of targets and shares image lists to a system chooser.
 * js.share opens the popup, whose buttons either toast a missing-app message or start a share
 * intent. Share answers come back through onNewIntent. js.shareImgList downloads every image from
 * a MockWebServer behind a LoadingDialog fragment, then sends them together.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dlszywz1875944.R;
import com.ev123.customview.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {

    @Test
    public void sharePopupSharesToWeiboAndToastsItsAnswer() {
        start();
        // Opens the share popup for the title and link.
        js.share("Title", "Text", "", "http://www.client-site.example/mx/a");
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Without the chat app installed, this target only toasts.
        popup.getContentView().findViewById(R.id.share_wx_friend).performClick();
        assertEquals("请先安装微信", toast());

        popup.getContentView().findViewById(R.id.share_weibo).performClick();
        // The share intent targets the package directly, and its text is the title, a space and
        // the link.
        Intent weibo = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals("Title http://www.client-site.example/mx/a", weibo.getStringExtra(Intent.EXTRA_TEXT));
        String[] toasts = {"分享成功", "取消分享", "分享失败"};
        // Codes 0, 1 and 2 in _weibo_resp_errcode, delivered through onNewIntent, map in order to
        // the three toasts.
        for (int code = 0; code < toasts.length; code++) {
            activity.onNewIntent(new Intent().putExtra("_weibo_resp_errcode", code));
            assertEquals(toasts[code], toast());
        }

        // Cancel dismisses the popup.
        popup.getContentView().findViewById(R.id.share_cancel).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void imageListIsDownloadedThenSentToMomentsAndAFailureToasts() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The two images get bodies, and the third call gets a 404.
            server.enqueue(new MockResponse().setBody("one"));
            server.enqueue(new MockResponse().setBody("two"));
            server.enqueue(new MockResponse().setResponseCode(404));
            start();
            js.shareImgList("{\"imgurls\":[\"" + server.url("/a.jpg") + "\",\"" + server.url("/b.jpg") + "\"],\"desc\":\"D\"}");
            // Pending fragment transactions are run so the "loading" fragment can be found. Its
            // counter starts at 0 of 2.
            activity.getFragmentManager().executePendingTransactions();
            LoadingDialog loading = (LoadingDialog) activity.getFragmentManager().findFragmentByTag("loading");
            assertEquals("处理中0/2", ((TextView) loading.getView().findViewById(R.id.tv_tips)).getText().toString());
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // The started intent is a chooser wrapping the ACTION_SEND_MULTIPLE intent in
            // EXTRA_INTENT.
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            assertEquals("D", send.getStringExtra("Kdescription"));
            List<String> names = new ArrayList<>();
            for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
                names.add(new File(uri.getPath()).getName());
            }
            // Names are sorted because the files may be listed in any order.
            names.sort(null);
            assertEquals(List.of("a.jpg", "b.jpg"), names);
            // The loading fragment is removed once the send starts.
            assertFalse(loading.isAdded());

            ShadowToast.reset();
            // A single image answered with 404 ends in the failure toast.
            js.shareImgList("{\"imgurls\":[\"" + server.url("/c.jpg") + "\"],\"desc\":\"D\"}");
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("加载失败，请重试", ShadowToast.getTextOfLatestToast());
        }
    }
}
