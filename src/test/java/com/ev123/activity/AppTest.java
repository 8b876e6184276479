/*
 * Robolectric base for app tests. start launches StartActivity, takes the intent it starts and
 * builds EV123Activity from that intent, also capturing the JavaScript interface registered as
 * android. Other helpers flush the main looper and read what the user sees: the last loaded URL,
 * whether the title bar is visible, and the latest toast. installWeChat and weChatAnswer fake the
 * WeChat app and its replies for the entry activities.
 */
package com.ev123.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import xt.crm.mobi.c.base.Ctrler;

/** Starts the app as its launcher does; helpers that read what the user would see. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected EV123Activity activity;
    protected EV123Activity.WebAppInterface js;

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static Ctrler settings() {
        return Ctrler.getInstance(app());
    }

    protected EV123Activity start() {
        Robolectric.buildActivity(StartActivity.class).setup();
        // StartActivity finishes at once, so the intent it started, with its empty imgurl extra,
        // is what the launcher path passes on.
        return start(shadowOf(app()).getNextStartedActivity());
    }

    protected EV123Activity start(Intent intent) {
        activity = Robolectric.buildActivity(EV123Activity.class, intent).setup().get();
        // Fetches the object EV123Activity added under the name android, so tests can call the
        // JavaScript bridge methods directly.
        js = (EV123Activity.WebAppInterface) shadowOf(activity.wv).getJavascriptInterface("android");
        return activity;
    }

    protected String loaded() {
        // WebView loads may be posted to the main looper, so it is drained before the URL is read.
        idle();
        return shadowOf(activity.wv).getLastLoadedUrl();
    }

    protected boolean titleShown() {
        return activity.findViewById(com.dlszywz1875944.R.id.web_top).getVisibility() == View.VISIBLE;
    }

    protected static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A WeChat app on the device (the SDK, as the app sets it up, checks its package and not its signature). */
    protected static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer as the WeChat app hands it to WXEntryActivity or WXPayEntryActivity. */
    protected static Intent weChatAnswer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The checksum extra is made from the same content, version and package as the other
        // _mmessage extras, so these values must change together.
        return new Intent().putExtras(bundle).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", "answer")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a("answer", 1, "com.tencent.mm"));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (OkHttp, threads) post to the main thread until done, for at most 10 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms and idles the main looper each time so posted callbacks run; it fails
        // after 10000 ms.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
