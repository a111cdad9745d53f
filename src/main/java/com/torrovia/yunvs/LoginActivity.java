/*
 * Checks that both fields are filled, sends them through HttpClient.UserLogin and acts on the
 * "result" field of the JSON reply. On "100" it saves user_id and token under "yunvs_account" and
 * opens TabMainActivity. "101" and any other code each get a toast. The forgot-password text opens
 * GetPassWordActivity, and the up button closes the screen.
 */
package com.torrovia.yunvs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.PopProgressBar;
import com.torrovia.yunvs.util.UserfulUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号（手机号或邮箱）密码登录页面
 */
public class LoginActivity extends SherlockActivity {

	EditText edit_account, edit_password;
	Button but_login;
	TextView text_forget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// initWidget must run first, because the listener set-up below uses the widget fields,
		// which stay null until initWidget looks them up.
		initWidget();
		initActionBar();
		SetButtonLoginListerner();
		text_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gointent = new Intent();
				gointent.setClass(LoginActivity.this, GetPassWordActivity.class);
				startActivity(gointent);
			}
		});
	}

	/**
	 * 登录键回调
	 */
	private void SetButtonLoginListerner() {
		but_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = edit_account.getText().toString().trim();
				// Only the account is trimmed. The password is sent exactly as typed, so leading
				// or trailing spaces count as part of it.
				String password = edit_password.getText().toString();
				// The checks run in order, so with both fields empty only the account prompt shows
				// and no request is sent.
				if (account.equals("")) {
					Toast.makeText(LoginActivity.this, "请输入手机号码或邮箱", Toast.LENGTH_SHORT).show();
				} else if (password.equals("")) {
					Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					// A new instance is made for each click, and both callbacks call displayPop on
					// it, so each request closes its own loading window.
					final PopProgressBar pbr = new PopProgressBar(LoginActivity.this, R.id.linear_login);
					HttpClient.UserLogin(account, password, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							pbr.displayPop();// 隐藏加载中窗口
							try {
								JSONObject json = new JSONObject(content);
								// getString throws JSONException when "result" is missing. The
								// catch below only prints it, so the user stays on this screen
								// with no message.
								if (json.getString("result").equals("100")) {
									// These are the same preference file and keys that
									// GuideActivity and NewsPaper read back.
									UserfulUtil.SharedPerferencesCreat(LoginActivity.this, "yunvs_account",
											"user_id", json.getString("user_id"));
									UserfulUtil.SharedPerferencesCreat(LoginActivity.this, "yunvs_account",
											"token", json.getString("token"));
									Intent gointent = new Intent();
									gointent.setClass(LoginActivity.this, TabMainActivity.class);
									startActivity(gointent);
									// finish removes the login screen, so pressing back on the
									// main tabs does not return to it.
									finish();
								} else if (json.getString("result").equals("101")) {
									Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(LoginActivity.this, "请求错误", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							pbr.displayPop();// 隐藏加载中窗口
							Toast.makeText(LoginActivity.this, "服务器无响应，请检查网络或者稍后再试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	private void initWidget() {
		edit_account = (EditText) findViewById(R.id.edit_account);
		edit_password = (EditText) findViewById(R.id.edit_password);
		but_login = (Button) findViewById(R.id.but_login);
		text_forget = (TextView) findViewById(R.id.text_forget);
	}

	private void initActionBar() {
		getSupportActionBar().setTitle("登录");
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bag_blck));
		getSupportActionBar().setIcon(R.drawable.actionicon);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		// The up button this shows reaches onOptionsItemSelected as android.R.id.home, which
		// finishes the activity.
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
