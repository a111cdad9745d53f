/*
 * Shows a swipeable pager of stock pages, one for each entry of the "listdate" extra, opening at
 * the "stock_num" index. onCreate builds a fragment for each stock, choosing FragmentSpeStockInfo
 * for four listed codes and FragmentStockInfo for the rest. MyFragmentAdapter serves these
 * fragments from mListViews and titles each page "name|code". The TitlePageIndicator is bound
 * after the adapter and the starting page are set. On a page change the newly selected page is
 * scrolled to the top. A hint overlay is shown on the first visit only, tracked by a
 * shared-preference flag.
 */
package com.torrovia.yunvs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.MenuItem;
import com.torrovia.yunvs.diywidget.ChartViewpage;
import com.torrovia.yunvs.fragment.FragmentSpeStockInfo;
import com.torrovia.yunvs.fragment.FragmentStockInfo;
import com.torrovia.yunvs.fragment.StockInfoViewBase;
import com.torrovia.yunvs.util.UserfulUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StockInfo extends BaseFragmentActivity {

	/**
	 * Holds one fragment for each listdata entry at the same index; the adapter and the page
	 * listener index it directly, so both lists must keep the same length.
	 */
	private List<StockInfoViewBase> mListViews;

	private TitlePageIndicator titleIndicator;

	private ChartViewpage pager;

	private int num;
	private ArrayList<HashMap<String, String>> listdata;

	private LayoutInflater inflater;

	private View layout;

	private PopupWindow popwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		listdata = (ArrayList<HashMap<String, String>>) intent
				.getSerializableExtra("listdate");
		System.out.println("=========+" + listdata);
		titleIndicator = (TitlePageIndicator) findViewById(R.id.titles);

		mListViews = new ArrayList<StockInfoViewBase>();

		num = bundle.getInt("stock_num");
		System.out.println("num," + num);
		// A stock_num of -1 is mapped to 0, so the pager then opens on the first page.
		if (num == -1) {
			num = 0;
		}

		for (int i = 0; i < listdata.size(); i++) {
			String codeNow = listdata.get(i).get("stk_code");
			System.out.println("stk_code}}}}" + codeNow);
			if (codeNow.equals("699001") || codeNow.equals("399001")
					|| codeNow.equals("399006") || codeNow.equals("399005")) {
				// Each fragment receives its stock code, the shared title indicator and its page
				// index i.
				mListViews.add(FragmentSpeStockInfo.newInstance(this, listdata
						.get(i).get("stk_code"), titleIndicator, i));
			} else {
				mListViews.add(FragmentStockInfo.newInstance(this, listdata
						.get(i).get("stk_code"), titleIndicator, i));
			}
		}
		pager = (ChartViewpage) findViewById(R.id.testViewPager);
		// The adapter is set before setCurrentItem and setViewPager, because the indicator's
		// setViewPager needs a pager that already has an adapter.
		pager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));

		initActionBar(num);
		pager.setCurrentItem(num);
		titleIndicator.setViewPager(pager);
		titleIndicator
				.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
		titleIndicator.setFooterLineHeight(0);
		titleIndicator.setPadding(0, 0, 0, 0);

		// Page changes are observed through the indicator, which forwards them once it has taken
		// over the pager's listener.
		titleIndicator.setOnPageChangeListener(new MyOnpageChangeListener());
		// The flag reads as the string "null" until it is written, and it is written as "0" right
		// away, so the hint appears only on the first opening.
		if(UserfulUtil.ReadSharedPerference(this, "yunvs", "is_firsttime_stock")
				.equals("null")){
			final ImageView img_hand =(ImageView)findViewById(R.id.img_handle);
			img_hand.setVisibility(View.VISIBLE);
			img_hand.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					img_hand.setVisibility(View.GONE);
				}
			});
			UserfulUtil.SharedPerferencesCreat(this, "yunvs", "is_firsttime_stock", "0");
		}
		
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	private void initActionBar(final int num) {
		getSupportActionBar().setTitle("");
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bag));
		getSupportActionBar().setIcon(R.drawable.actionicon);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;

	}

	/**
	 * getCount uses listdata.size(), which equals the size of mListViews because onCreate builds
	 * one fragment for each entry.
	 */
	class MyFragmentAdapter extends FragmentPagerAdapter {
		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return mListViews.get(i);
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// For example, an entry with stk_name "ABC" and stk_code "123456" is titled
			// "ABC|123456".
			return listdata.get(position).get("stk_name") + "|"
					+ listdata.get(position).get("stk_code");
		}
	}

	public class MyOnpageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

			// Any change in scroll state makes the indicator visible again.
			titleIndicator.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pageNumber) {
			// With a single page nothing is scrolled; otherwise the newly selected fragment is
			// scrolled to the top.
			if (listdata.size() == 1)
				return;
			mListViews.get(pageNumber).smollToTop();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}
}
