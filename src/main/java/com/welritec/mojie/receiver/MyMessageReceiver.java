/*
 * Receives callbacks from the push SDK and acts only on pass-through messages. Each message's
 * title and content are printed, uploaded as an asynchronous log entry, and then posted on the
 * default EventBus as an AliPushEvent for any subscribers. Every notification callback is
 * overridden with an empty body, so arrival, click, open, removal and in-foreground notifications
 * are ignored here.
 */
package com.welritec.mojie.receiver;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.welritec.mojie.model.dao.AliPushEvent;
import com.welritec.mojie.utils.SLSUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class MyMessageReceiver extends MessageReceiver {

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        System.out.println("dev getTitle = " + cPushMessage.getTitle() + ",content = " + cPushMessage.getContent());
        String logContent = "getTitle = " + cPushMessage.getTitle() + ",content = " + cPushMessage.getContent();
        // The log text matches the printed line minus its prefix; "4" is passed as the entry's
        // second argument and null as the last.
        SLSUtils.getInstance().asyncUploadLog(logContent, "4", null);
        AliPushEvent aliPushEvent = new AliPushEvent(cPushMessage.getTitle(), cPushMessage.getContent());
        // Posting comes after logging, so a slow or failing subscriber cannot keep the message out
        // of the log.
        EventBus.getDefault().post(aliPushEvent);
    }

    /**
     * 处理通知到达事件.
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    /**
     * 处理没有动作的通知点击事件
     */
    @Override
    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    /**
     * 处理通知打开事件
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    /**
     * 处理通知删除事件
     */
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
    }

    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType,
                                               String openActivity, String openUrl) {
    }

}
