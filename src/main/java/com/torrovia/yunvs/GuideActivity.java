/*
 * Shows one button whose click writes the first-run flag, picks the next activity from the saved
 * user_id and closes this screen.
 */
package com.torrovia.yunvs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.torrovia.yunvs.util.UserfulUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 首次启动引导页：记下已看过引导，再按启动页的规则跳转（未登录去欢迎页，已登录去主页）。
 */
public class GuideActivity extends Activity {
	Button but_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is built with it.
		// requestWindowFeature must also run before setContentView, or Android throws.
		setTheme(R.style.normal_theme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		but_start = (Button) findViewById(R.id.but_start);
		but_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserfulUtil.SharedPerferencesCreat(GuideActivity.this, "yunvs", "is_firsttime", "1");
				Intent intent = new Intent();
				// A user_id stored as the string "null" counts as logged out. equals is called on
				// the value read back, so the read must not return null.
				if (UserfulUtil.ReadSharedPerference(GuideActivity.this, "yunvs_account", "user_id").equals("null")) {
					intent.setClass(GuideActivity.this, WelcomeActivity.class);
				} else {
					intent.setClass(GuideActivity.this, TabMainActivity.class);
				}
				startActivity(intent);
				// finish takes the guide off the back stack, so pressing back on the next screen
				// does not return here.
				finish();
			}
		});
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
