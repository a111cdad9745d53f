/*
 * Takes a serialized list of notification maps from the starting intent, shows it through
 * NotifyListAdapter and routes each tap by the row's "type". The adapter and the click handler
 * share the same listdata object, so a tapped position always indexes the row that was shown.
 */
package com.torrovia.yunvs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torrovia.yunvs.adapter.NotifyListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推送消息列表：同时收到多条通知时由 pushReceiver 打开，点击一条打开其目标页面
 */
public class NotifyList extends SherlockActivity {

	ListView list_notify;
	ArrayList<HashMap<String, String>> listdata;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_list);
		initActionBar();
		// The key is spelled "listdate", and the sender must use the same spelling. Otherwise
		// getSerializableExtra returns null and listdata is null.
		listdata = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("listdate");
		list_notify = (ListView) findViewById(R.id.list_notify);
		list_notify.setAdapter(new NotifyListAdapter(this, listdata));
		list_notify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 与 pushReceiver 打开单条通知相同：3 为私信，空为主页，其余为消息正文
				HashMap<String, String> notice = listdata.get(position);
				// Each map needs a "type" entry. equals is called on it directly, so a missing key
				// throws NullPointerException.
				String type = notice.get("type");
				Intent gointent = new Intent();
				if (type.equals("3")) {
					gointent.setClass(NotifyList.this, ActiviyChatList.class);
				} else if (type.equals("")) {
					gointent.setClass(NotifyList.this, TabMainActivity.class);
				} else {
					gointent.setClass(NotifyList.this, NewsPaper.class);
					gointent.putExtra("id", notice.get("id"));
					// Integer.valueOf throws NumberFormatException for a type that is not a
					// number. For example, type "1" opens NewsPaper with type 1 and the row's id.
					gointent.putExtra("type", Integer.valueOf(type));
				}
				startActivity(gointent);
			}
		});
	}

	private void initActionBar() {
		getSupportActionBar().setTitle("推送消息");
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bag_blck));
		getSupportActionBar().setIcon(R.drawable.actionicon);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
