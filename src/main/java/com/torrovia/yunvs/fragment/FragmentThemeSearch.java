/*
 * Runs a live theme search as the user types: every edit to the text field sends the field's
 * current text to HttpClient.searchTheme, and an accepted reply's "data" array replaces the rows
 * in listdate, which backs the ThemeSearchAdapter shown in the list. Tapping a row opens
 * ThemeActivity with that row's "theme_id", and the search button opens the first row's theme, so
 * both act on whatever the last accepted reply left in listdate. The progress bar is shown when a
 * request starts and hidden on failure or on a reply for the current text.
 */
package com.torrovia.yunvs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.torrovia.yunvs.R;
import com.torrovia.yunvs.ThemeActivity;
import com.torrovia.yunvs.adapter.ThemeSearchAdapter;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentThemeSearch extends SherlockFragment {
	/****
	 * 
	 * 自动完成布局
	 * 
	 */

	EditText edit_search;
	String[] books = new String[] {};

	/**
	 * The same list object is handed to the adapter when the view is created, and the code only
	 * mutates it in place, calling notifyDataSetChanged after each change so the list redraws.
	 */
	ArrayList<HashMap<String, String>> listdate;
	private ThemeSearchAdapter adapter;
	private ProgressBar pbar_serarxch;

	public static FragmentThemeSearch newInstance() {
		return new FragmentThemeSearch();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search, container, false);
		// get references to the views
		edit_search = (EditText) v.findViewById(R.id.auto);
		ListView list_search = (ListView) v.findViewById(R.id.list_search);
		Button but_search = (Button) v.findViewById(R.id.but_search);
		pbar_serarxch = (ProgressBar) v.findViewById(R.id.pbar_search);
		// 建立一个空的listdata
		listdate = new ArrayList<HashMap<String, String>>();
		adapter = new ThemeSearchAdapter(getSherlockActivity(), listdate);
		list_search.setAdapter(adapter);

		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A request fires on every change, including deleting down to an empty field; a
				// reply for older text returns before hiding the bar, so it stays visible until
				// the reply for the current text or a failure arrives.
				pbar_serarxch.setVisibility(View.VISIBLE);
				// Captured per request so onSuccess can compare it with the field's text when the
				// reply arrives.
				String keyword = edit_search.getText().toString();
				HttpClient.searchTheme(keyword, new AsyncResponse(
						getSherlockActivity()) {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// A reply to a word that is no longer in the field is dropped.
						if (!keyword.equals(edit_search.getText().toString()))
							return;
						pbar_serarxch.setVisibility(View.GONE);
						try {
							JSONObject json = new JSONObject(content);
							// Only result "340" touches the list; any other code just logs, and a
							// JSONException just prints, so in both cases the previous rows stay
							// on screen.
							if (json.getString("result").equals("340")) {

								if (!json.getString("data").equals("[]")) {
									// Clearing before adding means the rows reflect only the
									// reply to the current word, not an accumulation.
									listdate.clear();
									ArrayList<HashMap<String, String>> data = jsonparse.JSONToList(json
											.getString("data"));
									for (HashMap<String, String> m : data) {
										listdate.add(m);
									}
									adapter.notifyDataSetChanged();

								} else {
									// An empty "data" array empties the list, so rows matching an
									// older word are not left showing.
									listdate.clear();
									adapter.notifyDataSetChanged();

								}
							} else {
								System.out.println("搜索概念参数出错");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						pbar_serarxch.setVisibility(View.GONE);

					}
				});

			}
		});
		list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent gointent = new Intent();
				gointent.setClass(getSherlockActivity(), ThemeActivity.class);
				// The position indexes listdate directly, since no header view is added to this
				// list.
				gointent.putExtra("id", listdate.get(position).get("theme_id"));

				startActivity(gointent);

			}
		});
		but_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button sends no request of its own: with three rows listed it opens the
				// theme of row 0, and with none it only shows a toast.
				if (listdate.size() != 0) {
					Intent gointent = new Intent();
					gointent.setClass(getSherlockActivity(),
							ThemeActivity.class);
					gointent.putExtra("id", listdate.get(0).get("theme_id"));
					startActivity(gointent);
				} else {
					Toast.makeText(getSherlockActivity(), "暂无相关概念",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
}
