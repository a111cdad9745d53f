/*
 * Builds the more tab's list from two parallel arrays and opens an activity when a row is tapped.
 * names gives the row labels and screens the target classes, and the tapped position picks from
 * both. Pause and resume are reported to MobclickAgent.
 */
package com.torrovia.yunvs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * "更多"标签页：进入推送设置、更新股票列表、输入云码和私信
 */
public class FragmentMore extends SherlockFragment {

	/**
	 * Entry i must describe screens[i], so the two arrays need the same length and the same order.
	 */
	private String[] names = new String[] { "内参推送设置", "自选股推送设置", "私信推送设置",
			"更新股票列表", "输入云码", "私信" };
	/**
	 * Indexed by the tapped row's position. A label with no class at the same index throws
	 * ArrayIndexOutOfBoundsException when tapped.
	 */
	private Class<?>[] screens = new Class<?>[] { ActivityPushSettingStock.class,
			ActivityPushSettingMyStock.class, ActivityPushSettingTalk.class,
			ActivityCheckUpdate.class, ActivityWelcomeInput.class, ActiviyChatList.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, null);
		ListView list_more = (ListView) view.findViewById(R.id.list_more);
		list_more.setAdapter(new ArrayAdapter<String>(getSherlockActivity(),
				android.R.layout.simple_list_item_1, names));
		list_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent gointent = new Intent();
				// position comes from the ArrayAdapter built on names, so tapping the fourth row
				// (position 3) opens ActivityCheckUpdate.
				gointent.setClass(getSherlockActivity(), screens[position]);
				startActivity(gointent);
			}
		});
		return view;
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getSherlockActivity());
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getSherlockActivity());
	}
}
