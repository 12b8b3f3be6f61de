/*
 * Runs one background thread that, while the service lives, sleeps 20 minutes and then requests
 * temporary storage credentials followed by the signed-in user's first page of messages.
 * onStartCommand creates the thread only when the field is null, and onDestroy interrupts it and
 * clears the field. Both requests are asynchronous posts whose handlers get the static
 * currentActivity at the time of the call. Message results update SplashActivity.hasMessage and go
 * to EventBus only when MessageActivity is on top, and every failure posts the same ErrorBean.
 */
package com.welritec.mojie.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.model.dao.BaseToken;
import com.welritec.mojie.model.dao.ErrorBean;
import com.welritec.mojie.model.dao.MessageBean;
import com.welritec.mojie.utils.SLSUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.vm.mine.MessageActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class PollingService extends Service {
	
	public PollingThread pollingThread;
	/**
	 * Never assigned in this class; used as the request handlers' activity and for the version and
	 * top-activity lookups.
	 */
	public static BaseActivity currentActivity;

	/**
	 * 获取消息
	 */
	public void loadMessages() {
		//未登录时不再获取消息
		if (TextUtils.isEmpty((String) SPUtil.get("APP_UID", ""))) {
			return;
		}
		//设置参数
		HashMap<String, Object> params = new HashMap<>();
		params.put("user_uuid", SPUtil.get("APP_UID", ""));
		params.put("page", 1);
		params.put("limit", 20);
		params.put("language", SPUtil.get("CURRENT_LANGUAGE_2", "en"));
		params.put("update_time", SPUtil.get("MESSAGE_UPDATE_TIME", "0"));
		RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("device/getMessage"), params, BaseResult.class, new RetrofitRequest.ResultHandler<BaseResult>(currentActivity) {
			@Override
			public void onBeforeResult() {

			}

			@Override
			public void onResult(BaseResult result) {
				if (result.getCode() == 0) {
					try {
						Gson gson = new Gson();
						String jsonStr = result.getData().toString();
						MessageBean messageBean = gson.fromJson(jsonStr, MessageBean.class);
						//记录是否有消息，消息页在前台时通知其刷新
						SplashActivity.hasMessage = messageBean.getList().size() > 0;
						// The existing list stays stale unless the page is on top; only the flag
						// changes otherwise.
						if (MessageActivity.class.getSimpleName().equals(Utils.getTopActivity(currentActivity))) {
							EventBus.getDefault().post(messageBean);
						}
					} catch (Exception e) {
						// A null data field or a null list throws here, so it is reported like a
						// non-zero code.
						EventBus.getDefault().post(new ErrorBean(1, "获取消息失败"));
					}
				} else {
					EventBus.getDefault().post(new ErrorBean(1, "获取消息失败"));
				}
			}

			@Override
			public void onAfterFailure() {
				EventBus.getDefault().post(new ErrorBean(1, "获取消息失败"));
			}
		});
	}

	/**
	 * 获取STS临时令牌
	 */
	public void fetchStsToken() {
		HashMap<String, Object> params = new HashMap<>();
		RetrofitRequest.sendPostAsynRequest(StrUtils.getRequestUrl("util/aliyun-sts/sts.php"), params, BaseToken.class, new RetrofitRequest.ResultHandler<BaseToken>(currentActivity) {
			@Override
			public void onBeforeResult() {

			}

			@Override
			public void onResult(BaseToken baseToken) {
				if (baseToken.getStatusCode() == 200) {
					// The values stay in static Configs fields; a non-200 status keeps the
					// previous ones.
					Configs.keyId = baseToken.getAccessKeyId();
					Configs.keySecret = baseToken.getAccessKeySecret();
					Configs.securityToken = baseToken.getSecurityToken();

					// This log entry is sent after every successful refresh, once the credentials
					// are in place.
					SLSUtils.getInstance().asyncUploadLog("启动APP," + "版本号：" + Utils.getPackageVersion(currentActivity), "0", null);
				}
			}

			@Override
			public void onAfterFailure() {

			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pollingThread != null) {
			// Wakes the thread from its sleep so the loop can end.
			pollingThread.interrupt();
			pollingThread = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands reuse the thread that is already running.
		if (pollingThread == null) {
			pollingThread = new PollingThread();
			pollingThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	public class PollingThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (!isInterrupted()) {
				// The first requests go out only after the first full 20-minute sleep, not at
				// start.
				try {
					//每20分钟轮询一次
					Thread.sleep(20 * 60 * 1000);
					//获取Sts Token
					fetchStsToken();
					//获取消息
					loadMessages();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Sleep clears the interrupt flag when it throws, so it is set again here to
					// end the loop.
					interrupt();
				}
			}
		}
	}

}
