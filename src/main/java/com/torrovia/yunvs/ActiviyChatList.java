/*
 * Shows the signed-in user's chat contacts in a pull-to-refresh list and keeps that list up to
 * date. The token and user id are read from the "yunvs_account" preferences in onCreate, and
 * getNews sends them with every GetMyChat request. Three things call getNews: a pull gesture, each
 * resume, and a background poller. While the screen is resumed, the poller posts to the handler
 * about every six seconds, so getNews runs on the main thread and can refill listdate in place and
 * notify the adapter. Tapping a row opens the detail screen with the whole list.
 */
package com.torrovia.yunvs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torrovia.yunvs.adapter.ChatAdapter;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.diywidget.PullToRefreshListView;
import com.torrovia.yunvs.diywidget.PullToRefreshListView.OnRefreshListener;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.UserfulUtil;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiviyChatList extends SherlockListActivity {
	PullToRefreshListView listView;
	/**
	 * Rows shared with chatAdapter; getNews clears and refills this same instance, because the
	 * adapter was built on it in onCreate.
	 */
	ArrayList<HashMap<String,String>> listdate;
	private String token,userid;
	ChatAdapter chatAdapter;
	/**
	 * Loop condition for the poller: set true on resume and false on pause and on destroy.
	 */
	private boolean flag;
	/**
	 * Built on the main thread along with the activity, so messages posted by the poller are
	 * handled there, where touching the list view is allowed.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			getNews(ActiviyChatList.this);
		}
		
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		flag=true;
		 token = UserfulUtil.ReadSharedPerference(
					ActiviyChatList.this, "yunvs_account", "token");
		userid = UserfulUtil.ReadSharedPerference(
				ActiviyChatList.this, "yunvs_account", "user_id");
		 listdate=new ArrayList<HashMap<String,String>>();
		listView = (PullToRefreshListView) findViewById(android.R.id.list);
		chatAdapter=new ChatAdapter(ActiviyChatList.this, listdate);
		listView.setAdapter(chatAdapter);
		 listView.setOnRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh() {
					getNews(ActiviyChatList.this);
				}
			});
			
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long arg3) {
						Intent gointent=new Intent();
						gointent.setClass(ActiviyChatList.this, ActivityChatDetailed.class);
						gointent.putExtra("listdate", listdate);
						// The detail screen gets the full list, the tapped row's "userid" and the
						// position; the list goes as a Serializable extra.
						gointent.putExtra("userid", listdate.get(position).get("userid"));
						gointent.putExtra("arg2", position);
						startActivity(gointent);
					}
					
				});
				// 显示屏幕左上角的应用图标
				ActionBar actionBar = getSupportActionBar();
				actionBar.setIcon(R.drawable.head);
				actionBar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.actionbar_bag));
				actionBar.setTitle("好友列表");
				actionBar.setDisplayHomeAsUpEnabled(false);
				// 显示返回的箭头
				actionBar.setDisplayHomeAsUpEnabled(true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		JPushInterface.onResume(this);
		flag=true;
		// A fresh thread is created on each resume; onPause interrupts the one from the last
		// resume, so only one poller runs at a time.
		repaly=new Thread(new Runnable() {
			
			@Override
			public void run() {
				while ((!Thread.currentThread().isInterrupted()) && flag) {
					try {
						// An interrupt (from onPause) ends this poller, even if a resume has set
						// the flag again.
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					// Each wake-up posts one empty message; the handler ignores its content and
					// just calls getNews.
					handler.sendMessage(handler.obtainMessage());
				}
			}
		});
		repaly.start();
		// Fetches once right away rather than waiting six seconds for the first poll.
		getNews(this);
	}
	@Override
	protected void onRestart(){
		super.onRestart();
		
	}
	public void getNews(final Context context){
		HttpClient.GetMyChat(token, userid, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				System.out.println("jjxaaass" + content);
				// Stops the pull-to-refresh indicator whatever the reply holds; onFailure does the
				// same, so a pull never stays stuck spinning.
				listView.onRefreshComplete();
				// 判断token是否失效
				try {					
					// Cleared only for a "600" reply, just before the new rows go in; a reply that is
					// malformed or not "600" leaves the shown rows as they are.
					JSONObject json=new JSONObject(content);
					String result=json.getString("result");
					if(result.equals("600")){
						System.out.println("jjxaaa1" + token);
						String news=json.getString("relation");
						// An empty "relation" array clears the rows and shows a notice without
						// parsing anything.
						if(news.equals("[]")){
							listdate.clear();
							Toast.makeText(context, "查询为空", Toast.LENGTH_SHORT).show();
						}else{
							ArrayList<HashMap<String, String>> list=jsonparse.JSONToList(news);
							listdate.clear();
							for(HashMap<String, String> m:list){
								listdate.add(m);
								System.out.println("jjjxfexxxxx" + m.get("new_msg_num")
										.toString());// 增减hashmap
							}
						}
						chatAdapter.notifyDataSetChanged();
					}else if(result.equals("601")){
						Toast.makeText(context, "令牌失效，请重新登录", Toast.LENGTH_SHORT).show();
						Set<String> tagSet=new LinkedHashSet<String>();
						JPushInterface.setAliasAndTags(context, "", tagSet,new TagAliasCallback() {
							
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
								
							}
						});
						UserfulUtil.SharedPerferencesCreat(context, "yunvs", "push_news", "0");
					}else{
						Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				listView.onRefreshComplete();
				Toast.makeText(context, "抱歉！请检查网络连接或者稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	protected void onPause(){
		super.onPause();
		// Stops the poller now, so polling does not go on while the screen is hidden.
		flag=false;
		repaly.interrupt();
		JPushInterface.onPause(this);
		YunvsApp.SetTag(this);
	}
	@Override
	protected void onStop(){
		super.onStop();
	}
	/**
	 * Assigned in onResume, which the lifecycle always runs before onPause reads it.
	 */
	Thread repaly;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Makes the poller loop stop at its next check if it is still running.
		flag=false;
		
	}

}
