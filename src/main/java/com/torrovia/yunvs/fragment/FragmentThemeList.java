/*
 * Shows server-ranked themes for the type in the arguments in a pull-to-refresh list; tapping a
 * row opens ThemeActivity with that theme's id. getDate fetches the ranking, refills listdata in
 * place and stores the largest "mai" value in maxMai, both held by reference by ThemeAdapter, then
 * notifies the adapter. A pull waits one second on a Handler before fetching again. action and
 * refreshHandler are static, so each newInstance call resets them for every instance.
 */
package com.torrovia.yunvs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.alibaba.fastjson.JSON;
import com.torrovia.yunvs.R;
import com.torrovia.yunvs.ThemeActivity;
import com.torrovia.yunvs.adapter.ThemeAdapter;
import com.torrovia.yunvs.diywidget.RefreshableListView;
import com.torrovia.yunvs.entity.Theme;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentThemeList extends SherlockFragment implements
		RefreshableListView.OnRefreshListener {

	private RefreshableListView listview;
	int type;
	ThemeAdapter adapter;
	List<Theme> listdata;

	/**
	 * Holds one entry under "maxMai"; getDate clears and refills this map so the adapter keeps
	 * seeing the same object.
	 */
	HashMap<String, Integer> maxMai;
	static String action;
	private static Handler refreshHandler;
	private LinearLayout line_background;

	public static FragmentThemeList newInstance(int num) {
		FragmentThemeList f = new FragmentThemeList();

		Bundle args = new Bundle();
		args.putInt("type", num);
		f.setArguments(args);
		// These statics are set again on every newInstance; the Handler binds to the calling
		// thread's Looper.
		action = "down";
		refreshHandler = new Handler();

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments set, the type falls back to 1.
		type = getArguments() != null ? getArguments().getInt("type") : 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.listview_pullrefresh_for_theme,
				container, false);

		listview = (RefreshableListView) v.findViewById(R.id.listview);
		// Both collections are created before the adapter and never replaced, since getDate
		// refills them in place.
		listdata = new ArrayList<Theme>();
		maxMai = new HashMap<String, Integer>();
		getDate();
		adapter = new ThemeAdapter(getSherlockActivity(), listdata, maxMai);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(this);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Row 0 does nothing; row n maps to listdata[n - 1], so row 3 opens the theme at
				// index 2.
				if (position != 0) {
					Intent gointent = new Intent();
					gointent.setClass(getSherlockActivity(),
							ThemeActivity.class);

					gointent.putExtra("id", listdata.get(position - 1).getId());

					startActivity(gointent);
				}
			}
		});

		getDate();
		return v;
	}

	private void getDate() {
		HttpClient.getThemeRank(type, new AsyncResponse(getSherlockActivity()) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				listview.onRefreshComplete();

				JSONObject json;
				try {
					json = new JSONObject(content);

					// Only result "300" replaces the list; any other value leaves the old rows.
					if (json.getString("result").equals("300")) {
						List<Theme> listThemt = JSON.parseArray(
								json.getString("data"), Theme.class);
						listdata.clear();
						// max starts at 0 and each value is cut to an int: "12.7" and "8.3" give
						// 12, and all-negative values leave 0.
						int max = 0;
						for (Theme m : listThemt) {
							listdata.add(m);
							 max=Math.max(max, Float.valueOf(m.getMai()).intValue());
						}
						maxMai.clear();
						maxMai.put("maxMai", max);
						// The check skips the notify while the adapter is still unassigned.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						System.out.println("请求参数出错");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);

				listview.onRefreshComplete();
			}

		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onRefresh() {
		// After 1000 ms, action is set to "up" and the list is fetched again on the handler's
		// thread.
		refreshHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				action = "up";
				getDate();
			}
		}, 1000);
	}
}
