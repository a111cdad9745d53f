/*
 * Lays out three tabs over a ViewPager whose pages are child fragments. Positions 0 and 1 are
 * FragmentThemeList instances that receive their position. Position 2 is a FragmentThemeSearch.
 * The tab strip is built the same way as in FragmentRank: equal-width tabs with a coloured bar
 * under each, and tapping a tab moves the pager. Selecting a page only recolours the bars; any
 * loading is left to the page fragments. onCreate sets the host action bar to standard navigation
 * mode.
 */
package com.torrovia.yunvs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.fragment.FragmentThemeList;
import com.torrovia.yunvs.fragment.FragmentThemeSearch;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentTheme extends SherlockFragment {

	private ActionBar actionBar;
	private ArrayList<HashMap<String, String>> groupListData;
	private ViewPager pager;

	public String[] titulosPaginas = new String[] { "市场热点", "最新题材", "概念搜索" };
	private TextView tabname;
	private TextView[] tabTitles;
	private ViewGroup group;
	private ImageView[] img_inditcot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mystock, null);
		pager = (ViewPager) view.findViewById(R.id.testViewPager);
		// The child fragment manager ties the page fragments to this fragment's lifecycle rather
		// than the activity's.
		pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		// With a limit of 3 and only three pages, every page stays attached once created, so
		// switching tabs does not destroy the list or search fragments.
		pager.setOffscreenPageLimit(3);
		// Tab arrays follow titulosPaginas.length, while the adapter's getCount is a fixed 3; the
		// two must agree, or tabs and pages fall out of step.
		tabTitles = new TextView[titulosPaginas.length];
		img_inditcot = new ImageView[titulosPaginas.length];
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		// 设置ViewPager标题
		for (int i = 0; i < titulosPaginas.length; i++) {
			LinearLayout linear_indictor = new LinearLayout(
					getSherlockActivity());
			linear_indictor.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			linear_indictor.setOrientation(LinearLayout.VERTICAL);

			img_inditcot[i] = new ImageView(getSherlockActivity());
			img_inditcot[i].setLayoutParams(new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (4 * YunvsApp.density)));
			img_inditcot[i].setBackgroundColor(0xff252525);

			tabname = new TextView(getSherlockActivity());
			tabname.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tabname.setPadding(0, (int) (8 * YunvsApp.density), 0, (int) (8 * YunvsApp.density));
			tabname.setGravity(Gravity.CENTER);
			tabTitles[i] = tabname;
			tabTitles[i].setText(titulosPaginas[i]);
			tabTitles[i].setBackgroundColor(Color.BLACK);
			tabTitles[i].setTextColor(Color.WHITE);
			final int curritem = i;
			tabTitles[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(curritem);
				}
			});
			linear_indictor.addView(tabTitles[i]);
			linear_indictor.addView(img_inditcot[i]);
			group.addView(linear_indictor);
		}
		pager.setCurrentItem(0);
		img_inditcot[0].setBackgroundColor(0xFF193C72);
		pager.setOnPageChangeListener(new GuidePageChangeListener());
		return view;
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when the manager holds no fragment for the position
		 * yet, so each page fragment is normally built once.
		 */
		@Override
		public Fragment getItem(int position) {
			if (position == 2) {
				return FragmentThemeSearch.newInstance();
			} else {
				return FragmentThemeList.newInstance(position);
			}
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	private void initActionBar() {
		// 分配ActionBar
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private int currentIndex;

	/**
	 * Paired with the MobclickAgent.onResume call below so the analytics session follows this
	 * fragment's visibility.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getSherlockActivity());
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getSherlockActivity());
	}

	/**
	 * 当前的page改变时小点也发着相应的改变
	 * 
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Only the bar colours change here, using the same highlight and dark colours as the
		 * initial setup.
		 */
		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			for (int i = 0; i < tabTitles.length; i++) {
				tabTitles[position].setBackgroundColor(Color.BLACK);
				tabTitles[position].setTextColor(Color.WHITE);
				img_inditcot[position].setBackgroundColor(0xFF193C72);
				if (position != i) {
					tabTitles[i]
							.setTextColor(Color.WHITE);
					tabTitles[i].setBackgroundColor(Color.BLACK);
					img_inditcot[i].setBackgroundColor(0xff252525);
				}
			}
		}

	}
}
