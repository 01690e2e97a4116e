/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which Maven Central does not serve.
 * Only the members the app calls. A plain stand-in for a billing service: every payment answers
 * unpaid (resultStatus 6001, "cancelled by the user"); only a test's own call to setPaidForTest
 * makes it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String STATUS_PAID = "9000";
    public static final String STATUS_CANCELLED = "6001";

    private static volatile boolean paidForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: whether the next payments answer paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        boolean paid = paidForTest && orderInfo != null && !orderInfo.isEmpty();
        result.put("resultStatus", paid ? STATUS_PAID : STATUS_CANCELLED);
        result.put("memo", paid ? "" : "用户取消");
        result.put("result", paid ? orderInfo : "");
        return result;
    }

    /** The old form: the same answer as payV2, as "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = payV2(orderInfo, showPayLoading);
        return "resultStatus={" + result.get("resultStatus") + "};memo={" + result.get("memo") + "};result={" + result.get("result") + "}";
    }
}
