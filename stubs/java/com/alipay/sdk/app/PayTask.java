// Stand-in for the Alipay SDK PayTask: a billing client that never charges; every payment answers unpaid (6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * No payment service is reachable, so {@link #payV2(String, boolean)} reports that the user did
 * not pay: resultStatus "6001" with a memo. Only a test may set the next answer, with
 * {@link #setNextResultForTest(Map)}; that answer is used once.
 */
public class PayTask {
    private static final AtomicReference<Map<String, String>> NEXT_RESULT = new AtomicReference<>();

    public PayTask(Activity activity) {
    }

    /** Called off the main thread by the app, as the real SDK requires. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Both arguments are ignored, unlike the Alipay SDK, which submits orderInfo and may show
        // a loading screen.
        Map<String, String> next = NEXT_RESULT.getAndSet(null);
        if (next != null) {
            return new HashMap<>(next);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }

    /** Test hook only: the answer of the next payV2 call (consumed once). Never called by the app. */
    public static void setNextResultForTest(Map<String, String> result) {
        NEXT_RESULT.set(result == null ? null : new HashMap<>(result));
    }
}
