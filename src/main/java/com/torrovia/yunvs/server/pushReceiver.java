/*
 * Tracks JPush notifications in a static list and routes the user when one is opened. Each
 * received notification becomes a map of alert text, type and id. That map is appended to the
 * list, and then the service registered for the play action is started. When a notification is
 * opened, a lone pending notice goes straight to its screen by type. Zero or several notices go to
 * NotifyList with the whole list, and the list is cleared either way.
 */
package com.torrovia.yunvs.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.torrovia.yunvs.ActiviyChatList;
import com.torrovia.yunvs.NewsPaper;
import com.torrovia.yunvs.NotifyList;
import com.torrovia.yunvs.TabMainActivity;
import com.torrovia.yunvs.util.UserfulUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class pushReceiver extends BroadcastReceiver {
	/**
	 * Shared by every broadcast in the process and emptied only on opening, so it holds all
	 * notices received since the last open.
	 */
	public static List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras(); 
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("value", bundle.getString(JPushInterface.EXTRA_ALERT));
			// 取出推送消息内容
				try {
					// Missing extras read as "" and fail to parse like extras that are not JSON.
					JSONObject js=new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, ""));
					map.put("type", js.getString("type"));
					map.put("id", js.getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
					// Without both keys the notice has no target: the empty type opens the main tabs.
					map.put("type", "");
					map.put("id", "");
				}
				// Type "3" bumps the count preference by one, e.g. a stored "4" becomes "5"; the
				// stored value must parse as an int or parseInt throws.
				if(map.get("type").toString().equals("3")){
					String num=UserfulUtil.ReadSharedPerferences(context, "yunvs", "count");
					int count=Integer.parseInt(num);
					UserfulUtil.SharedPerferencesCreat(context, "yunvs", "count", String.valueOf(count+1));
				}
				
			list.add(map);
			Intent i= new Intent("com.torrovia.yunvs.server.play");
			context.startService(i);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// An empty list also takes the else branch and opens NotifyList with nothing in it,
			// for example when the process was restarted since the notice arrived and the static
			// list started empty.
			if(list.size()==1){
				HashMap<String, String> notice=list.get(0);
				list.clear();
				String id=notice.get("id").toString();
				String type=notice.get("type").toString();
				if(type.equals("3")){
					Intent myintent;
					myintent=new Intent(context,ActiviyChatList.class);
					myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(myintent);
				}else if (type.equals("")) {
					Intent myintent;
					myintent=new Intent(context,TabMainActivity.class);
					myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(myintent);
				}else{
					Intent	gointent=new Intent(context,NewsPaper.class);
					gointent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					gointent.putExtra("id", id);
					// Any type other than "3" and "" must be numeric here, e.g. type "5" with id
					// "12" opens NewsPaper with the int 5 and the id "12".
					gointent.putExtra("type", Integer.valueOf(type));		
					context.startActivity(gointent);
				}
			}else{
				Intent gointent=new Intent();  
				gointent.setClass(context, NotifyList.class);  
				gointent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				gointent.putExtra("listdate",(Serializable)list);
				context.startActivity(gointent); 
				JPushInterface.clearAllNotifications(context);
				list.clear();
			}
		} 
	} 
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {				
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
				System.out.println("jjxxxssssaaa"+bundle.getString(key)+bundle.getInt(key));
			}	
		}
		return sb.toString();
	}

}
