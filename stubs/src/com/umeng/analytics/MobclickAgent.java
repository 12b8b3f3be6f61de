// Stand-in for the Umeng analytics SDK (com.umeng.umsdk:asms/analytics): event counting. Events go to the device
// log only.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    private static PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId) {
        // Only logs; the Umeng SDK records and uploads the event.
        Log.d("MobclickAgent", "onEvent: " + eventId);
    }
}
