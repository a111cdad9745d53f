/*
 * An activity that lets the user reorder, delete and rename their stock groups in a drag-sort
 * list. onCreate sets up an empty list backed by JazzAdapter and calls getGroup, which fetches the
 * groups from the server and fills that list. A drag reorders the shared list locally through
 * onDrop, and a swipe deletes the group on the server and locally through onRemove. Tapping a row
 * opens popRename, which renames the group on the server and in place. The new order is sent to
 * the server by saveNewOrder, which is called only when the user leaves through the home button or
 * the Back key.
 */
package com.torrovia.yunvs;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobeta.android.dslv.DragSortListView;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.UserfulUtil;
import com.torrovia.yunvs.util.jsonparse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetStockGroupList extends SherlockListActivity {

	/**
	 * The same list object is handed to JazzAdapter, so ArrayAdapter's remove and insert change it
	 * directly, and saveNewOrder, onRemove and the row click all read positions from it.
	 */
	private List<GroupItem> list;
	private JazzAdapter adapter;
	private PopupWindow popwindow;
	/**
	 * Group names taken from the launching intent's "name" extra; renames and deletes on this
	 * screen keep it in step, and popRename checks it to reject a name already in use.
	 */
	private List<String> groupdata;

	private LayoutInflater inflater;
	private View layout;
	private ProgressBar pbar;
	private TextView warp_text;
	private TextView warp_name;
	private TextView warp_code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warp_main);
		initview();
		groupdata = (List<String>) getIntent().getSerializableExtra("name");
		// pbar must be assigned before getGroup runs, since both of its callbacks hide it.
		pbar = (ProgressBar) this.findViewById(R.id.progressBar1);
		// This cast holds only if the list in warp_main is a DragSortListView.
		DragSortListView lv = (DragSortListView) getListView();
		lv.setDropListener(onDrop);
		lv.setRemoveListener(onRemove);
		lv.setDragScrollProfile(ssProfile);

		list = new ArrayList<GroupItem>();

		adapter = new JazzAdapter(list);

		setListAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The position indexes list directly, which matches the adapter rows because the
				// adapter wraps the same list.
				popRename(position, list.get(position));
			}
		});

		// The request is asynchronous, so the list stays empty until the response arrives.
		getGroup();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.actionicon);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bag));
		actionBar.setTitle("分组排序/删除/重命名");
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

	}

	private void initview() {
		warp_text = (TextView) this.findViewById(R.id.warp_text);
		warp_text
				.setText("操作说明\n←→按住单个分组左右拖动可以删除单个分组\n↑↓按住每个分组右侧图标上下拖动可以改变顺序按住分组名称从命名");
		warp_name = (TextView) this.findViewById(R.id.warp_name);
		warp_name.setText("分组名称");
		warp_code = (TextView) this.findViewById(R.id.warp_code);
		// Rows show only a group name, so the code column header is hidden.
		warp_code.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The order is saved before finishing; the request is asynchronous and may complete
			// after the activity is gone.
			saveNewOrder();
			finish();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		// Back saves the current order just like the home button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveNewOrder();
			finish();
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;

	}

	/**
	 * Each group's id is paired with its current index as a string, so for [A(id "7"), B(id "3")]
	 * the payload is [{"id":"7","order":"0"},{"id":"3","order":"1"}]. The request is sent even if
	 * nothing was moved.
	 */
	private void saveNewOrder() {
		// 组合新的顺序
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", list.get(i).id);
				jsonObject.put("order", String.valueOf(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The object is added even if a put threw, so every group keeps a slot in the array.
			jsonArray.put(jsonObject);
		}
		HttpClient
				.newGroupOredr(
						UserfulUtil.ReadSharedPerference(this, "yunvs_account",
								"token"),
						UserfulUtil.ReadSharedPerference(this, "yunvs_account",
								"user_id"), jsonArray.toString(),
						new AsyncResponse(this) {

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								Toast.makeText(SetStockGroupList.this, "更新排序",
										Toast.LENGTH_SHORT).show();

							}

						});
	}

	/**
	 * The item is taken out at from and reinserted at to, shifting the rest: dropping from 0 to 2
	 * on [A,B,C] gives [B,C] and then [B,C,A]. Under ArrayAdapter's default notify-on-change,
	 * remove and insert also refresh the view.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			GroupItem item = adapter.getItem(from);
			adapter.notifyDataSetChanged();
			adapter.remove(item);
			adapter.insert(item, to);
		}
	};

	/**
	 * The server delete is sent asynchronously with the id at which, and the local removal happens
	 * immediately, whatever the server replies.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// 从服务器删除分组
			HttpClient.deleteGroup(UserfulUtil.ReadSharedPerference(
					SetStockGroupList.this, "yunvs_account", "token"),
					UserfulUtil.ReadSharedPerference(SetStockGroupList.this,
							"yunvs_account", "user_id"),
					list.get(which).id, new AsyncResponse(
							SetStockGroupList.this) {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							Toast.makeText(SetStockGroupList.this, "成功删除分组",
									Toast.LENGTH_SHORT).show();

						}
					});
			// The name must leave groupdata before the item leaves the adapter, because both lines
			// read adapter.getItem(which).
			groupdata.remove(adapter.getItem(which).name);
			adapter.remove(adapter.getItem(which));
		}
	};

	/**
	 * Past 0.8 the speed jumps to item count divided by 0.001, so 10 groups give 10000; below that
	 * it grows linearly, so w of 0.5 gives 5.
	 */
	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return adapter.getCount() / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

	/**
	 * Rows are built by ArrayAdapter from list_item_handle_right with R.id.text as the text view,
	 * and getView then writes the item's name into that view. items is the same list as the outer
	 * list.
	 */
	private class JazzAdapter extends ArrayAdapter<GroupItem> {

		private List<GroupItem> items;

		public JazzAdapter(List<GroupItem> items) {
			super(SetStockGroupList.this, R.layout.list_item_handle_right,
					R.id.text, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView text_name = (TextView) v.findViewById(R.id.text);
			text_name.setText(items.get(position).name);
			return v;
		}

	}

	/**
	 * A new popup is built on every tap, three quarters of YunvsApp.windowsWidth on each side and
	 * centered over R.id.linear.
	 */
	protected void popRename(int num, final GroupItem item) {
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.pop_group_rename, null);
		popwindow = new PopupWindow(layout, YunvsApp.windowsWidth * 3 / 4,
				YunvsApp.windowsWidth * 3 / 4);
		popwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popwindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The popup needs a non-null background together with focus so that it reacts to the Back
		// key.
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.setFocusable(true);
		popwindow.setOutsideTouchable(false);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		popwindow.showAtLocation(findViewById(R.id.linear), Gravity.CENTER, 0,
				0);

		final EditText edit_name = (EditText) layout
				.findViewById(R.id.edit_name);

		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is toggled and then requested for edit_name so that it opens with the
		// popup.
		m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		m.showSoftInput(edit_name, InputMethodManager.SHOW_IMPLICIT);

		TextView text_name = (TextView) layout.findViewById(R.id.text_name);
		text_name.setText(item.name);
		Button but_cancel = (Button) layout.findViewById(R.id.button_cancel);
		but_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popwindow.dismiss();
			}
		});
		Button but_sure = (Button) layout.findViewById(R.id.button_sure);
		but_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is rejected, but a non-blank name is sent and
				// stored untrimmed.
				if (edit_name.getText().toString().trim().equals("")) {
					Toast.makeText(SetStockGroupList.this,
							"请输入新的分组名", Toast.LENGTH_SHORT).show();
				} else {
					// Only names in groupdata are compared; a rename or delete on this screen
					// updates it.
					if (!groupdata.contains(edit_name.getText().toString())) {
						// The comparison is exact and case-sensitive, so renaming a group to its
						// current name is reported as already existing. The request's outcome is
						// not awaited; the local name changes at once.
						HttpClient.renameGroup(UserfulUtil
								.ReadSharedPerference(SetStockGroupList.this,
										"yunvs_account", "token"), UserfulUtil
								.ReadSharedPerference(SetStockGroupList.this,
										"yunvs_account", "user_id"), edit_name
								.getText().toString(), item.id,
								new AsyncResponse(SetStockGroupList.this));
						// The old name is dropped before the new one is added, so a later rename
						// back to it is allowed.
						groupdata.remove(item.name);
						item.name = edit_name.getText().toString();
						groupdata.add(item.name);
						adapter.notifyDataSetChanged();
						popwindow.dismiss();
					} else {
						Toast.makeText(SetStockGroupList.this, "该分组已存在",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	// 從服务器读取列表的数据
	private void getGroup() {
		// Result "600" is success and "601" means the login has expired; any other result shows a
		// generic error. A JSONException is only printed, and the progress bar has already been
		// hidden by then.
		HttpClient.GetMyStockGroup(
				UserfulUtil.ReadSharedPerference(this, "yunvs_account", "token"), 
				UserfulUtil.ReadSharedPerference(this,"yunvs_account", "user_id"),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						pbar.setVisibility(View.GONE);
						JSONObject json;
						try {
							json = new JSONObject(content);
							String result = json.getString("result");
							if (result.equals("600")) {
								String group = json.getString("group");
								// A "[]" group array leaves the current list untouched; otherwise
								// the list is replaced entirely.
								if (!group.equals("[]")) {
									ArrayList<HashMap<String, String>> listdate = jsonparse.JSONToList(group);
									list.clear();
									for (HashMap<String, String> m : listdate) {
										// The server's group_name and group_id map to the item's
										// name and id.
										GroupItem groupItem = new GroupItem(m.get("group_name"), m.get("group_id"));
										list.add(groupItem);
									}
									adapter.notifyDataSetChanged();
								} else {
									System.out.println("没有分组");
								}
							} else if (result.equals("601")) {
								Toast.makeText(SetStockGroupList.this, "验证超时，请重新登陆",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SetStockGroupList.this, "请求错误",
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On failure no message is shown and the list stays as it was.
						pbar.setVisibility(View.GONE);
					}

				});
	}

	

	/**
	 * The name can be changed in place by popRename; toString returns it, which ArrayAdapter uses
	 * as the default row text.
	 */
	private class GroupItem {

		public String name;

		public String id;

		public GroupItem(String name, String id) {
			this.name = name;
			this.id = id;
		}

		public String toString() {
			return name;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}
}
