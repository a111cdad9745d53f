/*
 * Shows the signed-in user's followed stocks in a pull-to-refresh list and lets each row be
 * opened, annotated, regrouped or unfollowed. The constructor builds the view and binds one shared
 * listdata list to the adapter. Each pull calls onRefresh, which calls getNews after a delay;
 * getNews fills that same list from the server and redraws it. A long press opens an action popup
 * from showPop, whose buttons open the remark or group popups. Every popup is stored in the shared
 * popwindow field, and the remark and group popups reuse the inflater that showPop sets.
 */
package com.torrovia.yunvs.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torrovia.yunvs.R;
import com.torrovia.yunvs.StockInfo;
import com.torrovia.yunvs.adapter.MyStockListAdapter;
import com.torrovia.yunvs.adapter.StockGroupListAdapter;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.diywidget.RefreshableListView;
import com.torrovia.yunvs.diywidget.RefreshableListView.OnRefreshListener;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.UserfulUtil;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that a pull gesture on the RefreshableListView calls onRefresh.
 */
public class MyStockList implements OnRefreshListener {
	private Context context;
	private RefreshableListView listView;
	private ArrayList<HashMap<String, String>> listdata;
	private MyStockListAdapter listAdapter;
	/**
	 * Starts at 1, and no shown code changes it, so each successful load in getNews clears
	 * listdata before adding rows.
	 */
	private int pagenum = 1;
	public View mainView;
	private Handler refreshHandler;
	String action;
	private Thread repaly ;
	/**
	 * Footer row built by initFootView; getNews attaches it only after a failed load and removes
	 * it when the next load starts.
	 */
	private View foodView;
	private String token;
	private String userid;
	private LayoutInflater inflater;
	private PopupWindow popwindow;
	private LinearLayout pop_layout;
	private View layout;
	String userId;
	private StockGroupListAdapter adapter;
	ArrayList<HashMap<String, String>> groupListData;
	/**
	 * Static, so one group filter is shared by every instance; it stays null until setGroupId is
	 * called, and that null is passed to GetMyStockInfo.
	 */
	private static String groupId=null;
	boolean flag;
	boolean flag_one;
	/**
	 * Leaves every field unset, so getView returns null; only the Context constructor gives a
	 * usable list.
	 */
	public MyStockList() {
	}

	@SuppressWarnings("deprecation")
	public MyStockList(Context context) {

		this.context = context;
		action="down";
		refreshHandler = new Handler();
		mainView = LayoutInflater.from(context).inflate(
				R.layout.listview_pullrefresh, null);
		listView = (RefreshableListView) mainView.findViewById(R.id.pull_to_refresh_listview);
	
		// The adapter holds this same list object, so later changes to listdata show once
		// notifyDataSetChanged is called.
		listdata = new ArrayList<HashMap<String, String>>();
		listAdapter = new MyStockListAdapter(context,listdata);
		listView.setAdapter(listAdapter);
		LinearLayout layout_head = (LinearLayout)mainView.findViewById(R.id.linear_head);
		layout_head.setVisibility(View.VISIBLE);
		// The token and user id are read once here; requests made through these fields use the
		// values saved at construction time.
		token = UserfulUtil.ReadSharedPerference(context, "yunvs_account","token");
		userid =UserfulUtil.ReadSharedPerference(context, "yunvs_account","user_id");
		listView.setOnRefreshListener(this);
		initFootView();
		listView.setOnItemClickListener(new OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent gointent = new Intent();
				gointent.setClass(MyStockList.this.context, StockInfo.class);
				// Subtracts one from the tapped list position, so a tap at position 1 sends index
				// 0 of listdata.
				gointent.putExtra("stock_num",position-1);
				System.out.println("arg2"+position);
				// Sends the whole loaded list, so StockInfo gets every row as well as the chosen
				// index; an ArrayList of HashMaps is Serializable, which lets it go in an Intent
				// extra.
				gointent.putExtra("listdate", listdata);
				MyStockList.this.context.startActivity(gointent);
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
	
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
				System.out.println("arg2:"+position);
				showPop(position);
				// Returning true consumes the long press, so the item click handler does not also
				// open StockInfo.
				return true;
			}
		});
	}
	
	/**
	 * Builds the footer view but does not attach it; attaching it is left to getNews on failure.
	 */
	private void initFootView() {
		foodView = LayoutInflater.from(context).inflate(R.layout.listview_foodview, null);
		LinearLayout linearfood = (LinearLayout) foodView.findViewById(R.id.but_food);
		ProgressBar pbar=(ProgressBar) foodView.findViewById(R.id.pbar_food);
		pbar.setVisibility(View.GONE);
		TextView tview = (TextView) foodView.findViewById(R.id.text_foot);
		tview.setText("下拉重新加载");
		linearfood.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	public View getView(){
		return mainView;
	}
	/**
	 * Receives the raw list position and converts it to a listdata index once; every button
	 * handler in the popup uses that index.
	 */
	private void showPop(final int position) {
	
		final int index =position-1;
		inflater =(LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.pop_stock_control, null);
		pop_layout =(LinearLayout)layout.findViewById(R.id.pop_layout);
		// The popup covers the whole screen; a tap on pop_layout dismisses it.
		popwindow = new PopupWindow(layout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// A background drawable is set because PopupWindow needs one to dismiss on the back key or
		// on outside touches on older Android versions.
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.setFocusable(true);
		popwindow.setOutsideTouchable(false);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		popwindow.showAtLocation((View) mainView.findViewById(R.id.linear_list), Gravity.CENTER, 0, 0);
		pop_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popwindow.dismiss();
			}
		});
		TextView text_name = (TextView)layout.findViewById(R.id.text_stock);
		Button but_remark = (Button)layout.findViewById(R.id.but_addnote);
		Button but_group =(Button)layout.findViewById(R.id.but_setgroup);
		Button but_attention = (Button)layout.findViewById(R.id.but_cancelattent);
		text_name.setText(listdata.get(index).get("stk_name"));
		// Read again each time the popup opens and used only for the login checks; the stored
		// string "null" counts as logged out.
		userId =UserfulUtil.ReadSharedPerference(context, "yunvs_account","user_id");
		but_remark.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				if(!userId.equals("null")){
					popwindow.dismiss();
					showRemarkPop(index);
				}else{
					Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
				}
				
				
			}
		});
		but_group.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				if(!userId.equals("null")){
					popwindow.dismiss();
					showSetGroup(index);
				}else{
					Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
				}
			}
		});
		//调用取消关注接口
		but_attention.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!userId.equals("null"))
				{
					// Passes "0" as the last argument to cancel following the stock, then calls
					// getNews so the list reloads without that row.
					HttpClient.SetMyStock(token, userid,listdata.get(index).get("stk_code").toString(),null,null,"0",new AsyncHttpResponseHandler(){
						 public void onSuccess(int statusCode, String content) {
							 super.onSuccess(statusCode, content);
							 Toast.makeText(context, "取消关注", Toast.LENGTH_SHORT).show();
							 popwindow.dismiss();
							 getNews();
						 }
					 });
				}else{
					Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
				}
			}
		});

	
	}
	/**
	 * 弹出设置分组popupWindow
	 */
	protected void showSetGroup(final int position) {
		// Relies on the inflater field set by showPop; this method is called only from showPop's
		// group button, so that field is already set.
		layout = inflater.inflate(R.layout.pop_setgroup, null);
		popwindow = new PopupWindow(layout, YunvsApp.windowsWidth-100,ViewGroup.LayoutParams.WRAP_CONTENT);
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.setFocusable(true);
		popwindow.setOutsideTouchable(false);
		
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		popwindow.showAtLocation((View) mainView.findViewById(R.id.linear_list), Gravity.CENTER, 0, 0);
		Button but_sure =(Button)layout.findViewById(R.id.but_sure);
		Button but_cancel = (Button)layout.findViewById(R.id.but_cancel);
		// Stays visible until the group request below either succeeds or fails.
		final ProgressBar pbar_group =(ProgressBar)layout.findViewById(R.id.pb_group);
		ListView list =(ListView)layout.findViewById(R.id.list_group);
		// A new list and adapter are made on each opening, so groups from an earlier popup are not
		// carried over.
		groupListData = new ArrayList<HashMap<String,String>>();
		adapter =new StockGroupListAdapter(context, groupListData);
		list.setAdapter(adapter);
		but_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The group choice is taken from the adapter's current state and sent with mode
				// "1"; only the reply code "800" closes the popup.
				String newlist =adapter.getNewDate();
				HttpClient.SetMyStock(UserfulUtil.ReadSharedPerference(context, "yunvs_account","token"),
						UserfulUtil.ReadSharedPerference(context, "yunvs_account","user_id"),
						listdata.get(position).get("stk_code"), null, newlist, "1", new AsyncHttpResponseHandler(){
							 public void onSuccess(String content) {
								 super.onSuccess(content);
								 try {
									JSONObject json = new JSONObject(content);
									String result =json.getString("result");
									if(result.equals("800")){
										popwindow.dismiss();
										Toast.makeText(context, "成功更新",Toast.LENGTH_SHORT).show();
									}else {
										Toast.makeText(context, "请求出错，请重新",Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(context, "请求出错，请重新",Toast.LENGTH_SHORT).show();
								}
							 }
							 @Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								Toast.makeText(context, "服务器无响应，请检查网络或稍后再试", Toast.LENGTH_LONG).show();
							
							}
						 });
			} 
		});
		but_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popwindow.dismiss();
			} 
		});
		// Fires after the popup is shown, so the group list starts empty and fills in when this
		// reply arrives.
		HttpClient.getStockGroup(UserfulUtil.ReadSharedPerference(context, "yunvs_account","token"),
				UserfulUtil.ReadSharedPerference(context, "yunvs_account","user_id"),
				listdata.get(position).get("stk_code"),new AsyncResponse(context) {
			public void onSuccess(String content) {
				super.onSuccess(content);
				pbar_group.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(content);
					String result = json.getString("result");
					// Code "120" carries the groups; a literal "[]" only shows a toast and leaves
					// the empty list as it is.
					if (result.equals("120")) {
						if (json.getString("stk_group").equals("[]")) {
							Toast.makeText( context, "还没设置分组", Toast.LENGTH_SHORT).show();
						} else {
							groupListData.clear();
							groupListData.addAll(jsonparse.JSONToList(json.getString("stk_group")));
							adapter.notifyDataSetChanged();
						}
					} else if (result.equals("121")) {
						Toast.makeText(context,
								"验证超时，请重新登陆",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(context,"请求错误", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				pbar_group.setVisibility(View.GONE);
				super.onFailure(error, content);
				Toast.makeText(context,"抱歉，请检查网络或者稍候重试",  Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	
	public void getNews(){
		// Removing the footer first means a failed load adds it back only once, not once per
		// failed attempt.
		listView.removeFooterView(foodView);
		// Passes the static groupId filter, which is null until setGroupId is called.
		HttpClient.GetMyStockInfo(token,userid,groupId,new AsyncHttpResponseHandler(){
			 public void onSuccess(String content) {		
				 super.onSuccess(content);			
				 // The refresh indicator is stopped before the reply is parsed, so it also stops
				 // when parsing fails.
				 listView.onRefreshComplete();
				 try {
					JSONObject json = new JSONObject(content);
					String result = json.getString("result");
					// Only code "500" changes listdata; an empty "[]" array clears the list, shows
					// "查询为空" and leaves the list empty.
					if(result.equals("500")){
						if(pagenum ==1){
							listdata.clear();
						}
						String stocks = json.getString("stock");
						if (stocks.equals("[]")) {
							Toast.makeText(context, "查询为空", Toast.LENGTH_SHORT).show();
						}else {
							ArrayList<HashMap<String, String>> list = jsonparse.JSONToList(stocks);
							System.out.println("list:"+list);
							for(HashMap<String, String> m:list){
								listdata.add(m);
							}
						}
						listAdapter.notifyDataSetChanged();
					}else if(result.equals("501")){
						Toast.makeText(context,"令牌失效，请重新登录", Toast.LENGTH_SHORT).show();
						Set<String> tagSet = new LinkedHashSet<String>();
					    JPushInterface.setAliasAndTags(context, "", tagSet,new TagAliasCallback() {
							@Override
							public void gotResult(int code, String alias,Set<String> tags) {
							
							}
						});
					    UserfulUtil.SharedPerferencesCreat(context, "yunvs", "push_news", "0");
					}else {
						Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
				}
			}
			 @Override
			public void onFailure(Throwable error, String content) {
	
				super.onFailure(error, content);
				listView.onRefreshComplete();
				// A failed load keeps the existing rows and adds the footer with its "pull to
				// reload" text.
				listView.addFooterView(foodView);
				Toast.makeText(context, "抱歉！请检查网络连接或者稍后重试", Toast.LENGTH_SHORT).show();
	
			}
		 });
		}

	/**
	 * 弹出备注popupWindow
	 */
	@SuppressLint("NewApi") private void showRemarkPop(final int position) {
		// Reuses the inflater set by showPop; this method is called only from showPop's remark
		// button.
		layout = inflater.inflate(R.layout.pop_remark, null);
		// Width is the screen width less 100 and height is the full screen width; for a width of
		// 720 the popup is 620 by 720.
		popwindow = new PopupWindow(layout, YunvsApp.windowsWidth-100,YunvsApp.windowsWidth);
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.setFocusable(true);
		popwindow.setOutsideTouchable(false);
		// These two settings let the soft keyboard open over the popup and resize it instead of
		// covering the EditText.
		popwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		
		popwindow.showAtLocation((View) mainView.findViewById(R.id.linear_list), Gravity.CENTER, 0, 0);
		final EditText edit = (EditText)layout.findViewById(R.id.edit__remark);
		Button but_sure =(Button)layout.findViewById(R.id.but_sure);
		Button but_cancel = (Button)layout.findViewById(R.id.but_cancel);
		InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY); 
        m.showSoftInput(edit,InputMethodManager.SHOW_IMPLICIT);
        // Calls toString on the stored remark, so every row must carry an stk_remark key or this
        // throws.
        edit.setText(listdata.get(position).get("stk_remark").toString());
		but_sure.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				HttpClient.SetMyStock(token, userid,listdata.get(position).get("stk_code").toString(),edit.getText().toString(),null,"1",new AsyncHttpResponseHandler(){
					 public void onSuccess(int statusCode, String content) {
						 super.onSuccess(statusCode, content);
						 Toast.makeText(context, "备注成功", Toast.LENGTH_SHORT).show();
						 // On success the in-memory row is updated as well, so reopening the popup
						 // shows the new remark without a reload.
						 listdata.get(position).put("stk_remark", edit.getText().toString());
						 popwindow.dismiss();
					 }
					 @Override
					public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							popwindow.dismiss();
							Toast.makeText(context, "服务器无响应，请检查网络或稍后再试", Toast.LENGTH_LONG).show();
						}	
				 });
				
				
			}
		});
		but_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popwindow.dismiss();
			}
		});
	}

	/**
	 * Writes the static field, so the new filter applies to every instance and takes effect on the
	 * next getNews call.
	 */
	public void setGroupId(String GroupID) {
		groupId = GroupID;
	}
	@Override
	public void onRefresh() {
		// Waits 1000 ms before reloading; the Handler runs the task on the looper of the thread
		// that built this object.
		refreshHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				action ="up";
				getNews();
			}
		}, 1000);
	}

	
}
