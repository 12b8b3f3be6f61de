/*
 * A singleton, created on first use, whose asyncUploadLog reads the user id on the calling thread
 * and queues a task on ThreadPoolManager that writes the line, with its type, the uid and
 * Configs.outIp, to Logcat. initCloudChannel is static and separate: it starts the push SDK and
 * registers the device, logging either outcome.
 */
package com.welritec.mojie.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.welritec.mojie.model.Configs;

/**
 * App log lines for the Aliyun log service, and the set-up of the Aliyun push channel.
 * The type tags the line: "0" information, "1" request error, "4" push, "11" from H5, "100" scan results.
 */
public class SLSUtils {
    private static final String TAG = "SLSUtils";
    private static SLSUtils instance;

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized SLSUtils getInstance() {
        if (instance == null) {
            instance = new SLSUtils();
        }
        return instance;
    }

    /**
     * Queues the line on ThreadPoolManager, so the caller never waits for it.
     */
    public void asyncUploadLog(final String msg, final String type, Object callback) {
        // uid is read before queuing, so the line carries the user at call time even if it changes
        // before the task runs.
        final String uid = String.valueOf(SPUtil.get(Configs.APP_UID, ""));
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Unlike uid, Configs.outIp is read when the task runs, not when it is queued.
                Log.i(TAG, "type:" + type + ", uid:" + uid + ", ip:" + Configs.outIp + ", content:" + msg);
            }
        });
    }

    /**
     * 初始化云推送通道
     */
    public static void initCloudChannel(Context applicationContext) {
        // init must come before getCloudPushService; register reports its outcome later through
        // the callback.
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }
}
