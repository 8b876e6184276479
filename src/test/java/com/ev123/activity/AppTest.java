package com.ev123.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
        return start(shadowOf(app()).getNextStartedActivity());
    }

    protected EV123Activity start(Intent intent) {
        activity = Robolectric.buildActivity(EV123Activity.class, intent).setup().get();
        js = (EV123Activity.WebAppInterface) shadowOf(activity.wv).getJavascriptInterface("android");
        return activity;
    }

    protected String loaded() {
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

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (OkHttp, threads) post to the main thread until done, for at most 10 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
