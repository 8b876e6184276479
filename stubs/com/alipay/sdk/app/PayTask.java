/*
 * Stand-in for Alipay's PayTask (billing: the served SDK waits on an Alipay app or page that cannot run here).
 * It answers unpaid (resultStatus 6001); only a test's own call of setAnswerForTest gives another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> answerForTest;

    public PayTask(Activity activity) {
    }

    public static void setAnswerForTest(Map<String, String> answer) {
        answerForTest = answer;
    }

    /**
     * orderInfo and isShowPayLoading are ignored, unlike Alipay's PayTask, which pays the given
     * order through Alipay.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<>();
        if (answerForTest != null) {
            answer.putAll(answerForTest);
        } else {
            answer.put("resultStatus", "6001");
            answer.put("memo", "unpaid");
            answer.put("result", "");
        }
        return answer;
    }
}
