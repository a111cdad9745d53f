/*
 * Splash screen that does two things at once: it decides where to go next, and it syncs a local
 * SQLite stock list. onCreate starts the GetStockTime request and a timeThread that routes the
 * user after half a second. When the time request succeeds, it stores the server version in Ftime
 * and starts stockThread, unless "stocks_flags" is "1". stockThread downloads the full list on the
 * first run. On later runs it asks for changes since the stored "stock_update_time" and rebuilds
 * the all_stock table. Ftime and db are shared between these callbacks, so Ftime must be set
 * before a sync saves it.
 */
package com.torrovia.yunvs;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.DataBaseManager;
import com.torrovia.yunvs.util.UserfulUtil;
import com.torrovia.yunvs.util.jsonparse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends Activity
{
	SQLiteDatabase db;
	int numStartInsert = 0;
	int count = 0;
	String time;
	/**
	 * Server stock-list version from "ver_android"; after a sync it becomes the next stored
	 * "stock_update_time".
	 */
	String Ftime;
	boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so it applies to this window. The no-title
		// feature must be requested before setContentView adds content.
		setTheme(R.style.normal_theme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		getALLStockstime();
		new Thread(new timeThread()).start();
	}

	/**
	 * First-time download. It creates the database and table, sends the stored update time, and
	 * inserts every returned stock.
	 */
	private void getAllStock()
	{
		db = DataBaseManager.CreateDatabase(this, "yunvs_stock", null);
		DataBaseManager.CreateTable_STOCK(db);
		String time = UserfulUtil.ReadSharedPerference(this, "yunvs", "stock_update_time");
		HttpClient.getAllStock(time, new AsyncResponse(this)
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				try
				{
					JSONObject json = new JSONObject(content);
					if (json.getString("result").equals("250"))
					{
						System.out.println("请求成功：" + json.getString("stock"));
						ArrayList<HashMap<String, String>> stocklist = jsonparse.JSONToList(json.getString("stock"));
						System.out.println("新增股票的数量" + stocklist.size());
						for (HashMap<String, String> info : stocklist)
						{
							DataBaseManager.InsertTb_stock(db, info.get("stk_code"), info.get("stk_name"), info.get("stk_sx"));
						}
						System.out.println("股票集保存数据库成功");
						// Marking "have_save_stock" makes later launches take the update branch in
						// stockThread. The saved time is Ftime from the version request.
						UserfulUtil.SharedPerferencesCreat(Welcome.this, "yunvs", "have_save_stock", "yes");
						UserfulUtil.SharedPerferencesCreat(Welcome.this, "yunvs", "stock_update_time", Ftime);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Closes the database after every success callback, whether or not the rows
					// were inserted.
					db.close();
				}
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
			}

			@Deprecated
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				Toast.makeText(Welcome.this, "服务器无响应，请检查网络或稍后再试", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void getALLStockstime()
	{
		HttpClient.GetStockTime(new AsyncResponse(this)
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				try
				{
					JSONObject json = new JSONObject(content);
					Ftime = json.getString("ver_android");
					System.out.println("Ftime:" + Ftime);
					// Parsed before the flag check, so a non-numeric "stock_insert_num" throws
					// into the catch below and no sync thread starts.
					numStartInsert = Integer.valueOf(UserfulUtil.ReadSharedPerferences(Welcome.this, "yunvs", "stock_insert_num"));
					// WelcomeActivity writes "1" here when the user leaves it with back; after
					// that, this screen stops syncing stocks.
					if (!UserfulUtil.ReadSharedPerference(Welcome.this, "yunvs", "stocks_flags").equals("1"))
					{
						new Thread(new stockThread()).start();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
			}
		});
	}

	class stockThread implements Runnable
	{
		public void run()
		{
			// A stored value of the string "null" is treated as never saved and triggers the full
			// download.
			if (UserfulUtil.ReadSharedPerference(Welcome.this, "yunvs", "have_save_stock").equals("null"))
			{
				System.out.println("获取全部股票");
				getAllStock();
			}
			else
			{
				db = DataBaseManager.CreateDatabase(Welcome.this, "yunvs_stock", null);
				String time = UserfulUtil.ReadSharedPerference(Welcome.this, "yunvs", "stock_update_time");
				System.out.println("vvbvb+" + Ftime);
				System.out.println("检查是否有更新股票信息");
				System.out.println(time);
				HttpClient.getAllStock(time, new AsyncResponse(Welcome.this)
				{
					@Override
					public void onSuccess(String content)
					{
						super.onSuccess(content);
						try
						{
							JSONObject json = new JSONObject(content);
							if (json.getString("result").equals("250"))
							{
								System.out.println("请求成功：" + json.getString("stock"));
								ArrayList<HashMap<String, String>> stocklist = jsonparse.JSONToList(json.getString("stock"));
								System.out.println("新增股票的数量" + stocklist.size());
								// Drops and recreates all_stock, so the table holds only the rows
								// in this response, not the old rows plus the new ones.
								DataBaseManager.DeleteTb(db, "all_stock");
								DataBaseManager.CreateTable_STOCK(db);
								for (HashMap<String, String> info : stocklist)
								{
									DataBaseManager.InsertTb_stock(db, info.get("stk_code"), info.get("stk_name"), info.get("stk_sx"));
								}
								String sqltime = String.valueOf(System.currentTimeMillis() / 1000);
								System.out.println(sqltime + Ftime);
								UserfulUtil.SharedPerferencesCreat(Welcome.this, "yunvs", "stock_update_time", Ftime);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	class timeThread implements Runnable
	{
		/**
		 * Waits 500 ms so the splash is visible. An interrupt restores the flag and routing goes
		 * ahead at once.
		 */
		public void run()
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			// Routing order: no "is_firsttime" goes to GuideActivity. Otherwise, no stored user_id
			// in "yunvs_account" goes to WelcomeActivity, and anything else goes to
			// TabMainActivity. Each branch finishes this screen so back does not return to it.
			if (UserfulUtil.ReadSharedPerference(Welcome.this, "yunvs", "is_firsttime").equals("null"))
			{
				Intent intent = new Intent();
				intent.setClass(Welcome.this, GuideActivity.class);
				Welcome.this.startActivity(intent);
				Welcome.this.finish();
			}
			else
			{
				if (UserfulUtil.ReadSharedPerference(Welcome.this, "yunvs_account", "user_id").equals("null"))
				{
					Intent intent = new Intent();
					intent.setClass(Welcome.this, WelcomeActivity.class);
					Welcome.this.startActivity(intent);
					Welcome.this.finish();
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(Welcome.this, TabMainActivity.class);
					Welcome.this.startActivity(intent);
					Welcome.this.finish();
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
