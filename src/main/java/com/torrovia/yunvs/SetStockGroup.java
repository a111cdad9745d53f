/*
 * Lets the user add a stock group and opens group management. The "group_name" list from the
 * starting Intent is kept in groupdata and used by three paths. Tapping linear_add starts
 * GetMyGroup, which rebuilds that list from the server, and then shows a popup for a new group
 * name. The popup checks the entered name against groupdata before calling HttpClient.addNewGroup.
 * Tapping linear_set passes the same list to SetStockGroupList as "name". Both requests read token
 * and user_id from the "yunvs_account" shared preferences.
 */
package com.torrovia.yunvs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.UserfulUtil;
import com.torrovia.yunvs.util.jsonparse;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetStockGroup extends SherlockActivity {

	private LinearLayout linear_add;
	private LinearLayout linear_set;
	/**
	 * Display labels kept in this order: "全部" first, then the server's group names, then "分组管理"
	 * last. GetMyGroup clears and refills this list in place, so the list from the Intent has to
	 * accept clear and add.
	 */
	private List<String> groupdata;
	private PopupWindow popwindow;
	private LayoutInflater inflater;
	private View layout;
	/**
	 * Rows parsed from the server's "group" array; only the "group_name" key of each row is read.
	 */
	private ArrayList<HashMap<String, String>> groupListData;//自选股分组列表信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		// Unchecked cast: the extra is assumed to hold a List<String>.
		groupdata = (List<String>) getIntent().getSerializableExtra("group_name");
		initWidget();
		// 控件点击监听
		linear_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//先获取分组信息 
				GetMyGroup();
				// The popup opens right away without waiting for GetMyGroup's reply, so the
				// duplicate check may still see the old list.
				ShowPop();
			}
		});
		//分组管理点击监听
		linear_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gointent = new Intent();
				gointent.putExtra("name", (Serializable) groupdata);
				gointent.setClass(SetStockGroup.this, SetStockGroupList.class);
				startActivity(gointent);
			}
		});
		// 顶部工具栏
		getSupportActionBar().setTitle("分组管理");
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bag));
		getSupportActionBar().setIcon(R.drawable.actionicon);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void GetMyGroup() {
		String token = UserfulUtil.ReadSharedPerference(SetStockGroup.this, "yunvs_account",
				"token");
		String user_id = UserfulUtil.ReadSharedPerference(SetStockGroup.this, "yunvs_account",
				"user_id");
		HttpClient.GetMyStockGroup(token, user_id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The list is reset to two seed labels before parsing. If the result is "601", an
				// error code or a JSONException, the list ends up as just ["全部", "分组管理"].
				groupdata.clear();
				groupdata.add("全部");
				groupdata.add("分组管理");
				try {
					JSONObject json = new JSONObject(content);
					String result = json.getString("result");
					if (result.equals("600")) {
						// An empty array is detected by comparing the raw text with "[]". For
						// groups A and B the trailing label is removed, the names are appended and
						// the label is added again, giving ["全部", "A", "B", "分组管理"].
						if (!json.getString("group").equals("[]")) {
							groupdata.remove(groupdata.size()-1);
							groupListData = jsonparse.JSONToList(json.getString("group"));
							for (HashMap<String, String> l : groupListData) {
								groupdata.add(l.get("group_name").toString());
							}
							groupdata.add("分组管理");
							System.out.println("groupListData:" + String.valueOf(groupListData));
						}
						else {
							System.out.println("没有分组");
						}
					} else if (result.equals("601")) {
						Toast.makeText(SetStockGroup.this, "验证超时，请重新登陆", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(SetStockGroup.this, "请求错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * 点击actionbar监听
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void initWidget() {
		linear_add = (LinearLayout) findViewById(R.id.linear_add);
		linear_set = (LinearLayout) findViewById(R.id.linear_set);
	}

	private void ShowPop() {

		inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		layout = inflater.inflate(R.layout.pop_newgroup, null);

		// The popup is a square three quarters of the screen width on both sides. With
		// windowsWidth 1080, that is 1080*3/4 = 810 by 810. Multiplying before dividing avoids
		// integer truncation of 3/4 to zero.
		popwindow = new PopupWindow(layout, YunvsApp.windowsWidth * 3 / 4,
				YunvsApp.windowsWidth * 3 / 4);

		// With a non-null background, the focusable popup can be dismissed with the back key on
		// older platform versions.
		popwindow.setBackgroundDrawable(new BitmapDrawable());

		// Focus, INPUT_METHOD_NEEDED and ADJUST_RESIZE let the name field take keyboard input,
		// with the popup resized around the keyboard.
		popwindow.setFocusable(true);

		popwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		popwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		popwindow.setOutsideTouchable(false);

		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);

		popwindow.showAtLocation(findViewById(R.id.linear_group), Gravity.CENTER, 0, 0);
		final EditText edit = (EditText) layout.findViewById(R.id.editText1);

		final Button but = (Button) layout.findViewById(R.id.button1);

		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is toggled and then asked to show for edit, so it appears without the user
		// tapping the field.
		m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		m.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);

		but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit.getText().toString().trim().equals("")) {
					Toast.makeText(SetStockGroup.this, "请输入分组名称", Toast.LENGTH_SHORT).show();

				} else {
					// This is an exact, untrimmed match against groupdata. Because the list also
					// holds the two fixed labels, entering "全部" or "分组管理" is rejected as an
					// existing group.
					if (!groupdata.contains(edit.getText().toString())) {
						String token = UserfulUtil.ReadSharedPerference(SetStockGroup.this,
								"yunvs_account", "token");
						String userId = UserfulUtil.ReadSharedPerference(SetStockGroup.this,
								"yunvs_account", "user_id");
						HttpClient.addNewGroup(token, userId, edit.getText().toString(),
								new AsyncResponse(SetStockGroup.this) {
									@Override
									public void onSuccess(String content) {
										super.onSuccess(content);
										// The popup is dismissed as soon as a reply arrives,
										// whatever its result code.
										popwindow.dismiss();
										try {
											JSONObject json = new JSONObject(content);
											String result = json.getString("result");
											// "110" means the group was added and "111" means the
											// token expired. Any other code shows the eight-group
											// limit message. groupdata is not updated here.
											if (result.equals("110")) {
												Toast.makeText(SetStockGroup.this, "成功添加分组",
														Toast.LENGTH_SHORT).show();
											} else if (result.equals("111")) {
												Toast.makeText(SetStockGroup.this, "验证超时，请返回登陆",
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(SetStockGroup.this, "最多可以添加8个分组", Toast.LENGTH_SHORT)
														.show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					} else {
						Toast.makeText(SetStockGroup.this, "该分组已存在", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * 统计分析模块 onPause
	 */
	@Override
	protected void onPause() {
		// Paired with MobclickAgent.onResume below, so analytics sees when this screen becomes
		// active and inactive.
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 统计分析模块 onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
