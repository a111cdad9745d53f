/*
 * Fetches one message through HttpClient.getNewsContent using the id and type extras, and fills
 * four text views from the reply. is_fav holds the favourite state. The action bar has a single
 * item, id 1001, whose title is rebuilt from is_fav each time supportInvalidateOptionsMenu runs.
 * Tapping it calls setFav, which sends a request and flips is_fav only when the reply is "350".
 * token and user_id are read once in onCreate and used by both requests.
 */
package com.torrovia.yunvs;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.PopProgressBar;
import com.torrovia.yunvs.util.UserfulUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息正文页面：按 id 和 type 读取一条内参或资讯，并可在 actionbar 上收藏或取消收藏
 */
public class NewsPaper extends SherlockActivity {

	TextView text_title, text_source, text_time, text_content;
	ProgressBar pbar;
	String id;
	/**
	 * Set from an int extra (NotifyList converts its string type with Integer.valueOf), and 0 when
	 * the extra is missing.
	 */
	int type;
	/**
	 * "1" 表示已收藏，其他表示未收藏
	 */
	String is_fav;
	String token, user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newspaper);
		initWidget();
		initActionBar();
		// The extras are read before getNews, which needs id and type. The is_fav extra only sets
		// the first menu title, until the reply replaces it.
		id = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type", 0);
		is_fav = getIntent().getStringExtra("is_fav");
		token = UserfulUtil.ReadSharedPerference(this, "yunvs_account", "token");
		user_id = UserfulUtil.ReadSharedPerference(this, "yunvs_account", "user_id");
		getNews();
	}

	private void getNews() {
		// A token stored as the string "null" is sent as a real null. user_id is passed unchanged,
		// even when it reads "null".
		HttpClient.getNewsContent(token.equals("null") ? null : token, type, id, user_id, new AsyncResponse(this) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The spinner is hidden on every path, including unknown result codes and the
				// failure callback.
				pbar.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(content);
					if (json.getString("result").equals("220")) {
						text_title.setText(json.getString("title"));
						text_source.setText(json.getString("source"));
						text_time.setText(json.getString("time"));
						text_content.setText(json.getString("content"));
						// The server's value replaces the one from the intent. Invalidating the
						// menu makes onCreateOptionsMenu rebuild item 1001 with the matching
						// title.
						is_fav = json.getString("is_fav");
						supportInvalidateOptionsMenu();
					} else if (json.getString("result").equals("221")) {
						Toast.makeText(NewsPaper.this, "该消息不存在", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(NewsPaper.this, "请求错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				pbar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 收藏或取消收藏，游客先登录
	 */
	private void setFav() {
		// Checked before any request is made, so a logged-out user gets only a toast.
		if (user_id.equals("null")) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		final PopProgressBar pbr = new PopProgressBar(this, R.id.linear_newspaper);
		// Sends 1 when is_fav is "1" and 2 otherwise. For example, is_fav "1" sends 1, and a "350"
		// reply then sets is_fav to "2".
		HttpClient.setFav("1".equals(is_fav) ? 1 : 2, id, token, user_id, new AsyncResponse(this) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				pbr.displayPop();// 隐藏加载中窗口
				try {
					JSONObject json = new JSONObject(content);
					if (json.getString("result").equals("350")) {
						// The local flag flips only after "350". A rejected or failed request
						// leaves is_fav and the menu title unchanged.
						if ("1".equals(is_fav)) {
							is_fav = "2";
							Toast.makeText(NewsPaper.this, "已取消收藏", Toast.LENGTH_SHORT).show();
						} else {
							is_fav = "1";
							Toast.makeText(NewsPaper.this, "收藏成功", Toast.LENGTH_SHORT).show();
						}
						supportInvalidateOptionsMenu();
					} else if (json.getString("result").equals("351")) {
						Toast.makeText(NewsPaper.this, "令牌失效，请重新登录", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(NewsPaper.this, "请求错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				pbr.displayPop();// 隐藏加载中窗口
			}
		});
	}

	private void initWidget() {
		text_title = (TextView) findViewById(R.id.text_title);
		text_source = (TextView) findViewById(R.id.text_source);
		text_time = (TextView) findViewById(R.id.text_time);
		text_content = (TextView) findViewById(R.id.text_content);
		pbar = (ProgressBar) findViewById(R.id.pbar_newspaper);
	}

	private void initActionBar() {
		getSupportActionBar().setTitle("消息正文");
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bag_blck));
		getSupportActionBar().setIcon(R.drawable.actionicon);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Rebuilt on every invalidate, so the title always follows the current is_fav. 1001 must
		// match the case in onOptionsItemSelected.
		MenuItem fav = menu.add(Menu.NONE, 1001, Menu.NONE, "1".equals(is_fav) ? "取消收藏" : "收藏");
		fav.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case 1001:
			setFav();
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
