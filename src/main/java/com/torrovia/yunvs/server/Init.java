/*
 * Sets up push messaging when its broadcast arrives. It initializes the JPush client, applies the
 * tag through YunvsApp.SetTag, and installs a default notification builder chosen from the
 * is_shake preference. It then starts the service registered for the initservice action.
 */
package com.torrovia.yunvs.server;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.util.UserfulUtil;

public class Init extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
    	JPushInterface.init(context);  
		YunvsApp.SetTag(context);
		String is_shake=UserfulUtil.ReadSharedPerference(context, "yunvs", "is_shake");		
		// Only the exact string "1" picks vibration; any other stored value falls back to the
		// notification light.
		if(is_shake.equals("1")){
			BasicPushNotificationBuilder b = new BasicPushNotificationBuilder(context);
			b.notificationDefaults = Notification.DEFAULT_VIBRATE; // 设置为震动
			JPushInterface.setDefaultPushNotificationBuilder(b);
		}else{
			BasicPushNotificationBuilder b = new BasicPushNotificationBuilder(context);
			b.notificationDefaults = Notification.DEFAULT_LIGHTS; // 设置为闪光
			JPushInterface.setDefaultPushNotificationBuilder(b);
		}
		Intent i= new Intent("com.torrovia.yunvs.server.initservice");
 		context.startService(i);
	} 
}
