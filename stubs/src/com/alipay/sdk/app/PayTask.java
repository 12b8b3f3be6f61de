// Stand-in for the Alipay SDK (com.alipay.sdk:alipaysdk-android): payment. No payment can be made here, so every
// payment answers resultStatus "6001" (not paid, cancelled); only a test may set the answer of the next call.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextResultForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the resultStatus the next payV2 call answers (e.g. "9000"); later calls answer unpaid again. */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextResultForTest = resultStatus;
    }

    private static synchronized String takeNextResult() {
        String status = nextResultForTest;
        nextResultForTest = null;
        return status;
    }

    /**
     * Returns at once without reading orderInfo or showing anything, whereas Alipay's payV2 blocks
     * its thread while the user pays.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = takeNextResult();
        Map<String, String> result = new HashMap<>();
        if (status == null) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
        } else {
            result.put("resultStatus", status);
            result.put("memo", "");
        }
        result.put("result", "");
        return result;
    }
}
