/*
 * Thin wrapper over the Umeng analytics SDK: init sets it up for phone devices with automatic page
 * tracking, and onEvent reports a named event using the application context from BaseApplication.
 */
package com.welritec.mojie.utils;

import android.content.Context;

import com.welritec.mojie.base.BaseApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class GsUtils {

    public static  void init(Context context) {
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public static void onEvent(String eventId) {
        MobclickAgent.onEvent(BaseApplication.getContext(), eventId);
    }
}
