/*
 * Shows a chat thread with one contact and keeps it current. onCreate reads the token and the
 * user's own id from shared preferences, takes the contact list and the selected index from the
 * intent, and sends a first "down" fetch. A background thread then posts to handler every 6
 * seconds, and each tick calls getNews for messages newer than the last one shown. Pulling the
 * list calls onRefresh, which fetches older messages with action "up" and puts them at the top.
 * SendNews posts the typed text and clears the box on success, and onDestroy clears flag to end
 * polling.
 */
package com.torrovia.yunvs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torrovia.yunvs.adapter.ChatDetaliedAdapter;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.diywidget.RefreshableListView;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.UserfulUtil;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChatDetailed extends SherlockListActivity implements RefreshableListView.OnRefreshListener{

	//定义空间
	RefreshableListView listView;
	EditText text;
	Button button;
	
	
	//得到的intent数据
	int position;
	List<HashMap<String, String>> listdate;
	
	//聊天内容的列表集合
	List<HashMap<String, String>> listdates;
	
	//聊天界面适配器
	ChatDetaliedAdapter chatDetaliedAdapter;
	
	//对双方id的记录
	private String userid,userids;
	
	//网络请求口令
	private String token;
	
	//监听的线程停止条件
	private Thread repaly;
	/**
	 * Loop condition for the poll thread. The thread checks it before each sleep, so after
	 * onDestroy clears it one more tick can still be posted.
	 */
	boolean flag;
	
	//handler
	private Handler refreshHandler;
	
	//请求消息类别
	String action;
	
	//判断消息第一次请求
	boolean flag_one;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		flag=true;
		setContentView(R.layout.activity_chat_detailed);
		
		listView=(RefreshableListView)findViewById(android.R.id.list);
		text=(EditText)findViewById(R.id.ed_comments);
		button=(Button)findViewById(R.id.btn_comments);
		// Main-thread handler used only to delay the pull request in onRefresh.
		refreshHandler=new Handler();
		action="down";
		
		token=UserfulUtil.ReadSharedPerference(this, "yunvs_account", "token");
		userid=UserfulUtil.ReadSharedPerference(this, "yunvs_account", "user_id");
		
		
		listdate=new ArrayList<HashMap<String,String>>();
		listdates=new ArrayList<HashMap<String,String>>();
		// The adapter is given listdates, which getNews grows in place and then follows with
		// notifyDataSetChanged.
		chatDetaliedAdapter=new ChatDetaliedAdapter(this, listdates);
		listView.setAdapter(chatDetaliedAdapter);
		
		Intent intent=getIntent();
		// listdate replaces the empty list created above and must be non-null for every later
		// get(position).
		listdate =(List<HashMap<String, String>>) intent.getSerializableExtra("listdate");
		// position indexes listdate for the title and relation_id. With the default of 100000,
		// listdate.get fails unless the caller passes a valid "arg2".
		position=intent.getIntExtra("arg2", 100000);
		userids=intent.getStringExtra("userid");
		
		//为listview注册刷新事件
		
		listView.setOnRefreshListener(this);
		
		//监听发送，对单个用户回复消息
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SendNews(ActivityChatDetailed.this);
			}
		});
		//拉取新消息
		getNews(ActivityChatDetailed.this);
		
		//创建线程自动刷新消息
		repaly=new Thread(new Runnable() {
			
			public void run() {
				System.out.println("thread_flag"+flag);
				// A caught InterruptedException clears the thread's interrupt status, so after an
				// interrupt during sleep only flag can end the loop.
				while(!Thread.currentThread().isInterrupted()&&flag){
					try{Thread.sleep(6000);}catch (InterruptedException e) {e.printStackTrace();}
					// The empty message is handled on the thread that built handler, so getNews
					// and its list updates run there and not on this worker thread.
					handler.sendMessage(handler.obtainMessage());
				}
			}
		});
		repaly.start();
		
		//获取actionbar
		ActionBar actionBar = getSupportActionBar();
		//设置actionbar背景
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bag));
		//设置图标和标题
		if(UserfulUtil.ReadSharedPerference(this, "yunvs", "couster").equals("0")){
		actionBar.setIcon(R.drawable.headpics);
		actionBar.setTitle(listdate.get(position).get("username"));
		}else{
			actionBar.setIcon(R.drawable.headpic);
			actionBar.setTitle(listdate.get(position).get("username"));
		}
		
		//设置显示home按钮
		actionBar.setDisplayHomeAsUpEnabled(false);
		// The final call leaves the up arrow shown, and onOptionsItemSelected closes the screen
		// when it is tapped.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
	}
	
	
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			System.out.println("myaid");
			flag_one=true;
			// Ticks fetch nothing while action is "up"; onRefresh sets it to "up" only for the
			// request it sends, so polling for newer messages goes on after a pull.
			if(action.equals("up")){
				
			}else{
			getNews(ActivityChatDetailed.this);
			}
		}
		
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch(item.getItemId()){
		// The home icon finishes this activity, which returns to whatever screen started it.
		case android.R.id.home:
			finish();
			result=true;
			break;
		default:
			result=super.onOptionsItemSelected(item);	
		}
		return result;
	}
	
	//拉取新消息
	 public void getNews(final Context context){
	    	// The cursor is the oldest shown message for "up" and the newest for "down"; the answer
	    	// goes to the end that its request asked for, whatever action is by then.
	    	final boolean up=action.equals("up");
	    	// With no messages shown yet the cursor is null, so the first request carries no
	    	// msg_id.
	    	HttpClient.GetMyChatDetalied(token, userid,listdate.get(position).get("relation_id"),listdates.isEmpty()?null:listdates.get(up?0:listdates.size()-1).get("msg_id"),action, new AsyncHttpResponseHandler(){
	    		@Override
	    		public void onSuccess(String content) {
	    		super.onSuccess(content);
	    		// The pull spinner is stopped before parsing, so it stops even when the body is
	    		// not valid JSON.
	    		listView.onRefreshComplete();
	    		try{
	    		JSONObject json=new JSONObject(content);
	    		// getString throws JSONException when the key is missing; the catch below only
	    		// prints it and leaves the list unchanged.
	    		String result=json.getString("result");
	    		
	    		if(result.equals("600")){
	    			System.out.println("jjxaaa1");
	    			String news=json.getString("msg_info");
	    			
	    			// Only the exact text "[]" is skipped. An empty array written any other way is
	    			// still parsed and adds no items.
	    			if(!news.equals("[]")){
	    				ArrayList<HashMap<String, String>> list=jsonparse.JSONToList(news);
	    				for (HashMap<String, String> m : list){
	    					
	    					if(up){
	    						// Inserting each item at index 0 reverses the batch. Server items
	    						// a, b, c placed over an existing x give c, b, a, x.
	    						listdates.add(0,m);
	    					}else{
	    						listdates.add(m);
	    					}
	    				}
	    				chatDetaliedAdapter.notifyDataSetChanged();
	    				// Only fetches of newer messages jump to the bottom, so loading older ones
	    				// does not throw the reader to the end.
	    				if(!up){
	    					listView.setSelection(listdates.size());
	    				}
	    			}
	    		}else if(result.equals("601")){
	    			System.out.println("jjxaaa2");
	    			Toast.makeText(context, "令牌失效，请重新登录", Toast.LENGTH_SHORT).show();
	    			Set<String>tagSet=new LinkedHashSet<String>();
	    			// Result 601 shows the re-login toast, resets the push alias and tags, and
	    			// stores push_news as "0"; the activity stays open.
	    			JPushInterface.setAliasAndTags(context, "",tagSet, new TagAliasCallback(){
						@Override
						public void gotResult(int arg0, String arg1,
								Set<String> arg2) {}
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
	    		super.onFailure(error,content);
	    		Toast.makeText(context, "抱歉！请检查网络连接或者稍后重试", Toast.LENGTH_SHORT).show();
	    		}
	    	});
		}
	    
	    //发送新消息
	    public void SendNews(final Context context){
	    	// Only input that is blank after trimming is refused, and the untrimmed text is what
	    	// gets sent.
	    	if(!text.getText().toString().trim().equals("")){
	    	HttpClient.SendMyChatDetalied(token, userid,listdate.get(position).get("relation_id"),text.getText().toString(), new AsyncHttpResponseHandler(){
	    		@Override
	    		public void onSuccess(String content) {
	    		super.onSuccess(content);
	    		try{
	    		JSONObject json=new JSONObject(content);
	    		String result=json.getString("result");
	    		if(result.equals("600")){
	    			// Success clears the box but adds nothing to listdates. The sent message
	    			// appears once a later "down" fetch returns it.
	    			action="down";
	    			 System.out.println("jjxaaa1"+listdates.size());
	    			text.setText("");
	    			String news=json.getString("msg_info");
	    			if(!news.equals("[]")){
	    				jsonparse.JSONToList(news);
	    				HashMap<String, String> m = new HashMap<String, String>();
	    			}
	    		}else if(result.equals("601")){
	    			System.out.println("jjxaaa2");
	    			Toast.makeText(context, "令牌失效，请重新登录", Toast.LENGTH_SHORT).show();
	    			Set<String>tagSet=new LinkedHashSet<String>();
	    			JPushInterface.setAliasAndTags(context, "",tagSet, new TagAliasCallback(){
						@Override
						public void gotResult(int arg0, String arg1,
								Set<String> arg2) {}
	    			});
	    			UserfulUtil.SharedPerferencesCreat(context, "yunvs", "push_news", "0");
	    		}else{
	    			System.out.println("jjxaaa3");
	    			Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	    		
	    	}
	    	@Override
	    	public void onFailure(Throwable error, String content) {
	    		super.onFailure(error,content);
	    		Toast.makeText(context, "抱歉！请检查网络连接或者稍后重试", Toast.LENGTH_SHORT).show();
	    		}
	    	});
	    	}else{
    			Toast.makeText(context, "输入内容不能为空", Toast.LENGTH_SHORT).show();
    		}
	    }
	    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // The poll loop stops only after its current sleep ends, and a message already queued on
		 // handler can still call getNews.
		 flag=false;
	}

	@Override
	public void onRefresh() {
		// The request is delayed by one second after the pull gesture. It reuses getNews with
		// action set to "up" to load older messages, then sets it back to "down" for the polls.
		refreshHandler.postDelayed(new Runnable() {
			  
	    	@Override
	    	public void run() {
	    		// getNews reads action when it builds the request, so setting it back to "down"
	    		// right after does not change this pull.
	    		action="up";
	    		getNews(ActivityChatDetailed.this);
	    		action="down";
	    	}
	    }, 1000);
		
	}
	 @Override
		protected void onRestart() {
			super.onRestart();
			 YunvsApp.SetTag(this);
		}
	    @Override
		protected void onPause() {
	    	super.onPause();   
	    	JPushInterface.onPause(this);
	    	YunvsApp.SetTag(this);
	    }
	    @Override
		protected void onResume() {
			super.onResume();
			// Saves this chat's index under "count" in the "yunvs" preferences on every resume.
			UserfulUtil.SharedPerferencesCreat(this, "yunvs", "count", String.valueOf(position));
			JPushInterface.onResume(this);
		}
	
}
