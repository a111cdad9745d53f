/*
 * Sets up the action bar with a fixed title and an up button, then loads the URL from the starting
 * intent into the WebView. The up button only finishes the activity; it does not step back through
 * the web history.
 */
package com.torrovia.yunvs;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页页面：在 WebView 中打开 extra "url"
 */
public class WebActivity extends SherlockActivity {

	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initActionBar();
		webview = (WebView) findViewById(R.id.webview);
		// 页面内的链接也留在本页打开
		webview.setWebViewClient(new WebViewClient());
		// Loaded only in onCreate, and the WebView state is not saved. Recreating the activity
		// therefore loads the URL from the start again.
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	private void initActionBar() {
		// The same title is shown whatever URL is loaded.
		getSupportActionBar().setTitle("关于");
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bag_blck));
		getSupportActionBar().setIcon(R.drawable.actionicon);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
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
