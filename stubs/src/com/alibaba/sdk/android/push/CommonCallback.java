// Stand-in for the Aliyun mobile push SDK (com.aliyun.ams:alicloud-android-push): result callback of push calls.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
