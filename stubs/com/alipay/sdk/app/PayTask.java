/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which Maven Central does not serve.
 * Only the members the app calls. A plain stand-in for a billing service: every payment answers
 * unpaid (resultStatus 6001, "cancelled by the user"); only a test's own call to setPaidForTest
 * makes it answer paid (9000). A paid order is then told to the merchant's site, as Alipay's
 * server does: a form post of the trade to the order's notify_url, before the answer returns.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
        if (paid) {
            notifyMerchant(orderInfo);
        }
        result.put("resultStatus", paid ? STATUS_PAID : STATUS_CANCELLED);
        result.put("memo", paid ? "" : "用户取消");
        result.put("result", paid ? orderInfo : "");
        return result;
    }

    /**
     * The old form: the same answer as payV2, as "resultStatus={..};memo={..};result={..}", where
     * a paid result is the order followed by success="true".
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = payV2(orderInfo, showPayLoading);
        String paidOrder = STATUS_PAID.equals(result.get("resultStatus")) ? result.get("result") + "&success=\"true\"" : "";
        return "resultStatus={" + result.get("resultStatus") + "};memo={" + result.get("memo") + "};result={" + paidOrder + "}";
    }

    /** Posts trade_status TRADE_SUCCESS with the order's out_trade_no and total_amount to its notify_url. */
    private static void notifyMerchant(String orderInfo) {
        try {
            Map<String, String> order = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String notifyUrl = order.get("notify_url");
            if (notifyUrl == null) {
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            String form = "trade_status=TRADE_SUCCESS&out_trade_no=" + URLEncoder.encode(order.getOrDefault("out_trade_no", ""), "UTF-8")
                    + "&total_amount=" + URLEncoder.encode(order.getOrDefault("total_amount", ""), "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }
}
