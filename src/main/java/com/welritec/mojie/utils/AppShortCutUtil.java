/*
 * Keeps the badge number in a static field and broadcasts it along with the package and class of
 * the launcher activity, taken from the app's launch intent.
 */
package com.welritec.mojie.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标（未读消息数）
 */
public class AppShortCutUtil {

    /**
     * 当前角标数
     */
    public static int count = 0;

    /**
     * 设置角标数，通过通用的 BADGE_COUNT_UPDATE 广播通知桌面
     */
    public static void setCount(int num, Context context) {
        // count is set first, so it changes even when no broadcast goes out below.
        count = num;
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent or its component there is no class to name in the broadcast, so
        // the method returns without sending.
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        ComponentName component = launchIntent.getComponent();
        // The broadcast is sent without checking whether any launcher listens for this action, and
        // no result comes back.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", num);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
