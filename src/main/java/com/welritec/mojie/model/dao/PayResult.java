/*
 * Copies the three known keys of the raw result map into fields; other keys are ignored, and a
 * missing key leaves its field null.
 */
package com.welritec.mojie.model.dao;

import android.text.TextUtils;

import java.util.Map;

/**
 * Result map of an Alipay payV2 call, read by key: resultStatus ("9000" is paid), result and memo.
 */
public class PayResult {

    public String resultStatus;
    public String result;
    public String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null instead of throwing.
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            // TextUtils.equals accepts null, so a null key in the map is skipped without an
            // exception.
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
