/*
 * Drives the main browsing activity in Robolectric through the web view clients it installs,
 * checking link handling, title and progress display, back navigation, pull-to-refresh, loss of
 * connectivity, page errors, outside app schemes, page script helpers and full-screen video. Every
 * test calls start() first, so that activity, its wv web view and js exist before the private
 * helpers read wv's clients through its shadow. Calls made on those clients therefore reach the
 * activity's own handling, just as the real WebView would call them. Connectivity is faked by
 * replacing the shadow ConnectivityManager's active NetworkInfo.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dlszywz1875944.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class BrowseTest extends AppTest {

    /**
     * Returns the WebViewClient the activity registered on wv, so it is only usable after start()
     * has built the activity.
     */
    private WebViewClient client() {
        return shadowOf(activity.wv).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(activity.wv).getWebChromeClient();
    }

    /**
     * A true argument installs a Wi-Fi NetworkInfo in CONNECTED state. False sets null, which the
     * connectivity manager reports as having no active network.
     */
    private static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void outsideLinkShowsTheTitleBarAndInsideLinkHidesIt() {
        start();
        // a secure page runs no plain-HTTP script
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, activity.wv.getSettings().getMixedContentMode());
        // A host other than the app's own site is expected to load in place and show the title
        // bar.
        client().shouldOverrideUrlLoading(activity.wv, "https://other.example/news");
        assertEquals("https://other.example/news", loaded());
        assertTrue(titleShown());
        chrome().onReceivedTitle(activity.wv, "News");
        TextView title = activity.findViewById(R.id.head_title);
        assertEquals("News", title.getText().toString());
        // A title that reads like a host and path leaves the title text empty, while a plain title
        // such as "News" is shown as it is.
        chrome().onReceivedTitle(activity.wv, "other.example/list.php");
        assertEquals("", title.getText().toString());
        chrome().onProgressChanged(activity.wv, 40);
        // The progress bar is read only after idle(), so any UI work posted by onProgressChanged
        // has run first.
        idle();
        assertEquals(40, ((android.widget.ProgressBar) activity.findViewById(R.id.pb)).getProgress());

        // A link on the app's own site loads and hides the title bar again.
        client().shouldOverrideUrlLoading(activity.wv, "http://www.client-site.example/mx/list");
        assertEquals("http://www.client-site.example/mx/list", loaded());
        assertFalse(titleShown());
    }

    @Test
    public void backGoesBackAndQuitsOnTheHomePage() {
        start();
        // With history available, the title-bar back button takes the goBack branch instead of
        // leaving the activity.
        shadowOf(activity.wv).setCanGoBack(true);
        client().shouldOverrideUrlLoading(activity.wv, "https://other.example/news");
        activity.findViewById(R.id.head_back_rl).performClick();
        assertEquals(1, shadowOf(activity.wv).getGoBackInvocations());
        assertFalse(titleShown());

        // The configured URL plus the home route counts as the home page. There, back is consumed
        // (onKeyDown returns true) and finishes the activity instead of going back.
        activity.wv.loadUrl(settings().getSystemProperty("URL") + "/mx/#!/c=home&a=index");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends a 400-pixel downward drag over 100 ms to the swipe container, which is the gesture
     * that triggers a refresh.
     */
    private void pullDown() {
        View layout = activity.findViewById(R.id.srl_container);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    @Test
    public void pullDownReloadsUntilRefreshIsTurnedOff() {
        start();
        pullDown();
        assertEquals(1, shadowOf(activity.wv).getReloadInvocations());
        client().onPageFinished(activity.wv, loaded());
        // After the page finishes, refresh type 1 is turned off. The second drag must then leave
        // the reload count at 1.
        js.setRefreshType(1, false);
        idle();
        pullDown();
        assertEquals(1, shadowOf(activity.wv).getReloadInvocations());
    }

    @Test
    public void withoutNetworkTheRetryDialogLoadsAgainOnceItIsBack() {
        start();
        setNetwork(false);
        // Loading with no network shows a dialog instead of loading the page.
        activity.loadurl(activity.wv, "http://www.client-site.example/mx/a");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("没有检测到网络连接!", shadowOf(dialog).getMessage().toString());
        // The negative button pressed while still offline replaces the dialog with a new one
        // (assertNotSame), so the retry repeats until the network returns.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        setNetwork(true);
        // Once online, the same button leaves no newer dialog and loads the site root, not the
        // requested /mx/a path.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertSame(again, ShadowDialog.getLatestDialog());
        assertEquals("http://www.client-site.example", loaded());

        setNetwork(false);
        // A connectivity broadcast received while offline starts NetActivity.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(NetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageErrorShowsTheMaskAndNetActivityReloadsWhenTheNetworkIsBack() {
        start();
        // Error code -2 shows the mask and starts NetActivity for a result. Its intent is reused
        // below both to build NetActivity and to deliver its result back.
        client().onReceivedError(activity.wv, -2, "offline", "http://www.client-site.example");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mask_container).getVisibility());
        Intent net = shadowOf(activity).getNextStartedActivityForResult().intent;

        setNetwork(false);
        Activity netActivity = Robolectric.buildActivity(NetActivity.class, net).setup().get();
        // Retry while offline keeps NetActivity open. Retry once online finishes it, and its
        // result code fed back to the activity makes wv reload once.
        netActivity.findViewById(R.id.retry).performClick();
        assertFalse(netActivity.isFinishing());
        setNetwork(true);
        netActivity.findViewById(R.id.retry).performClick();
        assertTrue(netActivity.isFinishing());
        shadowOf(activity).receiveResult(net, shadowOf(netActivity).getResultCode(), null);
        assertEquals(1, shadowOf(activity.wv).getReloadInvocations());
    }

    @Test
    public void outsideAppLinksOpenTheirApps() {
        start();
        // A tel: link leaves the web view as an ACTION_VIEW intent carrying the same URI.
        client().shouldOverrideUrlLoading(activity.wv, "tel:10086");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());

        // A map scheme with no app to handle it shows the expected toast and starts nothing.
        client().shouldOverrideUrlLoading(activity.wv, "baidumap://map/marker?location=1,2");
        assertEquals("请安装百度地图APP", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageHelpersToastTurnAndShowTheTitle() {
        start();
        // The argument is JSON, and its content field becomes the toast text.
        js.show("{\"content\":\"x\"}");
        assertEquals("x", toast());
        js.setSceenLand();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The document URL leaves the app unchanged as the started intent's data.
        js.openDoc("http://www.client-site.example/files/a.pdf");
        Intent doc = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.client-site.example/files/a.pdf", doc.getDataString());
        assertTrue("only apps that take links from the web", doc.hasCategory(Intent.CATEGORY_BROWSABLE));
        js.showTitle(true);
        idle();
        assertTrue(titleShown());
    }

    @Test
    public void fullScreenVideoSwapsTheViewsAndTheOrientation() {
        start();
        View video = new View(activity);
        boolean[] hidden = {false};
        // The callback writes into an array because a lambda can only capture effectively final
        // locals. The array records that hiding the custom view invoked it.
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, activity.wv.getVisibility());
        // While showing, the video sits in rl_root, wv is gone and the orientation is landscape.
        // onHideCustomView reverses all three and calls the callback.
        assertEquals(activity.findViewById(R.id.rl_root), video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        chrome().onHideCustomView();
        assertEquals(View.VISIBLE, activity.wv.getVisibility());
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
