/*
 * Shows short toasts through the application context, all sharing one throttle. canShow stamps the
 * current second on success. Any message asked for within two seconds of the last shown one is
 * dropped rather than queued, so a string, a resource id or a translated key all share that same
 * limit.
 */
package com.welritec.mojie.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast统一管理类
 */
public class ToastUtils {
    /**
     * 上次显示Toast时的时间，秒级时间戳
     */
    public static long lastShowTime = 0;

    /**
     * The time is kept in whole seconds, so the real gap varies. Example: a toast at 100.9s stores
     * 100, and a call at 102.0s computes 2 and is allowed after only 1.1 seconds. Only an allowed
     * call updates the timestamp.
     */
    public static boolean canShow() {
        long now = System.currentTimeMillis() / 1000;
        if (now - lastShowTime < 2) {
            return false;
        }
        lastShowTime = now;
        return true;
    }


    /**
     * 显示Toast
     *
     * @param context
     * @param stringId
     */
    public static void showMessage(Context context, int stringId) {
        if(!canShow()){
            return;
        }
        Toast.makeText(context.getApplicationContext(), stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast
     *
     * @param context
     * @param tip
     */
    public static void showMessage(Context context, String tip) {
        if(!canShow()){
            return;
        }
        Toast.makeText(context.getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast
     *
     * @param context
     * @param key
     */
    public static void showMessageByKey(Context context, String key) {
        if(!canShow()){
            return;
        }
        // Text is resolved through StrUtils.getLanguage(key), so an untranslated key can show
        // empty text.
        Toast.makeText(context.getApplicationContext(), StrUtils.getLanguage(key), Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast
     *
     * @param context
     * @param stringId
     */
    public static void showTipMsg(Context context, int stringId) {
        // Behaves the same as showMessage with a resource id, under the same throttle.
        if(!canShow()){
            return;
        }
        Toast.makeText(context.getApplicationContext(), stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast
     *
     * @param context
     * @param tip
     */
    public static void showTipMsg(Context context, String tip) {
        if(!canShow()){
            return;
        }
        Toast.makeText(context.getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
    }

}
