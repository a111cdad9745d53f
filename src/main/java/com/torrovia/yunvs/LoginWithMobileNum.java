/*
 * Takes the phone number from the "phone" extra once in onCreate. Each confirm tap sends it with
 * the trimmed code through HttpClient.LoginWitSms. Reply code "210" saves user_id and token under
 * "yunvs_account" and opens TabMainActivity. "211" and "202" each show their own toast, and any
 * other code shows a generic error. A network failure closes the loading window and asks the user
 * to try again.
 */
package com.torrovia.yunvs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 手机注册第二步：确认短信验证码（即该账号的密码），注册成功后直接登录
 */
public class LoginWithMobileNum extends SherlockActivity {

	EditText edit_chkcode;
	Button but_sure;
	String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_mobile);
		// If the starting intent has no "phone" extra, this stays null and is passed to the
		// request unchanged.
		phone = getIntent().getStringExtra("phone");
		initWidget();
		initActionBar();
		SetButtonSureListerner();
	}

	private void SetButtonSureListerner() {
		but_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input made only of spaces counts as empty. The same text is trimmed again below
				// to build the request.
				if (edit_chkcode.getText().toString().trim().equals("")) {
					Toast.makeText(LoginWithMobileNum.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				final PopProgressBar pbr = new PopProgressBar(LoginWithMobileNum.this, R.id.linear_login_mobile);
				HttpClient.LoginWitSms(phone, edit_chkcode.getText().toString().trim(),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								pbr.displayPop();// 隐藏加载中窗口
								try {
									JSONObject json = new JSONObject(content);
									// This screen's success code is "210", not LoginActivity's
									// "100". The saved keys are the same, so both paths leave the
									// app in the same logged-in state.
									if (json.getString("result").equals("210")) {
										UserfulUtil.SharedPerferencesCreat(LoginWithMobileNum.this, "yunvs_account",
												"user_id", json.getString("user_id"));
										UserfulUtil.SharedPerferencesCreat(LoginWithMobileNum.this, "yunvs_account",
												"token", json.getString("token"));
										Intent gointent = new Intent();
										gointent.setClass(LoginWithMobileNum.this, TabMainActivity.class);
										startActivity(gointent);
										finish();
									} else if (json.getString("result").equals("211")) {
										Toast.makeText(LoginWithMobileNum.this, "验证码错误", Toast.LENGTH_LONG).show();
									} else if (json.getString("result").equals("202")) {
										Toast.makeText(LoginWithMobileNum.this, "该手机已经注册", Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(LoginWithMobileNum.this, "请求错误", Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									// This catch is reached when the reply lacks result, user_id
									// or token. It only prints the trace and shows nothing,
									// although the loading window was already closed above.
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								pbr.displayPop();// 隐藏加载中窗口
								Toast.makeText(LoginWithMobileNum.this, "服务器无响应，请检查网络或者稍后再试", Toast.LENGTH_SHORT).show();
							}
						});
			}
		});
	}

	private void initWidget() {
		edit_chkcode = (EditText) findViewById(R.id.edit_chkcode);
		but_sure = (Button) findViewById(R.id.but_sure);
	}

	private void initActionBar() {
		getSupportActionBar().setTitle("验证手机");
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bag_blck));
		getSupportActionBar().setIcon(R.drawable.actionicon);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		// The up button is handled in onOptionsItemSelected as android.R.id.home, which finishes
		// the activity.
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
