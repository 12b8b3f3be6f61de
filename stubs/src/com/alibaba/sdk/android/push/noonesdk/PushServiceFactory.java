// Stand-in for the Aliyun mobile push SDK (com.aliyun.ams:alicloud-android-push): entry point of the push service.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService cloudPushService = new CloudPushService();
    private static Context appContext;

    public static void init(Context context) {
        // Only keeps the context here; the SDK's init also sets up its push service.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CloudPushService getCloudPushService() {
        return cloudPushService;
    }
}
