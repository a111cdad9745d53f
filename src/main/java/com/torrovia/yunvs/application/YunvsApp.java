/*
 * Application entry point: when the process starts it stores screen size and density in static
 * fields, derives the touch band height from them, and sets up JPush (allowed push hours and
 * notification style). SetTag later links the logged-in user to a push alias. Other classes read
 * these static fields, so they hold their final values only after onCreate has run.
 */
package com.torrovia.yunvs.application;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torrovia.yunvs.util.UserfulUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class YunvsApp extends Application{
	public static int windowsWidth;
	public static int windowsHeight;

	public static int canTouchHeight = 200;

	public static float density;
	
	public static String TimeUpdate = "2013-08-26 14:50:11";

	public void onCreate(){
		super.onCreate();
		DisplayMetrics dm = new DisplayMetrics();  
	    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
	    final Display display = wm.getDefaultDisplay();
	    density = getApplicationContext().getResources().getDisplayMetrics().density;
	    windowsWidth = display.getWidth();  
	    windowsHeight = display.getHeight();
	    
	    // Swaps the two values without a temporary so that width is always the shorter side; e.g.
	    // width 800, height 480 gives height 1280, then width 480, then height 800.
	    if (windowsHeight < windowsWidth){
	    	windowsHeight += windowsWidth;
	    	windowsWidth = windowsHeight - windowsWidth;
	    	windowsHeight -= windowsWidth;
	    }
	    // Small screens keep 200 raw pixels; otherwise the 200 is scaled by density, e.g. density
	    // 1.5 gives 300.
	    if(windowsHeight < 500 ){
	    	canTouchHeight = 200;
	    }else{
	    	canTouchHeight = (int)(canTouchHeight * density);
	    }
	    
	    initJPUSH();
	}
	
	public static void SetTag(Context context){
	    String userid = UserfulUtil.ReadSharedPerference(context, "yunvs_account", "user_id");
	    // Only an id other than the literal string "null" is registered with the push service.
	    if(userid.equals("null")){
	    	System.out.println("this user has not login in");
	    }else{
	    	Set<String> tagSet = new LinkedHashSet<String>();
	    	// Registers the alias "uid" plus the stored id with an empty tag set; the callback
	    	// only prints the result code.
	    	JPushInterface.setAliasAndTags(context, "uid"+userid, tagSet, new TagAliasCallback(){

				@Override
				public void gotResult(int code, String arg1, Set<String> arg2) {
					System.out.println("set push:"+code);
				}	    		
	    	});
	    }
	    	
		
	}
	   private void initJPUSH() {   
	        JPushInterface.init(getApplicationContext());
	        // 一周七天 (0 = 周日 ... 6 = 周六)
	        Set<Integer> days=new HashSet<Integer>();   
	        days.add(0);   
	        days.add(1);   
	        days.add(2);   
	        days.add(3);   
	        days.add(4);   
	        days.add(5);   
	        days.add(6);           
	        // Allows pushes on every day of the week from hour 7 to hour 23.
	        JPushInterface.setPushTime(this,days,7,23);  
	        
			String value_Shake =  UserfulUtil.ReadSharedPerference(getApplicationContext(), "yunvs", "is_shake");
			// Only the stored value "1" selects vibration; any other value selects flashing
			// lights.
			if(value_Shake.equals("1")){
			    BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext()); 
			    builder.notificationDefaults = Notification.DEFAULT_VIBRATE; // 设置为震动
			    JPushInterface.setDefaultPushNotificationBuilder(builder);
			}else{
			    BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());   
			    builder.notificationDefaults = Notification.DEFAULT_LIGHTS;// 设置为闪灯  
			    
			    JPushInterface.setDefaultPushNotificationBuilder(builder);
			}
	        
	    } 
}
