/*
 * Handles broadcasts with the action "show_message_detail" and ignores every other action,
 * including a null one. For a match it reads the serializable "messageInfo" extra, posts a
 * StateBean(3) event, stores the current time in seconds, and opens MessageDetailActivity with
 * that message.
 */
package com.welritec.mojie.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welritec.mojie.model.Configs;
import com.welritec.mojie.model.dao.MessageBean;
import com.welritec.mojie.model.dao.StateBean;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.vm.mine.MessageDetailActivity;

import org.greenrobot.eventbus.EventBus;

public class NotificationReceiver extends BroadcastReceiver {
	
	public NotificationReceiver() {
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction() == null){
			return;
		}
		switch (intent.getAction()) {
			case "show_message_detail"://showMessageDetail
				//获取传递过来的实体类
				MessageBean.Message messageInfo = (MessageBean.Message) intent.getExtras().getSerializable("messageInfo");
				EventBus.getDefault().post(new StateBean(3));
				// The time is stored as a string of whole seconds, e.g. 1700000000123 ms becomes
				// "1700000000".
				SPUtil.put(Configs.MESSAGE_UPDATE_TIME, (System.currentTimeMillis() / 1000) + "");
				Intent detailIntent = new Intent(context, MessageDetailActivity.class);
				// A receiver's context is not an activity, so starting one from it needs a new
				// task.
				detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				detailIntent.putExtra("MESSAGE_INFO", messageInfo);
				context.startActivity(detailIntent);
				break;
		}
	}
}
