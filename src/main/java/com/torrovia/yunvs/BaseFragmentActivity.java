/*
 * Provides an action-bar stock search that types with a custom keyboard and draws suggestions from
 * the local "yunvs_stock" database. Each text change runs a query that replaces a static cursor.
 * The suggestions adapter, submit and collapse all read that latest cursor. A clicked suggestion,
 * or a submit that matches exactly one row, opens StockInfo with a one-element list. Expanding the
 * search item creates the keyboard, so the search box's click handler needs an expand first.
 * getStockAndCollect separately fetches stock and collection data from the server into listdata1.
 */
package com.torrovia.yunvs;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnActionExpandListener;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.actionbarsherlock.widget.SearchView.OnSuggestionListener;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.DataBaseManager;
import com.torrovia.yunvs.util.KeyboardUtil;
import com.torrovia.yunvs.util.UserfulUtil;
import com.torrovia.yunvs.util.jsonparse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 菜单栏的框架。 同时包含股票搜索，股票搜索的弹出框的监听器 同时控制个基础信息的获取。
 * 
 */
public class BaseFragmentActivity extends SherlockFragmentActivity
		implements OnQueryTextListener, OnSuggestionListener {

	

	private static final String[] STOCK = new String[] { BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2 };
	/**
	 * Static, so it is shared by all instances: onQueryTextChange replaces it with each new query
	 * result, and the adapter's background filter, submit and collapse all read the latest one.
	 */
	private static Cursor cursor;
	private SuggestionsAdapter mSuggestionsAdapter;
	private KeyboardUtil keyboard;
	private SearchView searchView;
	private ArrayList<HashMap<String, String>> listdata1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.normal_theme);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Search box inside the SearchView, found by its resource id; it holds the typed text and
	 * hosts the custom keyboard.
	 */
	SearchView.SearchAutoComplete mQueryTextView;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Place an action bar item for searching.
		searchView = new SearchView(getSupportActionBar()
				.getThemedContext());
		mQueryTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.abs__search_src_text);
		// The suggestion drop-down takes half of YunvsApp.windowsHeight.
		mQueryTextView.setDropDownHeight(YunvsApp.windowsHeight / 2);
		searchView.setQueryHint("股票名称/代码/拼音缩写");
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);

		// 使用自定义键盘，屏蔽系统软键盘
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mQueryTextView.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<SearchView.SearchAutoComplete> cls = SearchView.SearchAutoComplete.class;
				Method setSoftInputShownOnFocus;
				setSoftInputShownOnFocus = cls.getMethod(
						"setSoftInputShownOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(false);
				setSoftInputShownOnFocus.invoke(mQueryTextView, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		searchView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		// keyboard is only created when the menu item expands, so this handler depends on an
		// expand having happened first.
		mQueryTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard.showKeyboard();
				forceSuggestionQuery();
			}
		});
		// The adapter is built once per activity on the static cursor as it stands then, which is
		// null before any query has run.
		if (mSuggestionsAdapter == null) {
			DataBaseManager.CreateDatabase(this,
					"yunvs_stock", null);
			mSuggestionsAdapter = new SuggestionsAdapter(this, cursor);
		}
		searchView.setSuggestionsAdapter(mSuggestionsAdapter);
		menu.add("Search").setIcon(R.drawable.search)
				.setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
						| MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// getItem(0) is the search item only while it is the first item in this menu.
		menu.getItem(0).setOnActionExpandListener(
				new OnActionExpandListener() {

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						System.out.println("展开");
						InputMethodManager imm = (InputMethodManager) BaseFragmentActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								mQueryTextView.getWindowToken(), 0); 
						System.out.println("keyboard" + keyboard);
						// Each expand builds a new KeyboardUtil bound to the search box, replacing
						// any earlier one.
						keyboard = new KeyboardUtil(BaseFragmentActivity.this,
								getApplicationContext(), mQueryTextView);
						keyboard.showKeyboard();
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						System.out.println("关闭cursor");
						mQueryTextView.setText("");
						keyboard.hideKeyboard();
						// The shared cursor is closed here only below API 14; on newer versions it
						// stays open.
						if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH
								&& cursor != null) {
							cursor.close();
						}
						return true;
					}
				});
		return true;
	}

	// 通过反射强制弹出搜索建议列表
	private void forceSuggestionQuery() {
		try {
			Method dobeforetextchange = AutoCompleteTextView.class
					.getDeclaredMethod("doBeforeTextChanged");
			Method doaftertextchanged = AutoCompleteTextView.class
					.getDeclaredMethod("doAfterTextChanged");
			dobeforetextchange.setAccessible(true);
			doaftertextchanged.setAccessible(true);
			dobeforetextchange.invoke(mQueryTextView);
			doaftertextchanged.invoke(mQueryTextView);
		} catch (Exception e) {
			System.out.println("报错报错：;;;;;;;");
		}

	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The outcome depends on the row count of the latest query cursor: no cursor or no rows
		// gives a not-found notice naming the query, exactly one row opens that stock straight
		// away, and more rows ask the user to type text or pick one.
		if (cursor == null || cursor.getCount() == 0) {
			Toast.makeText(this, "抱歉，找不到该股票：" + query, Toast.LENGTH_LONG)
					.show();

		} else if (cursor.getCount() == 1) {
			Cursor c = cursor;
			// Reads stock_id and stock_name at the cursor's current position.
			String stockId = c.getString(c.getColumnIndex("stock_id"));
			String stockName = c.getString(c.getColumnIndex("stock_name"));
			System.out.println("wwww:" + stockName);
			goIntentStockInfo(stockId, stockName);
		} else {
			if (mQueryTextView.getText() == null
					|| mQueryTextView.getText().length() == 0) {
				Toast.makeText(this, "请输入股票名称或代码", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "请选择一支股票", Toast.LENGTH_LONG).show();
			}

		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		System.out.println("kkdoie+" + newText);
		// Every text change opens the database again and swaps in a new cursor from select_stock
		// for the new text; returning false leaves the SearchView to do its own handling of the
		// change.
		SQLiteDatabase db = DataBaseManager.CreateDatabase(this, "yunvs_stock",
				null);
		cursor = DataBaseManager.select_stock(db, newText);
		return false;
	}

	/**
	 * Suggestion rows backed by a cursor; each row is a single text line built from the stock_id,
	 * stock_name and py columns.
	 */
	private class SuggestionsAdapter extends CursorAdapter {
		private int columnIndex;

		public SuggestionsAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final TextView tv = (TextView) view;
			// The three columns are joined with two spaces; for example, id "000001", name N and
			// py P give "000001  N  P".
			tv.setText(cursor.getString(cursor.getColumnIndex("stock_id"))
					+ "  " + cursor.getString(cursor.getColumnIndex("stock_name"))
					+ "  " + cursor.getString(cursor.getColumnIndex("py")));
		}

		/**
		 * No query runs here: it hands back the static cursor set by the latest onQueryTextChange,
		 * or null when there is no constraint.
		 */
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			if (constraint != null) {
				return cursor;
			}
			return null;
		}

	}

	@Override
	public boolean onSuggestionSelect(int position) {
		// Returning false keeps the SearchView's default handling of a highlighted suggestion.
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		// getItem gives the adapter's cursor placed at the clicked position, so the columns read
		// here belong to that row.
		Cursor c = (Cursor) mSuggestionsAdapter.getItem(position);
		String stockId = c.getString(c.getColumnIndex("stock_id"));
		String stockName = c.getString(c.getColumnIndex("stock_name"));
		goIntentStockInfo(stockId, stockName);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		System.out.println("aaaa");
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		System.out.println("aaaa1");
	}

	/**
	 * Opens StockInfo with a one-element list holding stk_code and stk_name; stock_num 0 points at
	 * that only element.
	 */
	private void goIntentStockInfo(String code, String stk_name) {
		System.out.println("code+stk_name" + code + stk_name);
		ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("stk_code", code);
		map.put("stk_name", stk_name);
		listdata.add(map);
		Intent gointent = new Intent();
		gointent.setClass(BaseFragmentActivity.this, StockInfo.class);
		gointent.putExtra("listdate", listdata);
		gointent.putExtra("stock_num", 0);
		startActivity(gointent);

	}

	/**
	 * 从服务器获取股票及收藏信息，结果保存在listdata1中。
	 * 
	 * @param stk_code
	 */
	public void getStockAndCollect(String stk_code) {
		// The token and user id come from the "yunvs_account" preferences and go with stk_code in
		// the request.
		System.out.println("stk_codestk_code:" + stk_code);
		String token = UserfulUtil.ReadSharedPerference(this, "yunvs_account",
				"token");
		String userid = UserfulUtil.ReadSharedPerference(this, "yunvs_account",
				"user_id");
		HttpClient.getCodeAndCollect(token, userid,stk_code,
				new AsyncResponse(BaseFragmentActivity.this) {

					@Override
					public void onSuccess(String content) {
						JSONObject json;
						try {
							json = new JSONObject(content);

							String result = json.getString("result");
							String stock = json.getString("stock");

							// listdata1 is reset only after both keys are read, so a reply missing
							// "result" or "stock" throws first and the previous list is kept.
							listdata1 = new ArrayList<HashMap<String, String>>();
							System.out.println("result///////" + result);
							// Outcomes: 600 with a non-empty array stores the parsed list; 600
							// with "[]" leaves an empty list; 601 also parses "stock"; 604 sets
							// null; any other code shows a notice and leaves an empty list.
							if (result.equals("600")) {
								if (!stock.equals("[]")) {
									listdata1 = jsonparse.JSONToList(stock);
									System.out.println("list::::"
											+ listdata1);
								}
							} else if (result.equals("601")) {
								ArrayList<HashMap<String, String>> list = jsonparse
										.JSONToList(json.getString("stock"));
								for (HashMap<String, String> m : list) {
									listdata1.add(m);// 增减hashmap
								}
								System.out.println("listdatalistdata1:"
										+ listdata1);

							}else if(result.equals("604")){
								listdata1=null;
							} else {
								Toast.makeText(
										BaseFragmentActivity.this,
										"无法获取数据，请检查网络或稍后重试",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Runs after parsing, including when parsing threw and the exception was
						// caught.
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(BaseFragmentActivity.this,
								"服务器无响应，请稍后重试", Toast.LENGTH_SHORT).show();
						System.out.println("获取基础信息失败");
						super.onFailure(error, content);
					}
				});
	}


}
