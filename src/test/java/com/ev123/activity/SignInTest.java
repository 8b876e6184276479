/*
 * Drives the app's JavaScript bridge `js` through WeChat, QQ, remembered and session sign-ins,
 * checking which page the WebView loads and what is stored. The WeChat test sends every OkGo
 * request to a MockWebServer, so its two queued answers serve the token call and then the
 * user-info call. It then restores a plain client, because OkGo's client lives in one static
 * instance shared by every test. The QQ answer comes back as an activity result carrying
 * key_response, which is the extra the Tencent stub reads.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.dlszywz1875944.wxapi.WXEntryActivity;
import com.ev123.util.SharePreferenceUtils;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTest {

    @Test
    public void wechatLoginNeedsWechatAndItsCodeLoadsTheUsersFields() throws Exception {
        try (MockWebServer weChat = new MockWebServer()) {
            // Answers are served in call order: this one for the access-token request and the next
            // for the user-info request. takeRequest below reads the requests in that same order.
            weChat.enqueue(new MockResponse().setBody("{\"access_token\":\"T\",\"openid\":\"O\"}"));
            weChat.enqueue(new MockResponse().setBody("{\"openid\":\"O\",\"nickname\":\"Nick\",\"sex\":1,\"headimgurl\":\"http://img\","
                    + "\"city\":\"C\",\"unionid\":\"U\",\"province\":\"P\",\"country\":\"CN\"}"));
            start();
            idle();
            // The interceptor keeps each request's path and query but swaps scheme, host and port,
            // so the requests go over plain HTTP to the mock server instead of the WeChat host.
            OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                    chain.request().newBuilder().url(chain.request().url().newBuilder().scheme("http")
                            .host(weChat.getHostName()).port(weChat.getPort()).build()).build())).build());
            js.wxLogin("http://www.client-site.example/mx/me");
            // With no WeChat app present, wxLogin only shows this toast. The sign-in then goes on
            // through WXEntryActivity, as WeChat's reply would.
            assertEquals("请先安装微信!", toast());

            SendAuth.Resp answer = new SendAuth.Resp();
            answer.errCode = 0;
            answer.code = "CODE";
            // Building WXEntryActivity with this intent plays WeChat handing back code CODE with
            // errCode 0; setup runs the activity's lifecycle.
            Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(answer)).setup();
            // preurl is the URL given to wxLogin, percent-encoded, so ':' becomes %3A and '/'
            // becomes %2F. token T and openid O come from the first mock answer, and the other
            // fields come from the second.
            String expected = settings().getSystemProperty("sendURL") + "&openid=O&nickname=Nick&token=T&icon=http://img"
                    + "&preurl=http%3A%2F%2Fwww.client-site.example%2Fmx%2Fme&sex=1&city=C&unionid=U&province=P&country=CN";
            // The test has to wait because both HTTP calls run on OkHttp threads and the callbacks
            // reach the main looper later.
            await(() -> expected.equals(loaded()));
            HttpUrl token = weChat.takeRequest().getRequestUrl();
            assertEquals("/sns/oauth2/access_token", token.encodedPath());
            assertEquals(settings().getSystemProperty("SECRET"), token.queryParameter("secret"));
            assertEquals("CODE", token.queryParameter("code"));
            HttpUrl user = weChat.takeRequest().getRequestUrl();
            assertEquals("/sns/userinfo", user.encodedPath());
            assertEquals("T", user.queryParameter("access_token"));
        } finally {
            // Putting back a plain client keeps later tests from sending requests through the
            // interceptor to a closed server.
            OkGo.getInstance().setOkHttpClient(new OkHttpClient());
        }
    }

    @Test
    public void qqAnswerLoadsTheQqUsersFields() {
        start();
        js.qqLogin("");
        // The Tencent stub's login starts an activity for result; that started intent is what gets
        // answered here.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"openid\":\"Q1\",\"nickname\":\"N\",\"figureurl\":\"http://f\",\"gender\":\"男\",\"province\":\"P\",\"country\":\"C\"}"));
        // QQ gives no city or unionid, so city is empty and unionid repeats openid Q1. preurl is
        // the empty string passed to qqLogin.
        assertEquals(settings().getSystemProperty("sendURL") + "&openid=Q1&nickname=N&icon=http://f&preurl=&sex=男&city="
                + "&unionid=Q1&province=P&country=C&type=QQ", loaded());
    }

    @Test
    public void rememberedLoginLastsAcrossRestartsUntilExit() {
        start();
        js.setLocalInfo("name", "pwd");
        // A second start() checks that the saved name and password survive a restart.
        start();
        WebViewClient client = shadowOf(activity.wv).getWebViewClient();
        // Off the client site's login page, getLocalInfo gives only the "," separator; on that
        // login page it gives the remembered pair.
        client.onPageStarted(activity.wv, "https://other.example/login.html", null);
        assertEquals(",", js.getLocalInfo());
        client.onPageStarted(activity.wv, "http://www.client-site.example/mx/login", null);
        assertEquals("name,pwd", js.getLocalInfo());
        // exit drops the remembered pair, so getLocalInfo is back to ",".
        js.exit();
        assertEquals(",", js.getLocalInfo());
    }

    @Test
    public void loginKeepsAndLogoutClearsTheSession() {
        start();
        js.login("u1", "t1");
        assertEquals("u1", SharePreferenceUtils.getString("userId"));
        assertEquals("t1", SharePreferenceUtils.getString("token"));
        js.logout();
        assertEquals("", SharePreferenceUtils.getString("userId"));
        assertEquals("", SharePreferenceUtils.getString("token"));
    }
}
