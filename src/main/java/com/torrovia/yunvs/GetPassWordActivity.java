/*
 * Handles the forgot-password screen, which offers recovery by SMS or by email. Each button checks
 * only its own input field, then opens a progress popup and calls GetKey. GetKey sends both the
 * phone and the email text to HttpClient.GetBackPwd. The "result" code in the JSON reply picks the
 * toast, and code "400" closes the screen. Whether the wording says SMS or email depends on
 * whether the phone field holds a valid number, not on which button was pressed.
 */
package com.torrovia.yunvs;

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

public class GetPassWordActivity extends SherlockActivity{
	Button but_mail,but_sms;
	EditText edit_mail,edit_phone;
	PopProgressBar pbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_getpw);
		initActionBar();
		// Must run before the two listener setters below, which dereference the buttons it looks
		// up.
		initWidget();
		SetSentSmsListerner();
		SetSentMailListerner();
	}
	private void SetSentMailListerner() {
		but_mail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!UserfulUtil.checkEmail(edit_mail.getText().toString())){
					Toast.makeText(GetPassWordActivity.this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
				}else{
					// pbar must be set before GetKey, because both response callbacks call
					// pbar.displayPop().
					pbar = new PopProgressBar(GetPassWordActivity.this, R.id.linear_getpwd);
					GetKey();
				}
			}

		});
	}
	private void SetSentSmsListerner() {
		but_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!UserfulUtil.isPhoneNum(edit_phone.getText().toString())){
					Toast.makeText(GetPassWordActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}else{
					pbar = new PopProgressBar(GetPassWordActivity.this, R.id.linear_getpwd);
					GetKey();
				}
			}
		});
	}
	private void GetKey() {
		// Both fields are sent whichever button was tapped, though only the tapped button's field
		// was validated.
		HttpClient.GetBackPwd(edit_phone.getText().toString(), edit_mail.getText().toString(), new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(GetPassWordActivity.this, "请求错误，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
				// The progress popup is handled here too, so a network failure leaves the screen
				// usable.
				pbar.displayPop();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Dismissed before parsing, so a JSONException still leaves the screen usable; it
				// shows the same message as an unknown result.
				pbar.displayPop();
				try {
					JSONObject json = new JSONObject(content);
					// "400" means sent and closes the screen, "402" means not registered, "401"
					// means sending failed, and any other value gets a generic error. For example,
					// with a valid number in the phone field and a tap on the mail button, a "400"
					// reply still shows the SMS wording.
					if(json.getString("result").equals("400")){
						if(UserfulUtil.isPhoneNum(edit_phone.getText().toString())){
							Toast.makeText(GetPassWordActivity.this, "已发送短信，请留意短信通知", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(GetPassWordActivity.this, "已发送邮件，请留意邮件通知", Toast.LENGTH_LONG).show();
						}
						// Only the success code closes the activity; every other outcome keeps the
						// fields filled for a retry.
						GetPassWordActivity.this.finish();
					}else if(json.getString("result").equals("402")){
						if(UserfulUtil.isPhoneNum(edit_phone.getText().toString())){
							Toast.makeText(GetPassWordActivity.this, "该手机号未注册", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(GetPassWordActivity.this, "该邮箱未注册", Toast.LENGTH_LONG).show();
						}
					}else if(json.getString("result").equals("401")){
						if(UserfulUtil.isPhoneNum(edit_phone.getText().toString())){
							Toast.makeText(GetPassWordActivity.this, "发送短信失败，请重试", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(GetPassWordActivity.this, "发送邮件失败，请重试", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(GetPassWordActivity.this, "请求错误", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GetPassWordActivity.this, "请求错误", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	private void initWidget() {
		edit_phone = (EditText)this.findViewById(R.id.edit_phone);
		edit_mail = (EditText)this.findViewById(R.id.edit_mail);
		but_sms = (Button)this.findViewById(R.id.but_sentpwtophone);
		but_mail = (Button)this.findViewById(R.id.but_sentpwtomail);
	}
	private void initActionBar() {
		getSupportActionBar().setTitle("忘记密码");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bag_blck));
		getSupportActionBar().setIcon(R.drawable.actionicon);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		// Shows the up arrow; onOptionsItemSelected handles android.R.id.home by finishing this
		// activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Paired with onResume so the analytics session covers exactly the time this screen is in the
	 * foreground.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
