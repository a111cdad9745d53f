/*
 * Shows the quote page for one stock or index: price, change, volume and turnover, a two-page
 * chart pager (time line, then K chart) and a one-page news pager, all reloaded by
 * pull-to-refresh. onCreate builds both chart views from the code in the arguments. onCreateView
 * inflates the layout, binds the widgets through initButGetStock and initInfo, and then calls
 * getChartAndNews to fetch the base info and wire both pagers. The K chart loads its data the
 * first time page 1 is selected, tracked by haveLoadOtherChart, which a refresh resets. The star
 * button flips hasAttention at once, and setStock's callbacks flip it back when the request fails
 * or the login has expired.
 */
package com.torrovia.yunvs.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torrovia.yunvs.R;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.diywidget.DensityUtil;
import com.torrovia.yunvs.diywidget.MiniChartViewpage;
import com.torrovia.yunvs.diywidget.PullToRefreshView;
import com.torrovia.yunvs.diywidget.ScrollViewExtend;
import com.torrovia.yunvs.inteface.StockInfoInterface;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.UserfulUtil;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getChartAndNews, smollToTop and pullRefreshFinish are overrides from the base class or
 * StockInfoInterface, while the two header callbacks come from PullToRefreshView.
 */
public class FragmentSpeStockInfo extends StockInfoViewBase implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnHeaderPrepareToRefresh,
		StockInfoInterface {
	private PullToRefreshView mPullToRefreshView;
	private MiniChartViewpage pager;
	private ScrollViewExtend scrollView;
	private ViewPager newspager;
	private TextView text_zdl, text_zdf, text_sjl, text_ttm, text_hsl,text_mzf,
			text_ltsz, text_mai, text_price, tv_time, text_csrc_code,
			text_csrc_name, tv_load;
	LinearLayout lv_remark;
	TextView tv_remark;
	ImageView img_zdl;
	private ImageView img_pre, img_ani;
	private ImageButton but_get, but_edit, but_more;
	private PopupWindow popwindow;
	private LayoutInflater inflater;
	private View layout;
	private LinearLayout lv_more,linear_cantouch;
	int mNum;
	private AnimationDrawable ainm;
	private StockChartTimeLineView timeChart;
	private StockChartView kChart;
	public View mainView;
	private Context context;
	private String stockCode;
	private List<View> mListViews, mListChartViews;
	private TitlePageIndicator titleIndicator;
	private List<StockNews> stocklist;
	private String token, userId;
	/**
	 * 1 while the stock is in the user's list and 0 otherwise; getBaseInfo sets it from "is_opt",
	 * and the star button and setStock change it.
	 */
	private int hasAttention = 0;
	float y = 0;
	/**
	 * Both adapters take their page titles from this one-entry array, so each added news page
	 * needs a title here.
	 */
	private String[] newpagerTitle = { "媒体头条"};
	private String remark = "";
	/**
	 * Both flags start false again in onCreateView and onHeaderRefresh.
	 */
	private Boolean haveLoadOtherChart = false,haveLoadOtherNews=false;

	/**
	 * stk_code and num go into the argument bundle, which onCreate reads back; titleIndicator is
	 * only held in a field.
	 */
	public static FragmentSpeStockInfo newInstance(Context context1,
			String stk_code, TitlePageIndicator titleIndicator, int num) {
		FragmentSpeStockInfo f = new FragmentSpeStockInfo();
		// Each instance keeps the indicator of the activity that made it.
		f.titleIndicator = titleIndicator;
		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putString("stkcode", stk_code);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments set, the number falls back to 1.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		stockCode = getArguments().getString("stkcode");
		// The hosting activity serves as the context for toasts, preferences and the asset font.
		context = this.getSherlockActivity();
		mListChartViews=new ArrayList<View>();
		int color=Color.parseColor("#0f264f");
		timeChart = new StockChartTimeLineView(context, stockCode, 2,color);
		kChart = new StockChartView(context, stockCode,color);
		
		// The order sets the page index: time line at 0 and K chart at 1, and the onPageSelected
		// check counts on index 1 being kChart.
		mListChartViews.add(timeChart.getView());
		mListChartViews.add(kChart.getView());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_stock, container, false);
		// The SDK string is parsed to an int so that the check further down can give API levels
		// above KITKAT_WATCH (20) a different background.
		int version = Integer.valueOf(android.os.Build.VERSION.SDK);
		System.out.println("版本：" + version);
		// A recreated view starts with both flags cleared, so the K chart loads again on its first
		// swipe.
		haveLoadOtherChart=false;
		haveLoadOtherNews=false;
		scrollView = (ScrollViewExtend) mainView.findViewById(R.id.pullScrollview);
		scrollView.setIndicator(titleIndicator);
		img_pre = (ImageView) mainView.findViewById(R.id.img_prepare);
		tv_load = (TextView) mainView.findViewById(R.id.tv_load);
		img_ani = (ImageView) mainView.findViewById(R.id.img_loading);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		ainm = (AnimationDrawable) img_ani.getBackground();
		newspager = (ViewPager) mainView.findViewById(R.id.viewpage_news);
		// Token and user id come from the "yunvs_account" preferences and are sent with every
		// quote and watch-list request.
		token = UserfulUtil.ReadSharedPerference(context, "yunvs_account",
				"token");
		userId = UserfulUtil.ReadSharedPerference(context, "yunvs_account",
				"user_id");
		linear_cantouch=(LinearLayout)mainView.findViewById(R.id.linear_cantouch);
		initButGetStock();
		new Thread(new myThread()).start();
		// initInfo has to run before getChartAndNews, because getBaseInfo writes tv_time at once
		// and its response fills the other views bound here.
		initInfo();
		// The refresh view is bound before getChartAndNews so that pullRefreshFinish, called from
		// the quote response, finds it set.
		mPullToRefreshView = (PullToRefreshView) mainView
				.findViewById(R.id.main_pull_refresh_view);
		if (version>Build.VERSION_CODES.KITKAT_WATCH) {
			mPullToRefreshView.setBackgroundResource(R.drawable.stock_background);
		} else {
			mPullToRefreshView.setBackgroundResource(R.drawable.stockinfo_background1);
		}
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnHeaderPrepareToRefresh(this);
		getChartAndNews();
		
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void getChartAndNews() {
		getBaseInfo();
		initChartViewpage();

		initStockNewsViewpage();
	}

	@Override
	public void smollToTop() {
		scrollView.smoothScrollTo(0, 0) ;
	}

	private void getBaseInfo() {
		// The stamp uses the local time when the request is sent, so it changes even if the
		// request then fails.
		Date now = new Date();

		SimpleDateFormat formattime = new SimpleDateFormat("yyyy-MM-dd HH:mm ");

		tv_time.setText("更新于 " + formattime.format(now));
		HttpClient.getStockSpeMarket(stockCode,userId,token, new AsyncResponse(
				context) {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);

				Toast.makeText(context, "服务器无响应，请稍后重试",
						Toast.LENGTH_SHORT).show();
				System.out.println("指数页面获取基础信息失败");
				pullRefreshFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The header closes on success as well as on failure, before the body is parsed.
				pullRefreshFinish();
				JSONObject json;
				try {
					json = new JSONObject(content);
					// Only result "280" fills the page; any other value shows a toast and leaves
					// the views unchanged.
					if (json.getString("result").equals("280")) {
						System.out.println("是啥“"+content);
						System.out.println("指数页面获取基础信息成功"+json.getString("is_opt"));
						text_price.setText(json.getString("stk_price"));
						text_zdl.setText(json.getString("zdl"));

						// The sign is read from the first character of the string, so only a
						// leading "-" counts as a fall and anything else as a rise; the length
						// guard keeps substring from throwing on an empty value.
						if(json.getString("zdl").length() != 0){
						if (json.getString("zdl").substring(0, 1).equals("-")) {
							img_zdl.setImageResource(R.drawable.zdldown);
						} else {
							img_zdl.setImageResource(R.drawable.zdlup);
						}}
						// The same first-character test decides the background of the change
						// field, with one colour for a leading "-" and another otherwise.
						if(json.getString("zdf").length() != 0){
						if (json.getString("zdf").substring(0, 1).equals("-")) {
							text_zdf.setBackgroundColor(0xff23b008);
						} else {
							text_zdf.setBackgroundColor(0xffde2929);
						}}
						// "###.00" always prints two decimals and drops a leading zero: 0.5 gives
						// ".50" and 12345.678 gives "12345.68".
						DecimalFormat df = new DecimalFormat("###.00");

						// Volume is divided by 10 000 to be shown in 万手: 1 234 567 becomes
						// 123.4567, printed as "123.46万手".
						double vol = Double.valueOf(json.getString("td_vol"));
						vol = vol / 10000;

						double money = Double.valueOf(json
								.getString("td_money"));
						// Turnover is divided by 10^8 to be shown in 亿: 2 500 000 000 becomes
						// 25.0, printed as "25.00亿".
						money = money / 100000000;
						text_zdf.setText(json.getString("zdf"));
						// On this page these two views carry volume and turnover in white, with
						// the turnover at 12 sp.
						text_csrc_code.setText("成交量: "+df.format(vol) + "万手");
						text_csrc_code.setTextColor(Color.WHITE);
						text_csrc_name.setText("成交额: "+df.format(money) + "亿");
						text_csrc_name.setTextColor(Color.WHITE);
						text_csrc_name.setTextSize(12);
						System.out.println("json.getString:"+json.getString("is_opt"));
						// "1" means the stock is already in the list, so the button offers
						// removal; any other value offers adding.
						if (json.getString("is_opt").equals("1")) {
							but_get.setBackgroundResource(R.drawable.but_click_del);
							hasAttention = 1;
						} else {
							but_get.setBackgroundResource(R.drawable.but_click_star);
							hasAttention = 0;
						}
					} else {
						Toast.makeText(context, "无法获取数据，请检查网络或稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void initChartViewpage() {
		// The adapter wraps the chart views built in onCreate, so every call shows the same two
		// View objects.
		pager = (MiniChartViewpage) mainView.findViewById(R.id.viewpage_chart);

		pager.setAdapter(new MyPagerAdapter(mListChartViews));
		pager.setCurrentItem(0);

		CirclePageIndicator indicator = (CirclePageIndicator) mainView
				.findViewById(R.id.indicator_chart);

		indicator.setViewPager(pager);
		// With snap off, the dots follow the drag smoothly instead of jumping when the page
		// changes.
		indicator.setSnap(false);

		indicator.setFillColor(0xFF38598e);
		indicator.setPageColor(Color.WHITE);
		indicator.setStrokeColor(0xFF38593e);
		indicator.setStrokeWidth(1);
		// The listener goes on the indicator because the indicator holds the pager's own
		// page-change listener and passes events on.
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}
					@Override
					public void onPageSelected(int position) {
						if(position==1&&!haveLoadOtherChart){
							kChart.initDate();
							haveLoadOtherChart=true;
						}
					}
				});
	}

	private void initStockNewsViewpage() {
		// stocklist keeps each StockNews so that onHeaderRefresh can reset and reload it; its type
		// 6 is the same one the refresh asks for.
		mListViews = new ArrayList<View>();
		stocklist = new ArrayList<StockNews>();
		MyPagerAdapter adapter = new MyPagerAdapter(mListViews);
		StockNews stockNews = new StockNews(context, newspager, 6,
				stockCode, YunvsApp.windowsHeight,scrollView);
		stocklist.add(stockNews);
		mListViews.add(stockNews.getView());


		newspager.setAdapter(adapter);
		// The news pager is fixed at half the window height taken from YunvsApp.
		newspager
				.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						YunvsApp.windowsHeight / 2));

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) mainView
				.findViewById(R.id.tabs);
		// With one news page the tab strip is hidden.
		tabs.setVisibility(View.GONE);
	}

	private void initInfo() {

		lv_more = (LinearLayout) mainView.findViewById(R.id.lv_more);
		// The extra-info and remark panels and the edit and more buttons are hidden on this page.
		lv_more.setVisibility(View.GONE);
		
		lv_remark=(LinearLayout)mainView.findViewById(R.id.lv_remark);
		lv_remark.setVisibility(View.GONE);
		text_price = (TextView) mainView.findViewById(R.id.text_price);
		text_zdl = (TextView) mainView.findViewById(R.id.text_zdl);
		text_zdf = (TextView) mainView.findViewById(R.id.text_zdf);
		text_sjl = (TextView) mainView.findViewById(R.id.text_sjl);
		text_ttm = (TextView) mainView.findViewById(R.id.text_ttm);
		text_hsl = (TextView) mainView.findViewById(R.id.text_hsl);
		text_ltsz = (TextView) mainView.findViewById(R.id.text_ltsz);

		text_mzf = (TextView) mainView.findViewById(R.id.text_mzf);
		text_mai = (TextView) mainView.findViewById(R.id.text_mai);
		tv_time = (TextView) mainView.findViewById(R.id.tv_updatetime);

		text_csrc_code = (TextView) mainView
				.findViewById(R.id.text_csrc_code);
		text_csrc_name = (TextView) mainView.findViewById(R.id.text_csrc);
		img_zdl = (ImageView) mainView.findViewById(R.id.img_zdl);

		tv_vol = (TextView) mainView.findViewById(R.id.tv_vol);

		tv_zsz = (TextView) mainView.findViewById(R.id.zsz);

		but_edit = (ImageButton) mainView.findViewById(R.id.imgbut_edit);
		but_edit.setVisibility(View.GONE);
		but_more = (ImageButton) mainView.findViewById(R.id.imgbut_more);
		but_more.setVisibility(View.GONE);

		TextView tv_topnews = (TextView) mainView.findViewById(R.id.tv_topnews);
		tv_topnews.setVisibility(View.VISIBLE);

		// The asset font is loaded on every call and applied only to price, change amount and
		// change percent.
		Typeface face = Typeface.createFromAsset(context.getAssets(),"fonts/newsgoth-lt-bt-light.ttf");
		text_price.setTypeface(face);
		text_zdl.setTypeface(face);
		text_zdf.setTypeface(face);
	}

	private void initButGetStock() {
		but_get = (ImageButton) mainView.findViewById(R.id.imgbut_get);
		// The button is window width/5 by width/10, for example 216 by 108 px on a 1080 px wide
		// screen, with a 10 dp left margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				YunvsApp.windowsWidth / 5,
				YunvsApp.windowsWidth / 10);
		lp.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
		but_get.setLayoutParams(lp);

		but_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A stored user id equal to the text "null" counts as a guest and gets only a
				// toast.
				if (userId.equals("null")) {
					Toast.makeText(context, "注册用户才能使用此功能",
							Toast.LENGTH_SHORT).show();
				} else {
				// The icon and hasAttention flip at once, before the server answers; a failed or
				// refused request flips them back.
				if (hasAttention == 0) {
					Toast.makeText(context, "请求收藏",
							Toast.LENGTH_SHORT).show();
					// setStock sends the new state as "1" to add or "0" to remove, with no remark.
					setStock(token, userId, stockCode, null, "1");
					but_get.setBackgroundResource(R.drawable.but_click_del);
					hasAttention = 1;
				} else {
					Toast.makeText(context, "取消收藏",
							Toast.LENGTH_SHORT).show();
					setStock(token, userId, stockCode, null, "0");
					but_get.setBackgroundResource(R.drawable.but_click_star);
					hasAttention = 0;
				}
				}
			}
		});
	}

	@Override
	public void pullRefreshFinish() {
		// Called from both quote callbacks; it stops the spinner, hides it and closes the refresh
		// header.
		ainm.stop();
		img_ani.setVisibility(View.GONE);
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	// 松开刷新
	@Override
	public void onHeaderPrepareToRefresh(PullToRefreshView view) {
		// Shows the release-to-refresh image and text once the header has been pulled far enough.
		img_pre.setVisibility(View.VISIBLE);
		tv_load.setVisibility(View.VISIBLE);
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The spinner replaces the prompt, then the quote, both charts and every news page reload,
		// the K chart even if page 1 is not showing.
		img_ani.setVisibility(View.VISIBLE);
		img_pre.setVisibility(View.GONE);
		tv_load.setVisibility(View.GONE);
		ainm.start();
		haveLoadOtherChart=false;
		haveLoadOtherNews=false;
		getBaseInfo();

		timeChart.getDate();
		kChart.initDate();
		// Each news list goes back to page 1 before reloading its top news (type 6).
		for(int i=0;i<stocklist.size();i++){
			stocklist.get(i).pageNum = 1;	
			stocklist.get(i).getInfo(6);
		}
	}

	/**
	 * Serves a fixed list of views, each page's own View being its key object, which is why
	 * isViewFromObject compares identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object arg2) {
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
			// Nothing is saved, so restoring needs no state.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return newpagerTitle[position];
		}
	}

	// Polls until the touch area has been laid out
	class myThread implements Runnable {
		@Override
		public void run() {
			// Checks the height every five seconds on a background thread and returns once it is
			// non-zero; an interrupt only sets the flag again.
			while (linear_cantouch.getHeight()==0) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {  
					Thread.currentThread(). interrupt();
				}  
			}
		}
	}

	/**
	 * A network failure or result "801" puts hasAttention and the icon back to the opposite of
	 * isAttention: a click that sent "1" ends with 0 and the star icon. "800" only shows a toast,
	 * and other results keep the new state.
	 */
	private void setStock(String token, String userId, String code,
			String remark, final String isAttention) {
		HttpClient.SetMyStock(token, userId, code, remark, null, isAttention,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, "网络请求处错误，请检查网络或稍后重试",
								Toast.LENGTH_SHORT).show();
						hasAttention = isAttention.equals("1") ? 0 : 1;
						but_get.setBackgroundResource(hasAttention == 1 ? R.drawable.but_click_del : R.drawable.but_click_star);

					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						JSONObject json;
						try {
							json = new JSONObject(content);
							String result = json.getString("result");
							if (result.equals("800")) {

								Toast.makeText(context, "请求成功",
										Toast.LENGTH_SHORT).show();
							} else if (result.equals("801")) {

								Toast.makeText(context, "登陆超时，请重新登录",
										Toast.LENGTH_SHORT).show();
								hasAttention = isAttention.equals("1") ? 0 : 1;
								but_get.setBackgroundResource(hasAttention == 1 ? R.drawable.but_click_del : R.drawable.but_click_star);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
}
