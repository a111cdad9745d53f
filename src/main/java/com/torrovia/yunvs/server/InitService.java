/*
 * Runs as an unbound started service, since onBind gives null. On every start it initializes
 * JPush, reapplies the tag and rebuilds the default notification builder from the is_shake
 * preference. Because the builder is rebuilt in each onStart, a changed preference takes effect at
 * the next start.
 */
package com.torrovia.yunvs.server;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.IBinder;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.util.UserfulUtil;

public class InitService extends Service {
	
	private MediaPlayer player;
	String time;
	boolean thread,flag;
	private int numStartInsert;
	private int count=0;
	SQLiteDatabase db;
	String listsize;
	int counts=0;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		JPushInterface.init(this);  
		YunvsApp.SetTag(this);
		
		String is_shake=UserfulUtil.ReadSharedPerference(this, "yunvs", "is_shake");
		
		if(is_shake.equals("1")){
			BasicPushNotificationBuilder b = new BasicPushNotificationBuilder(this);
			b.notificationDefaults = Notification.DEFAULT_VIBRATE; // 设置为震动
			JPushInterface.setDefaultPushNotificationBuilder(b);
		}else{
			BasicPushNotificationBuilder b = new BasicPushNotificationBuilder(this);
			b.notificationDefaults = Notification.DEFAULT_LIGHTS; // 设置为闪光
			JPushInterface.setDefaultPushNotificationBuilder(b);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops playback only if a player was assigned; the null check lets the service be
		// destroyed when none ever was.
		if (player != null) {
			player.stop();
		}
	}
	
}
