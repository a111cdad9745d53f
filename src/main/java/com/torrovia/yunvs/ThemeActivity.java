/*
 * Shows the details of one theme, picked by the "id" string extra, and lets the user pull down to
 * reload them. onCreate looks up the views in initWidget before anything else, because getBaseDate
 * and initNews write into those fields. getBaseDate fetches the theme's name, mai, chg_mai and
 * desc and fills the text views. initNews builds a two-page ViewPager of ThemeNews views under a
 * tab strip. The pull-to-refresh callbacks switch the header images, start the loading animation
 * and call getBaseDate again; pullRefreshFinish closes the header from both network callbacks.
 */
package com.torrovia.yunvs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.PagerSlidingTabStrip;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.diywidget.PullToRefreshView;
import com.torrovia.yunvs.diywidget.ScrollViewExtend4Theme;
import com.torrovia.yunvs.fragment.StockNews;
import com.torrovia.yunvs.fragment.ThemeNews;
import com.torrovia.yunvs.inteface.StockInfoInterface;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeActivity extends SherlockActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnHeaderPrepareToRefresh, StockInfoInterface
{
	private ViewPager newspager;
	private ImageView img_pre;
	private AnimationDrawable ainm;
	private TextView tv_load;
	private ScrollViewExtend4Theme scrollView;
	private PullToRefreshView mPullToRefreshView;
	private List<View> mListViews;
	private String[] newpagerTitle = { "关联股票", "相关内参消息" };
	private List<StockNews> stocklist;
	private List<ThemeNews> themeList;
	private ImageView img_ani;
	private TextView text_desc;
	private TextView text_mai;
	private TextView text_chg_mai;
	private TextView text_name;
	/**
	 * Theme key taken from the launching Intent and passed to every request and to both ThemeNews
	 * pages.
	 */
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		Intent intent = getIntent();
		// getExtras() must be non-null, so callers have to start this screen with an "id" extra.
		id = intent.getExtras().getString("id");
		initWidget();
		getBaseDate();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// 设置主界面背景图
		if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.KITKAT_WATCH)
		{
			mPullToRefreshView.setBackgroundResource(R.drawable.stock_background);
		}
		else
		{
			mPullToRefreshView.setBackgroundResource(R.drawable.stockinfo_background1);
		}
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnHeaderPrepareToRefresh(this);
		initNews();
		initActionbar();
	}

	private void initActionbar()
	{
		getSupportActionBar().setTitle("");
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bag));
		getSupportActionBar().setIcon(R.drawable.actionicon);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Builds the pages in a fixed order: index 0 holds related stocks and index 1 holds related
	 * news. That order must match newpagerTitle and themeList, because the tab titles and
	 * onPageSelected both look pages up by the same index.
	 */
	private void initNews()
	{
		mListViews = new ArrayList<View>();
		// The adapter keeps a reference to mListViews rather than its own list, so the views added
		// below are the ones it pages over (two in total).
		MyPagerAdapter adapter = new MyPagerAdapter(mListViews);
		themeList = new ArrayList<ThemeNews>();
		ThemeNews relatedStocks = new ThemeNews(this, newspager, 0, id, scrollView);
		mListViews.add(relatedStocks.getView());
		themeList.add(relatedStocks);
		ThemeNews relatedNews = new ThemeNews(this, newspager, 1,id,scrollView);
		mListViews.add(relatedNews.getView());
		themeList.add(relatedNews);
		
		// Each page starts loading its data before the adapter is attached, so the fetch does not
		// wait for the page to be shown.
		relatedStocks.getInfo(0);
		relatedNews.getInfo(1);
		newspager.setAdapter(adapter);
		// Fixes the pager at half the screen height from YunvsApp.windowsHeight; for example, 1920
		// gives 960 px.
		newspager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,YunvsApp.windowsHeight/2));
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextColor(Color.WHITE);
		tabs.setBackgroundColor(Color.rgb(0x17, 0x17, 0x17));
		// Sizes are scaled by screen density; at density 2 the text is 30 px and the indicator
		// below is 8 px.
		tabs.setTextSize((int) (15 * YunvsApp.density));
		tabs.setViewPager(newspager);
		tabs.setIndicatorColor(Color.rgb(0x19, 0x3C, 0x72));
		tabs.setIndicatorHeight((int) (4 * YunvsApp.density));
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			public void onPageSelected(int index)
			{
				// Re-measures the newly selected ThemeNews page so the enclosing scroll view fits
				// its content.
				themeList.get(index).setHeight();
			}

			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				
			}

			public void onPageScrollStateChanged(int state)
			{
				
			}
		});
	}

	private void getBaseDate()
	{
		HttpClient.getThemeInfo(id, new AsyncResponse(this)
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				// The refresh header is closed before parsing, so it closes even when the JSON is
				// malformed or carries another result code.
				pullRefreshFinish();
				try
				{
					JSONObject json = new JSONObject(content);
					// Only the result string "310" updates the views; any other code is logged and
					// the previous text stays.
					if (json.getString("result").equals("310"))
					{
						text_mai.setText(json.getString("mai"));
						text_chg_mai.setText(json.getString("chg_mai"));
						text_desc.setText(json.getString("desc"));
						// The theme name is shown with "概念" appended.
						text_name.setText(json.getString("name")+"概念");
						System.out.println("text_chg_mai:"+json.getString("chg_mai"));
					}
					else
					{
						System.out.println("获取概念详情，参数出错");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				pullRefreshFinish();
			}
		});
	}

	private void initWidget()
	{
		text_name = (TextView) findViewById(R.id.text_name);
		text_mai = (TextView) findViewById(R.id.text_mai);
		text_desc = (TextView) findViewById(R.id.text_desc);
		text_chg_mai = (TextView) findViewById(R.id.text_chg_mai);
		img_ani = (ImageView) findViewById(R.id.img_loading);
		// The loading image's background must be an AnimationDrawable in the layout, or this cast
		// throws when the screen opens.
		ainm = (AnimationDrawable) img_ani.getBackground();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		img_pre = (ImageView) findViewById(R.id.img_prepare);
		tv_load = (TextView) findViewById(R.id.tv_load);
		newspager = (ViewPager) findViewById(R.id.viewpage_news);
		scrollView =  (ScrollViewExtend4Theme) findViewById(R.id.pullScrollview);
		
	}
	/**
	 * Also runs after the first load in onCreate, when no refresh was started, so it must be
	 * harmless on a header that is not refreshing.
	 */
	public void pullRefreshFinish()
	{
		ainm.stop();
		img_ani.setVisibility(View.GONE);
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * Pages over the fixed list of views built in initNews. Each view is its own key object.
	 */
	public class MyPagerAdapter extends PagerAdapter
	{

		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews)
		{
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object arg2)
		{
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0)
		{

		}

		@Override
		public int getCount()
		{
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{

		}

		@Override
		public CharSequence getPageTitle(int pos)
		{
			return newpagerTitle[pos];
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{

		}
	}
	/**
	 * Called when the pull passes the refresh point; it shows the prompt image and text.
	 */
	public void onHeaderPrepareToRefresh(PullToRefreshView view)
	{
		img_pre.setVisibility(View.VISIBLE);
		tv_load.setVisibility(View.VISIBLE);
	}

	/**
	 * Swaps the prompt for the spinning animation and reloads; the request callbacks stop the
	 * animation through pullRefreshFinish.
	 */
	public void onHeaderRefresh(PullToRefreshView view)
	{
		img_ani.setVisibility(View.VISIBLE);
		img_pre.setVisibility(View.GONE);
		tv_load.setVisibility(View.GONE);
		ainm.start();
		getBaseDate();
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
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnvalue = true;
		switch (item.getItemId())
		{
			case android.R.id.home:
				this.finish();
				break;
			default:
				returnvalue = super.onOptionsItemSelected(item);
				break;
		}
		return returnvalue;
	}
}
