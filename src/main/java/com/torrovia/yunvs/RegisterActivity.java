/*
 * Collects a phone number and asks the server, through HttpClient.GetSmsPwd, to send a
 * verification code by SMS. The click listener rejects blank input, then runs
 * UserfulUtil.isPhoneNum, and only then sends the request while a PopProgressBar is shown over
 * R.id.linear_register. The asynchronous reply is read as JSON. On result "200" it opens
 * LoginWithMobileNum with the number in the "phone" extra and closes this screen. Codes "201",
 * "202" and any other code only show a toast.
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
 * 手机注册页面
 */
public class RegisterActivity extends SherlockActivity {
	
	EditText edit_phone;
	Button but_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// initWidget must run before the listener is attached, because the listener dereferences
		// but_sure and edit_phone.
		initWidget();
		initActionBar();
		//设置注册页面ok键监听
		SetButtonRegisterListerner();
	}

	/**
	 * 注册ok键回调
	 */
	private void SetButtonRegisterListerner() {
		but_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this blank test trims the text. The format check and the request use the
				// raw text, so leading or trailing spaces reach isPhoneNum unchanged.
				if (edit_phone.getText().toString().trim().equals("")) {
					Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				} else {
					if (UserfulUtil.isPhoneNum(edit_phone.getText().toString())) {
						// The bar is created just before the request, and both callbacks call
						// displayPop on it, so it is handled on success and on failure alike.
						final PopProgressBar pbr = new PopProgressBar(RegisterActivity.this,
								R.id.linear_register);
						HttpClient.GetSmsPwd(edit_phone.getText().toString(),
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
										super.onSuccess(content);
										pbr.displayPop();// 隐藏加载中窗口
										try {
											JSONObject json = new JSONObject(content);
											// 获取json中的请求码
											if (json.getString("result").equals("200")) {
												Toast.makeText(RegisterActivity.this,
														"验证码已发至您的手机，请注意查看", Toast.LENGTH_LONG)
														.show();

												Intent gointent = new Intent();
												gointent.setClass(RegisterActivity.this,
														LoginWithMobileNum.class);
												// The field is read again here, after the reply, so
												// the extra carries whatever the field holds at that
												// moment.
												gointent.putExtra("phone",
														edit_phone.getText().toString());
												startActivity(gointent);
												// finish removes this screen, so going back from
												// LoginWithMobileNum skips it.
												finish();
											} else if (json.getString("result").equals("201")) {
												Toast.makeText(RegisterActivity.this, "短信发送失败",
														Toast.LENGTH_LONG).show();
											} else if (json.getString("result").equals("202")) {
												Toast.makeText(RegisterActivity.this, "该手机已经注册",
														Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(RegisterActivity.this,
														"请求错误，请输入正确的手机号码", Toast.LENGTH_LONG)
														.show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											Toast.makeText(RegisterActivity.this, "请求错误",
													Toast.LENGTH_LONG).show();
										}
									}

									@Override
									public void onFailure(Throwable error, String content) {
										super.onFailure(error, content);
										pbr.displayPop();// 隐藏加载中窗口
										Toast.makeText(RegisterActivity.this,
												"服务器无响应，请检查网络或者稍后再试", Toast.LENGTH_SHORT).show();
									}
								});

					} else {
						Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();

					}
				}

			}
		});
	}

	private void initWidget() {
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		but_sure = (Button) findViewById(R.id.but_register);
	}

	private void initActionBar() {
		getSupportActionBar().setTitle("手机注册");
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bag_blck));
		getSupportActionBar().setIcon(R.drawable.actionicon);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * actionbar点击相应监听
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is consumed here; every other item goes to the superclass, and its answer is
		// returned.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * 统计模块 onPause
	 */
	@Override
	public void onPause() {
		// Paired with MobclickAgent.onResume in onResume, so analytics sees when this screen
		// becomes active and inactive.
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 统计模块 onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
