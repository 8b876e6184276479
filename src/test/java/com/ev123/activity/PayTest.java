/*
 * Pays through the activity's two payment paths and checks what the page sees afterwards. The
 * gateway URL is handed to the pay SDK, whose PayTask reply is set statically. The other path goes
 * through js.wxPay and ends in WXPayEntryActivity with a PayResp. Outcomes are either a toast or a
 * newly loaded return or notify URL.
 */
package com.ev123.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.dlszywz1875944.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTest {
    /**
     * Loading this gateway URL starts a payment instead of a page load.
     */
    private static final String GATEWAY = "https://mapi.alipay.com/gateway.do?service=mobile&total_fee=0.01";

    /**
     * Waits until a toast appears or the loaded URL changes. It returns the toast text, which is
     * null when a page was loaded instead.
     */
    private String pay() throws InterruptedException {
        ShadowToast.reset();
        String before = loaded();
        activity.loadurl(activity.wv, GATEWAY);
        await(() -> ShadowToast.getTextOfLatestToast() != null || !before.equals(loaded()));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void alipayAnswersToastAndPaidLoadsTheReturnUrl() throws Exception {
        start();
        // With no answer set, PayTask's default reply produces the first expected toast.
        assertEquals("取消", pay());
        Map<String, String> answer = new HashMap<>();
        // The static answer is always cleared in finally, so later tests see PayTask's default
        // reply.
        try {
            answer.put("resultStatus", "4000");
            PayTask.setAnswerForTest(answer);
            assertEquals("支付失败", pay());
            answer.put("resultStatus", "9000");
            // Status 9000 with a result string leads to loading its return_url. That URL gets
            // is_success=true, keeps total_fee, trade_no and sign, and ends with come_main and
            // come_code.
            answer.put("result", "return_url=http://www.client-site.example/pay/ret.php&total_fee=0.01&trade_no=T1&success=true&sign=c2ln==");
            assertEquals(null, pay());
        } finally {
            PayTask.setAnswerForTest(null);
        }
        String url = loaded();
        assertTrue(url, url.startsWith("http://www.client-site.example/pay/ret.php?is_success=true&"));
        assertTrue(url, url.contains("&total_fee=0.01&trade_no=T1&"));
        assertTrue(url, url.contains("&sign=c2ln==&"));
        assertTrue(url, url.endsWith("&come_main=app&come_code=00a387599e638437c3a90980fd811ed1"));
    }

    @Test
    public void wechatPayNeedsWechatAndItsPaidAnswerLoadsTheNotifyUrl() throws Exception {
        start();
        String order = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\","
                + "\"timestamp\":1700000000,\"sign\":\"s\",\"notify_url\":\"http://www.client-site.example/pay/notify.php\"}";
        // Before installWeChat() the request only toasts. After it, the request is written to
        // errors.log, including "prepayId":"pp".
        js.wxPay(order);
        assertEquals("请先安装微信", toast());

        installWeChat();
        js.wxPay(order);
        assertTrue(new String(Files.readAllBytes(new File(app().getFilesDir(), "errors.log").toPath()), "UTF-8").contains("\"prepayId\":\"pp\""));
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // An answer with errCode 0 makes the page load the order's notify_url.
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswer(paid)).setup();
        assertEquals("http://www.client-site.example/pay/notify.php", loaded());
    }
}
