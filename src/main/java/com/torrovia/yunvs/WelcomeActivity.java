/*
 * Landing screen for users without a stored account, with three buttons: login, register, or try
 * the app without an account. On create it registers with ActivityManager, hides the action bar
 * and checks for app updates. Pressing back here writes the flag that Welcome reads to skip its
 * stock sync.
 */
package com.torrovia.yunvs;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.SherlockActivity;
import com.torrovia.yunvs.application.ActivityManager;
import com.torrovia.yunvs.util.UserfulUtil;
import com.umeng.update.UmengUpdateAgent;

public class WelcomeActivity extends SherlockActivity implements View.OnClickListener
{
	Button but_login;
	Button but_register;
	Button but_try;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setTheme(R.style.normal_theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wel);
		// Registered with the app's ActivityManager, which tracks this screen alongside the app's
		// other activities.
		ActivityManager.getInstance().addActivity(this);
		initWidget();
		//检测版本升级
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		
		but_login.setOnClickListener(this);
		but_register.setOnClickListener(this);
		but_try.setOnClickListener(this);
		
	}
	
	/**
	 * The buttons must be found before onCreate attaches this activity as their click listener.
	 */
	private void initWidget()
	{
		but_login = (Button) findViewById(R.id.but_login);
		but_register = (Button) findViewById(R.id.but_register);
		but_try = (Button) findViewById(R.id.but_try);
		this.getSupportActionBar().hide();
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
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {

	  if (keyCode == KeyEvent.KEYCODE_BACK) {
		  // Back writes "stocks_flags" = "1" and closes this screen. The method returns false for
		  // every key, including back.
		  UserfulUtil.SharedPerferencesCreat(this,"yunvs", "stocks_flags", "1");
		  finish();
		  
	  }
	  return false;
	 }

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.but_login:
			{
				Intent gointent = new Intent();
				gointent.setClass(WelcomeActivity.this, LoginActivity.class);
				startActivity(gointent);
				break;
			}
			case R.id.but_register:
			{
				Intent gointent = new Intent();
				gointent.setClass(WelcomeActivity.this, RegisterActivity.class);
				startActivity(gointent);
				break;
			}
			case R.id.but_try:
			{
				Intent gointent = new Intent();
				gointent.setClass(WelcomeActivity.this, TabMainActivity.class);
				startActivity(gointent);
				finish();
				break;
			}
		}
	}
}
