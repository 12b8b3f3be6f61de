// Stand-in for the Aliyun mobile push SDK (com.aliyun.ams:alicloud-android-push): the push channel. No push server
// can be reached here, so registering and binding an account succeed locally and nothing is ever pushed.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;
    private String account;

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            // Random per instance, unlike the SDK's device id, which stays fixed per device.
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) {
            callback.onSuccess(deviceId);
        }
    }

    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        if (callback != null) {
            callback.onSuccess(account);
        }
    }
}
