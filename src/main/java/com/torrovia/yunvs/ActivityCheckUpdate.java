/*
 * Compares the server's stock-list version with the locally recorded one and, when they differ or
 * the local table's row count does not match the server's count, lets the user download the full
 * list into the "all_stock" table. On open it first compares two saved insert indexes; if they
 * differ, an insert that kept running after the screen closed is taken to be under way and only
 * its progress is shown. getALLStocksTime fetches the version and count, the button starts
 * getALLStocks on a new thread, and UpdateUi posts a message each second so the handler can redraw
 * progress. Progress passes between these only through the "stock_insert_num" and "stocks_size"
 * preferences, not through fields.
 */
package com.torrovia.yunvs;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torrovia.yunvs.diywidget.Progresses;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.DataBaseManager;
import com.torrovia.yunvs.util.UserfulUtil;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCheckUpdate extends SherlockActivity {

	/**
	 * Its max is the list size minus one, because the stored progress value is the index of the
	 * row being inserted, which ends at size minus one.
	 */
	Progresses progressBar;
	TextView textView;
	SQLiteDatabase db;
	private int count = 0;

	String time;
	TextView tv_new;
	TextView tv_old;

	/**
	 * The server's stock count as text, from the "num" field; it is also saved as "stocks_size"
	 * for the handler.
	 */
	String listsize;

	boolean flag;

	TextView tv_updates;

	Button btn_begin;

	/**
	 * Loop condition for every UpdateUi thread; cleared when progress reaches 100% and in
	 * onDestroy.
	 */
	boolean polling;

	int counts = 0;

	TextView tv_show;
	LinearLayout lv1, lv2, lv3, lv4;

	/**
	 * Insert index read from preferences in getALLStocksTime; getALLStocks copies it into count
	 * before its loop.
	 */
	private int numStartInsert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_upadte);

		progressBar = (Progresses) findViewById(R.id.pb);
		textView = (TextView) findViewById(R.id.tv_num);
		tv_new = (TextView) findViewById(R.id.tv_new);
		tv_old = (TextView) findViewById(R.id.tv_old);
		tv_updates = (TextView) findViewById(R.id.tv_update);
		tv_show = (TextView) findViewById(R.id.tv_show);

		getSupportActionBar().setTitle("更新股票列表");
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bag_blck));
		getSupportActionBar().setIcon(R.drawable.updates);
		getSupportActionBar().setDisplayUseLogoEnabled(false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Database used for the row-count check and the insert; getALLStocks closes it when its
		// loop ends.
		db = DataBaseManager.CreateDatabase(this, "yunvs_stock", null);

		btn_begin = (Button) findViewById(R.id.btn_begin);
		btn_begin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's label decides what it does. "马上更新" starts the insert, which
				// records the server time as the local version once it is done; "完成" only closes
				// the screen.
				if (btn_begin.getText().toString().equals("马上更新")) {
					new Thread(new stockThreads()).start();
					UserfulUtil.SharedPerferencesCreat(
							ActivityCheckUpdate.this, "yunvs", "stocks_flags",
							"1");
				} else if (btn_begin.getText().toString().equals("完成")) {
					finish();
				}

				// Disabling after either branch keeps a second tap from starting another insert
				// run while one is going.
				btn_begin.setEnabled(false);
			}
		});
		polling = true;

		System.out.println(UserfulUtil.ReadSharedPerferences(this, "yunvs",
				"stock_insert_nums").equals(UserfulUtil.ReadSharedPerferences(
				this, "yunvs", "stock_insert_num"))
				+ "jjxxx342tgdf"
				+ UserfulUtil.ReadSharedPerferences(this, "yunvs",
						"stock_insert_nums")
				+ UserfulUtil.ReadSharedPerferences(this, "yunvs",
						"stock_insert_num"));
		// onDestroy copies "stock_insert_num" into "stock_insert_nums", and a finished run sets
		// both to "0", so they differ only when the insert loop moved on after the screen last
		// closed; then no version check is made and the button stays disabled.
		if (UserfulUtil.ReadSharedPerferences(this, "yunvs",
				"stock_insert_nums").equals(
				UserfulUtil.ReadSharedPerferences(this, "yunvs",
						"stock_insert_num"))) {
			System.out.println("jj981xxsdf");
			getALLStocksTime();
		} else {
			System.out.println("jjksdfsd");

			// an insert is still in progress: only show its progress
			new Thread(new UpdateUi()).start();
			tv_new.setText("");
			tv_old.setText("正在更新请勿关机");
			tv_show.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tv_updates.setVisibility(View.VISIBLE);
			btn_begin.setVisibility(View.VISIBLE);
			btn_begin.setEnabled(false);

			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:

			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the server's version time and stock count, saves both to preferences, and picks one
	 * of three screen states.
	 */
	private void getALLStocksTime() {

		HttpClient.GetStockTime(new AsyncResponse(this) {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					System.out.println("jj981xxsdf3");
					JSONObject json = new JSONObject(content);
					System.out.println("jj981xxsdf2");
					// The server's version time is stored as "updatestime"; it becomes the local
					// "updatetimes" only when an update run has inserted the list.
					time = json.getString("ver_android");

					tv_new.setText("服务器最新版本时间是：" + time);

					UserfulUtil.SharedPerferencesCreat(
							ActivityCheckUpdate.this, "yunvs", "updatestime",
							time);
					if (!UserfulUtil.ReadSharedPerference(
							ActivityCheckUpdate.this, "yunvs", "updatetimes")
							.equals("null")) {
						tv_old.setText("本地最新版本时间是："
								+ UserfulUtil.ReadSharedPerference(
										ActivityCheckUpdate.this, "yunvs",
										"updatetimes"));

						System.out
								.println("本地时间："
										+ UserfulUtil
												.ReadSharedPerference(
														ActivityCheckUpdate.this,
														"yunvs", "updatetimes"));
					} else {

						tv_old.setText("本地最新版本时间为空");
					}

					listsize = json.getString("num");

					// Index saved by the last insert run. The insert loop in getALLStocks starts
					// from 0, because it empties the table first.
					numStartInsert = Integer.valueOf(UserfulUtil
							.ReadSharedPerferences(ActivityCheckUpdate.this,
									"yunvs", "stock_insert_num"));
					// Max is the last index, not the count: a list of 500 gives 499.
					progressBar.setMaxCount(Integer.valueOf(listsize) - 1);

					UserfulUtil.SharedPerferencesCreat(
							ActivityCheckUpdate.this, "yunvs", "stocks_size",
							listsize);

					// An update is offered when the server time differs from the recorded local
					// time, or, if they match, when the row count differs from the server count,
					// such as 4,990 rows against 5,000. Polling already starts here, but the
					// handler shows nothing while the stored index is 0.
					if (!time.equals(UserfulUtil.ReadSharedPerference(
							ActivityCheckUpdate.this, "yunvs", "updatetimes"))) {

						System.out.println("jjxx2342341");

						new Thread(new UpdateUi()).start();
						tv_show.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						tv_updates.setVisibility(View.VISIBLE);
						btn_begin.setVisibility(View.VISIBLE);

						textView.setVisibility(View.VISIBLE);
					} else if (DataBaseManager.Count(db) != Integer
							.valueOf(listsize)) {

						System.out.println("jxx2342342");

						System.out.println("jjkkxcverqer"
								+ DataBaseManager.Count(db));
						System.out.println("jjksdfsd234qq" + listsize);
						tv_show.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						tv_updates.setVisibility(View.VISIBLE);
						btn_begin.setVisibility(View.VISIBLE);

						textView.setVisibility(View.VISIBLE);
						new Thread(new UpdateUi()).start();
					} else {

						// Up to date: the progress views and button are hidden and only the
						// message is shown.
						textView.setVisibility(View.GONE);

						tv_show.setVisibility(View.VISIBLE);

						tv_show.setText("您的版本号已经是最新无需更新");

						System.out.println("jjksdfsd234");
						progressBar.setVisibility(View.GONE);
						tv_updates.setVisibility(View.GONE);
						btn_begin.setVisibility(View.GONE);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			@Deprecated
			public void onFailure(Throwable error) {
				super.onFailure(error);

				System.out.println("jj981xxsdf6");
			}

		});
	}

	/**
	 * Downloads the full stock list, empties the "all_stock" table, and inserts every row.
	 */
	private void getALLStocks() {
		HttpClient.GetStockUpdate(new AsyncResponse(this) {

			@Override
			public void onFinish() {
				super.onFinish();

			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {

					JSONObject json = new JSONObject(content);
					count = numStartInsert;
					ArrayList<HashMap<String, String>> list = jsonparse
							.JSONToList(json.getString("stocklist"));

					System.out.println("jj新增股票的数量" + list.size());

					System.out.println("jjkkxcverqe22hh"
							+ DataBaseManager.Count(db));
					// Dropping and recreating the table means a run that stopped part way is
					// redone in full rather than resumed.
					DataBaseManager.DeleteTb(db, "all_stock");
					System.out.println("jjkkxcverqe2hh"
							+ DataBaseManager.Count(db));
					DataBaseManager.CreateTable_STOCK(db);

					for (int i = 0; i < list.size(); i++) {
						flag = true;

						// The index is saved before row i is inserted, so the handler reads the
						// row in progress; for a 500-row list the last value written is 499.
						UserfulUtil.SharedPerferencesCreat(
								ActivityCheckUpdate.this, "yunvs",
								"stock_insert_num", String.valueOf(i));

						count++;
						DataBaseManager.InsertTb_stock(db,
								list.get(i).get("code"), list.get(i)
										.get("stkname"),
								list.get(i).get("sx"));

					}
					// Only after every row is in does the server time saved as "updatestime"
					// become the local "updatetimes", so a run cut short still looks out of date
					// on the next check.
					UserfulUtil
							.SharedPerferencesCreat(
									ActivityCheckUpdate.this,
									"yunvs",
									"updatetimes",
									UserfulUtil.ReadSharedPerference(
											ActivityCheckUpdate.this, "yunvs",
											"updatestime"));
					db.close();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runnable the start button hands to a new thread to begin the download and insert.
	 */
	class stockThreads implements Runnable {

		@Override
		public void run() {
			getALLStocks();
		}
	}

	/**
	 * Polls once a second and posts message 1 to the handler. It stops when the polling flag is
	 * cleared on completion or in onDestroy, or when the thread is interrupted.
	 */
	class UpdateUi implements Runnable {

		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted() && polling) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created while the activity is built, so it runs on that thread's looper and can change views
	 * from messages posted by UpdateUi.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: {

				progressBar.setMaxCount(Integer.valueOf(UserfulUtil
						.ReadSharedPerferences(ActivityCheckUpdate.this,
								"yunvs", "stocks_size")) - 1);
				counts = Integer.valueOf(UserfulUtil.ReadSharedPerferences(
						ActivityCheckUpdate.this, "yunvs",
						"stock_insert_num"));
				progressBar.setCurrentCount(counts);
				int  num = Integer.valueOf(UserfulUtil.ReadSharedPerferences(
						ActivityCheckUpdate.this, "yunvs",
						"stock_insert_num"));
				int  nums = Integer.valueOf(UserfulUtil.ReadSharedPerferences(
						ActivityCheckUpdate.this, "yunvs",
						"stocks_size"));
				
				// Index 0 is skipped: it is the value a finished run leaves behind and the value
				// while the first row is inserted.
				if(!(num==0)){
				// Percent of the last index in integer division: with "stocks_size" 500, index 250
				// gives 250*100/499 = 50, and index 499 gives exactly 100.
				int percent = num
						* 100 / (nums - 1);
				System.out.println("all" + percent);
				textView.setText(String.valueOf(percent) + "%");

				// Completion is read from the displayed text; resetting both saved indexes to "0"
				// makes the next onCreate see them equal and run a fresh version check, and the
				// button becomes "完成".
				if (textView.getText().toString().equals("100%")) {
					UserfulUtil.SharedPerferencesCreat(
							ActivityCheckUpdate.this, "yunvs",
							"stock_insert_num", "0");
					UserfulUtil.SharedPerferencesCreat(
							ActivityCheckUpdate.this, "yunvs",
							"stock_insert_nums", "0");
					polling = false;

					textView.setVisibility(View.GONE);

					btn_begin.setEnabled(true);
					tv_old.setText("");
					tv_updates.setVisibility(View.VISIBLE);
					tv_updates.setText("恭喜你更新成功");
					tv_updates.setGravity(Gravity.CENTER);
					btn_begin.setText("完成");
				}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the polling threads and records the insert index at close time as
		// "stock_insert_nums", the value onCreate compares on the next open.
		super.onDestroy();
		polling = false;
		UserfulUtil.SharedPerferencesCreat(ActivityCheckUpdate.this, "yunvs",
				"stock_insert_nums", UserfulUtil.ReadSharedPerferences(ActivityCheckUpdate.this, "yunvs",
						"stock_insert_num"));
	}
}
