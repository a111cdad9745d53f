/*
 * Shows three ranking lists as swipeable pages, with a clickable tab strip above them and a
 * coloured bar under each tab. onCreateView wraps one RankView per page, numbered 1 to 3, in a
 * simple view adapter. It builds one tab and one bar per page from titulosPaginas. Tapping a tab
 * moves the pager. Selecting a page, by tap or swipe, recolours the bars and asks that page's
 * RankView to fetch fresh data. At creation only the first page fetches data.
 */
package com.torrovia.yunvs;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.fragment.RankView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FragmentRank extends SherlockFragment {
	private ViewPager pager;
	/**
	 * Root views of the RankViews in page order; the adapter and both tab arrays are sized from
	 * this list, so index i here matches tabTitles[i], img_inditcot[i] and titulosPaginas[i].
	 */
	private List<View> mListViews;
	private RankView kbview1, kbview2, kbview3;

	/**
	 * Indexed by page position; it needs at least as many entries as mListViews, or the tab loop
	 * and getPageTitle throw ArrayIndexOutOfBoundsException.
	 */
	public String[] titulosPaginas = new String[] { "资金流入", "市场关注度", "涨幅榜" };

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
		mListViews = new ArrayList<View>();
		// The RankView numbers start at 1 while page positions start at 0, so page 0 holds kbview1
		// and page 2 holds kbview3.
		kbview1 = new RankView(getSherlockActivity(), 1);
		kbview2 = new RankView(getSherlockActivity(), 2);
		kbview3 = new RankView(getSherlockActivity(), 3);
		mListViews.add(kbview1.getView());
		mListViews.add(kbview2.getView());
		mListViews.add(kbview3.getView());
		// The listener is attached only after setCurrentItem(0), so onPageSelected does not run
		// for the first page; its data is requested here instead.
		kbview1.getNews();

		pager = (ViewPager) view.findViewById(R.id.testViewPager);
		pager.setAdapter(new MyPagerAdapter(mListViews));

		tabTitles = new TextView[mListViews.size()];
		img_inditcot = new ImageView[mListViews.size()];
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		// 设置ViewPager标题
		for (int i = 0; i < mListViews.size(); i++) {
			LinearLayout linear_indictor = new LinearLayout(
					getSherlockActivity());
			// Width 0 with weight 1 gives each tab an equal share of the group's width, a third
			// each for three pages.
			linear_indictor.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			linear_indictor.setOrientation(LinearLayout.VERTICAL);

			img_inditcot[i] = new ImageView(getSherlockActivity());
			// Converts a 4dp bar height to pixels; at density 2.0 this gives 8 px, and the int
			// cast drops any fraction.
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
			// Per-iteration final copy of i, so each click listener jumps to its own page rather
			// than reading the loop variable.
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
		// Marks the first bar by hand, because onPageSelected does not fire for the initial page.
		img_inditcot[0].setBackgroundColor(0xFF193C72);
		pager.setOnPageChangeListener(new GuidePageChangeListener());
		return view;
	}
	private void initActionBar() {
		getSherlockActivity().getSupportActionBar();
	}

	/**
	 * Serves a fixed list of views that already exist; pages are attached and detached from the
	 * pager but stay in the list, so returning to a page reuses the same view.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// With null here, nothing from the adapter is kept when the pager saves its state.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titulosPaginas[position];
		}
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
		 * Marks the selected bar with the highlight colour and resets every other bar to the dark
		 * colour. It then refreshes only the newly selected page.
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
			// Runs on every selection, including a return to an earlier page, so each visit shows
			// a toast and calls getNews again; positions outside 0 to 2 do nothing.
			switch (position) {
			case 0:
				Toast.makeText(getSherlockActivity(), "更新资金流入排行榜",
						Toast.LENGTH_SHORT).show();
				kbview1.getNews();
				break;
			case 1:
				Toast.makeText(getSherlockActivity(), "更新关注度排行榜",
						Toast.LENGTH_SHORT).show();
				kbview2.getNews();
				break;
			case 2:
				Toast.makeText(getSherlockActivity(), "更新涨幅榜",
						Toast.LENGTH_SHORT).show();
				kbview3.getNews();
				break;
			default:
				break;
			}
		}

	}

}
