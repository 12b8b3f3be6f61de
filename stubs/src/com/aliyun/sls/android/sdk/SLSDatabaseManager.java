// Stand-in for the Aliyun Log Service SDK (com.aliyun.openservices:aliyun-log-android-sdk): the local store the
// SDK keeps logs in until they are sent. The log service can't be reached here; the app's SLSUtils writes its
// log lines to the device log instead.
package com.aliyun.sls.android.sdk;

import android.content.Context;

public class SLSDatabaseManager {
    private static final SLSDatabaseManager instance = new SLSDatabaseManager();
    private Context context;

    public static SLSDatabaseManager getInstance() {
        return instance;
    }

    public void setupDB(Context context) {
        // Only keeps the context here; the SDK creates its database.
        this.context = context;
    }
}
