/*
 * Shows the user's watchlist stocks in a drag-and-sort list, lets the user reorder them by
 * dragging and unfollow one by removing its row, and posts the final order to the server on
 * leaving. onCreate binds the shared list to JazzAdapter and starts getGroups, whose response
 * fills that list. The drop and remove listeners then edit the list through the adapter, so the
 * list, the adapter and the screen stay in step. saveNewOrder runs before finish on both the back
 * key and the action bar up button, so the order is sent on either way out.
 */
package com.torrovia.yunvs;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobeta.android.dslv.DragSortListView;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.UserfulUtil;
import com.torrovia.yunvs.util.jsonparse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于管理自选股分组和自选股顺序
 */
public class ActivityMyStocketManager extends SherlockListActivity {
	

	private LayoutInflater inflater;
	private View layout;
	private PopupWindow popwindow;
	private JazzAdapter adapter;
	/**
	 * Backing list shared with JazzAdapter, holding stocks in display order with the top row
	 * first; onRemove and saveNewOrder read it.
	 */
	private List<GroupItem> list;
	
	
	/**
	 * Loading indicator, hidden once the watchlist request answers.
	 */
	private ProgressBar pbar; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warp_main);

		pbar = (ProgressBar)findViewById(R.id.progressBar1);
		
		

		// The cast requires the list in warp_main to be a DragSortListView; the three listeners
		// give it reordering, removal and drag-scroll speed.
		DragSortListView lv = (DragSortListView) getListView();

		lv.setDropListener(onDrop);
		lv.setRemoveListener(onRemove);
		lv.setDragScrollProfile(ssProfile);
		list = new ArrayList<GroupItem>();

		
		// The adapter exists before getGroups starts, so the callback's notifyDataSetChanged
		// always has an adapter to refresh.
		adapter = new JazzAdapter(list);
		
		setListAdapter(adapter);
		
		// The request is asynchronous; rows appear only when its onSuccess adds them.
		getGroups();
		ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.actionbar_null);//自定义logo的背景
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_bag));
        actionBar.setTitle("完成");
        actionBar.setDisplayHomeAsUpEnabled(false);
        
        // This second call overrides the false above, so the up arrow is shown and its taps reach
        // onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);//自带左上角返回键

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	saveNewOrder();
	        	finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Returning true consumes the back key, so the default handling cannot finish the screen
        // without the save above.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	saveNewOrder();
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			// Trace: for rows [A,B,C], drop(0, 2) takes A, removal leaves [B,C], and inserting at
			// 2 gives [B,C,A]; because the adapter wraps list, list changes the same way.
			GroupItem item = adapter.getItem(from);
			
			adapter.notifyDataSetChanged();
			adapter.remove(item);
			adapter.insert(item, to);
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// The unfollow request sends the row's stock code with "0"; the code is read from list
			// before the row is removed below, since removal shifts later indexes.
			HttpClient.SetMyStock(UserfulUtil.ReadSharedPerference(ActivityMyStocketManager.this, "yunvs_account", "token")
					, UserfulUtil.ReadSharedPerference(ActivityMyStocketManager.this, "yunvs_account", "user_id"),
					list.get(which).id.toString(), null, null, "0", new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					Toast.makeText(ActivityMyStocketManager.this, "取消关注", Toast.LENGTH_SHORT).show();
				}
				
			});
			// The row leaves the list at once, whatever the server answers; only a successful
			// response shows the toast.
			adapter.remove(adapter.getItem(which));
		}
	};

	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			// Above w = 0.8 the speed scales with row count, e.g. 20 rows give 20 / 0.001 = 20000;
			// otherwise it is linear, e.g. w = 0.5 gives 5.0.
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return adapter.getCount() / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};
	/**
	 * 重新排序自选股
	 */
	
	private void saveNewOrder(){
		// Orders are numbered from the bottom row up: for [A,B,C] the array holds C with order
		// "0", B with "1" and A with "2", so the top row gets the highest number.
		JSONArray jsonArray = new JSONArray();
		int i = 0, index = 0;
		for(i = list.size()-1; i >=0; i--){
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("stk_code", list.get(i).id);
				jsonObject.put("order", String.valueOf(index));
				
			} catch (JSONException e) {
				// If a put fails, the partly filled object is still added to the array.
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
			index++;
		}
		HttpClient.newGroupOredrs(
				UserfulUtil.ReadSharedPerference(ActivityMyStocketManager.this, "yunvs_account", "token"), 
				UserfulUtil.ReadSharedPerference(ActivityMyStocketManager.this, "yunvs_account", "user_id"),
				jsonArray.toString(), new AsyncResponse(ActivityMyStocketManager.this){

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Toast.makeText(ActivityMyStocketManager.this, "更新排序", Toast.LENGTH_SHORT).show();
					}
			
				});
	}
	
	/**
	 * 获取自选股列表
	 */
	private void getGroups(){
		HttpClient.GetMyStockInfo(
				UserfulUtil.ReadSharedPerference(ActivityMyStocketManager.this, "yunvs_account", "token"), 
				UserfulUtil.ReadSharedPerference(ActivityMyStocketManager.this, "yunvs_account", "user_id"),
				"", 
				new AsyncHttpResponseHandler(){				
					//请求数据成功之后的回调
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// The bar is hidden before parsing, so it goes away even when the body
							// is not valid JSON and parsing throws.
							pbar.setVisibility(View.GONE);
							JSONObject json = new JSONObject(content);
							String result = json.getString("result");
							GroupItem groupItem;
							// "500" is the success code here; the stock field is compared as a raw
							// string, so only an exact "[]" counts as empty.
							if(result.equals("500")){
								String stocks = json.getString("stock");
								
								if(!stocks.equals("[]")){
									ArrayList<HashMap<String, String>> listdate
									= jsonparse.JSONToList(stocks);
									for(HashMap<String, String> m:listdate){
										groupItem = new GroupItem(
												m.get("stk_name"),
												m.get("stk_code"),
												m.get("stk_price"));
										// Each GroupItem takes stk_name, stk_code and stk_price as
										// name, id and price; id is the code sent back by remove and
										// saveNewOrder.
										list.add(groupItem);	
									}
									// The parsed maps are cleared once their values have been
									// copied into GroupItems.
									listdate.clear();
								}else{
									Toast.makeText(ActivityMyStocketManager.this, "查询为空", 
											Toast.LENGTH_SHORT).show();
								}
								// Runs for both the filled and the empty case, so the list is
								// redrawn either way.
								adapter.notifyDataSetChanged();
							}else if(result.equals("501")){
								// On "501" the toast asks for a new login; JPush gets an empty
								// alias and an empty tag set with its result ignored, and
								// push_news in the yunvs preferences is set to "0".
								Toast.makeText(ActivityMyStocketManager.this,
										"令牌失效，请重新登录", Toast.LENGTH_SHORT).show();
								Set<String> tagSet = new LinkedHashSet<String>();  
								JPushInterface.setAliasAndTags(ActivityMyStocketManager.this,
										"",
										tagSet,
										new TagAliasCallback(){
											@Override
											public void gotResult(int arg0, String arg1,
													Set<String> arg2) {}
								});
								UserfulUtil.SharedPerferencesCreat(
										ActivityMyStocketManager.this,
										"yunvs", "push_news", "0");
							}else{
								Toast.makeText(ActivityMyStocketManager.this, "请求错误",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					//请求失败的回调
					@Override
					public void onFailure(Throwable error, String content) {
						// The progress bar is hidden on failure too, as in getGroup.
						super.onFailure(error, content);
						pbar.setVisibility(View.GONE);
						Toast.makeText(ActivityMyStocketManager.this,
								"抱歉！请检查网络连接或者稍后重试",Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	
	/**
	 * 获取所有的分组
	 */
	private void getGroup(){
		// Code "600" is success and "601" a timed-out session; a non-empty group array clears list
		// and redraws it, while an empty one is only logged. The progress bar is hidden on both
		// success and failure.
		HttpClient.GetMyStockGroup(
				UserfulUtil.ReadSharedPerference(ActivityMyStocketManager.this, "yunvs_account", "token"), 
				UserfulUtil.ReadSharedPerference(ActivityMyStocketManager.this, "yunvs_account", "user_id"),
				new AsyncHttpResponseHandler(){				
					//请求数据成功之后的回调
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						pbar.setVisibility(View.GONE);
						try {
							JSONObject json = new JSONObject(content);
							String result = json.getString("result");
							if(result.equals("600")){
								String group = json.getString("group");
								if(group.equals("[]")){
									System.out.println("没有分组");
								}else{
									jsonparse.JSONToList(group);
									
									list.clear();
									adapter.notifyDataSetChanged();
								}
							}else if(result.equals("601")){
								Toast.makeText(ActivityMyStocketManager.this,
										"验证超时，请重新登陆", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ActivityMyStocketManager.this, "请求错误",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					//请求失败的回调
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						pbar.setVisibility(View.GONE);
					}
				});
	}
	

	/**
	 * Rows use list_item_handle_right; super.getView inflates or reuses the row and fills
	 * R.id.text from toString, then getView sets both text views from the item.
	 */
	private class JazzAdapter extends ArrayAdapter<GroupItem> {
		

		private List<GroupItem> items;

		public JazzAdapter(List<GroupItem> items) {
			// The list is passed to ArrayAdapter and kept as items, so both refer to the same
			// list; position indexes into it.
			super(ActivityMyStocketManager.this, R.layout.list_item_handle_right, R.id.text, items);
			this.items = items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView text_name = (TextView) v.findViewById(R.id.text);
			TextView text_num = (TextView) v.findViewById(R.id.tv_num);
			
			text_name.setText(items.get(position).name);
			// The second text view shows the stock code (id), not price.
			text_num.setText(items.get(position).id);

			return v;
		}

	}

	/**
	 * One watchlist stock as received: name, code (id) and price; price is stored but the adapter
	 * never shows it, and toString gives the name that ArrayAdapter writes by default.
	 */
	private class GroupItem {
		public String name;
		public String id;
		public String price;

		public GroupItem(String name, String id, String price) {
			this.name = name;
			this.id = id;
			this.price = price;
		}

		@Override
		public String toString() {
			return name;
		}
	}
	
	@Override
	protected void onPause() {
	   super.onPause();
	   // MobclickAgent pause and resume are paired with the activity lifecycle so its analytics
	   // session follows the time this screen is shown.
	   MobclickAgent.onPause(this);
	} 
	@Override
	protected void onResume() {
	   super.onResume();
	   MobclickAgent.onResume(this);
	}
}
