/*
 * Shows one stock's detail page: its quote fields, a pager of four charts and a pager of six news
 * tabs, all inside a pull-to-refresh scroll view. onCreate reads the stock code from the arguments
 * and builds the chart objects. onCreateView then binds the buttons and fields and calls
 * getChartAndNews, which requests the quote and sets up both pagers. The haveLoadOther flags make
 * the first swipe away from the first page request the remaining charts or tabs once, and a pull
 * refresh reloads everything. hasAttention tracks whether the stock is on the user's watchlist,
 * and the quote response, the watchlist button and the remark dialog all change it together with
 * the button image.
 */
package com.torrovia.yunvs.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and as the StockInfoInterface the hosting code calls to
 * reload, scroll to the top or end a refresh.
 */
public class FragmentStockInfo extends StockInfoViewBase implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnHeaderPrepareToRefresh, StockInfoInterface {
	// 常规数据参数
	private TextView text_price, text_zdl, text_zdf, text_mzf, text_sjl,
			text_ttm, text_hsl, text_ltsz, text_mai, tv_time, text_csrc_code,
			text_csrc_name;

	LinearLayout lv_remark;
	private MiniChartViewpage pager;
	private ViewPager newspager;
	private Context context;

	ImageView img_zdl;

	public View mainView;

	private ImageButton but_edit, but_get, but_more;
	private LayoutInflater inflater;
	private PopupWindow popwindow;
	private View layout;
	/**
	 * 1 when the stock is on the watchlist and 0 when it is not; it is set from "is_opt" in the
	 * quote and flipped on button clicks.
	 */
	private int hasAttention = 0;

	private ScrollViewExtend scrollView;
	float y = 0;

	private String stockCode;

	/**
	 * Falls back to 1 only when the fragment has no arguments at all.
	 */
	int mNum;
	
	private LinearLayout linear_cantouch, lv_more;

	/**
	 * mListChartViews holds the chart pages in the order timeline, K, mai line, five-day; the
	 * chart page listener's position 1 test depends on that order.
	 */
	private List<View> mListViews, mListChartViews;

	TextView tv_remark;
	private PullToRefreshView mPullToRefreshView;

	/**
	 * Indexed by page position in getPageTitle, so its six entries line up with the six StockNews
	 * pages built in initStockNewsViewpage.
	 */
	private String[] newpagerTitle = new String[] { "内参消息", "公    告", "题    材",
			"特别提示", "资    讯", "研    报" };

	private StockChartTimeLineView timeChart;
	private StockChartView kChart;
	private StockChartMaiLineView lineChart;
	private StockChart5TimeLineView time5Chart;
	
	private TitlePageIndicator titleIndicator;
	private ImageView img_pre, img_ani;
	private AnimationDrawable ainm;
	private TextView tv_load;

	/**
	 * remark holds the last known remark text; it is filled from the quote or a saved edit and
	 * prefills the remark dialog.
	 */
	private String remark = "", token, userId;

	/**
	 * True once the chart or news pages after the first have been asked for data. They are cleared
	 * on each new view and on each pull refresh.
	 */
	private Boolean haveLoadOtherChart=false,haveLoadOtherNews=false;
	/*
	 * 传入参数到这个Fragment, 以便根据title识别你点击的item
	 */
	public static FragmentStockInfo newInstance(Context context,String stk_code,TitlePageIndicator titleIndicator, int num) {
		
		FragmentStockInfo f = new FragmentStockInfo();
		System.out.println("stk_code----------------"+stk_code);
		// Each instance keeps the indicator of the activity that made it.
		f.titleIndicator = titleIndicator;

		// Supply num input as an argument.
		Bundle args = new Bundle();
		// The num and stkcode values go into the arguments bundle, and onCreate reads them back
		// from there.
		args.putInt("num", num); // 控制选中位置
		args.putString("stkcode", stk_code); // 获取股票代码
		f.setArguments(args);
		return f;
	}



	/**
	 * News pages in tab order; index i is both the page position and the type passed to
	 * getInfo(i).
	 */
	private List<StockNews> stocklist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取参数
		mNum = getArguments() != null ? getArguments().getInt("num") : 1; // 选中操作框
		stockCode = getArguments().getString("stkcode");
		System.out.println("stockCode        " + stockCode);

		context = getSherlockActivity();

		// Views are added in a fixed order, so page 1 of the chart pager is always kChart's view.
		mListChartViews = new ArrayList<View>();
		// One dark background color is shared by all four charts.
		int bak_color=Color.parseColor("#0f264f");
		// 加载k线等图表
		timeChart = new StockChartTimeLineView(context, stockCode,1,bak_color);
		kChart = new StockChartView(context, stockCode,bak_color);
		lineChart = new StockChartMaiLineView(context, stockCode,bak_color);
		time5Chart = new StockChart5TimeLineView(context, stockCode,bak_color);
		mListChartViews.add(timeChart.getView());
		mListChartViews.add(kChart.getView());
		mListChartViews.add(lineChart.getView());
		mListChartViews.add(time5Chart.getView());
		
		// Read once here. A userId equal to the string "null" marks a user who is not registered,
		// and the edit and watchlist buttons refuse to act for such a user.
		token = UserfulUtil.ReadSharedPerference(context, "yunvs_account", "token");
    	userId = UserfulUtil.ReadSharedPerference(context, "yunvs_account", "user_id");
    	
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_stock, container, false);
		
		// A new view hierarchy gets new pagers, so the pages after the first must be loaded again
		// on the first swipe.
		haveLoadOtherChart=false;
		haveLoadOtherNews=false;

		scrollView = (ScrollViewExtend)mainView.findViewById(R.id.pullScrollview);
		
		scrollView.setIndicator(titleIndicator);
		
		img_pre = (ImageView) mainView.findViewById(R.id.img_prepare);
		tv_load = (TextView) mainView.findViewById(R.id.tv_load);
		img_ani = (ImageView) mainView.findViewById(R.id.img_loading);
		ainm = (AnimationDrawable) img_ani.getBackground();

		newspager = (ViewPager)mainView.findViewById(R.id.viewpage_news);
		linear_cantouch = (LinearLayout)mainView.findViewById(R.id.linear_cantouch);

		// These bindings must come before getChartAndNews, because its callbacks write into the
		// fields they set, such as but_get, lv_remark and text_price.
		initButGetStock();								//初始化收藏
		
		initButEditStock();								//初始化备注
		
		initButMore();									//初始化更多
		
		initInfo();										//初始化个股信息
		

		mPullToRefreshView = (PullToRefreshView) mainView
				.findViewById(R.id.main_pull_refresh_view);

		//设置背景图片
		if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.KITKAT_WATCH){
			mPullToRefreshView.setBackgroundResource(R.drawable.stock_background);
		} else {
			mPullToRefreshView.setBackgroundResource(R.drawable.stockinfo_background1);
		}

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnHeaderPrepareToRefresh(this);
		//请求k线，资讯
		getChartAndNews();
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 请求基本信息 资讯 K线
	 */
	@Override
	public void getChartAndNews() {
		// getBaseInfo only starts an asynchronous request, so both pagers are built before the
		// quote arrives.
		getBaseInfo();
		initChartViewpage();
		initStockNewsViewpage();
	}

	/**
	 * 个股切换，在顶部
	 */
	@Override
	public void smollToTop() {
		System.out.println("滚动到顶部");
		scrollView.smoothScrollTo(0, 0);
	}
	
	/**
	 * 基本信息
	 */
	private void getBaseInfo() {
		// Reads the token and user id from preferences again on every call instead of using the
		// fields set in onCreate.
		HttpClient.getStockMarket(UserfulUtil.ReadSharedPerference(context,
				"yunvs_account", "token"), UserfulUtil.ReadSharedPerference(
				context, "yunvs_account", "user_id"), stockCode,
				new AsyncResponse(context){
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(context, "服务器无响应，请稍后重试", Toast.LENGTH_SHORT)
				.show();
				System.out.println("获取基础信息失败");
				// Ending the refresh here as well means a failed request still stops the loading
				// animation.
				pullRefreshFinish();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The refresh header closes before parsing starts, so it closes even when parsing
				// throws.
				pullRefreshFinish();
				System.out.println(content);
				// result = 130

				JSONObject json;
				try {
					json = new JSONObject(content);
					// "130" is the success code. Any other result shows a toast and leaves the
					// shown values unchanged. A missing key throws JSONException, which is caught
					// after the fields set so far have already changed.
					if (json.getString("result").equals("130")) {
						remark = json.getString("remark");
						// An empty remark hides the remark row.
						if (remark.equals("")) {
							lv_remark.setVisibility(View.GONE);
						} else {
							lv_remark.setVisibility(View.VISIBLE);
							tv_remark.setText(remark);
						}
						text_price.setText(json.getString("price"));
						text_zdl.setText(json.getString("zdl"));

						// The length check keeps substring(0, 1) from throwing on an empty value.
						// A leading "-" marks a fall and switches to the down icon, anything else
						// to the up icon.
						if (json.getString("zdl").length() != 0)
							if (json.getString("zdl").substring(0, 1)
									.equals("-")) {
								img_zdl.setImageResource(R.drawable.zdldown);
							} else {
								img_zdl.setImageResource(R.drawable.zdlup);
							}


						// The same sign test as above, applied to the change percentage. Negative
						// values get the green background, the others the red one.
						if (json.getString("zdf").length() != 0)
							if (json.getString("zdf").substring(0, 1)
									.equals("-")) {
								text_zdf.setBackgroundColor(Color
										.parseColor("#ff23b008"));
							} else {
								text_zdf.setBackgroundColor(Color
										.parseColor("#ffde2929"));
							}

						text_zdf.setText(json.getString("zdf"));
						text_sjl.setText(json.getString("sjl"));
						text_ttm.setText(json.getString("ttm"));
						// The turnover value gets a percent sign added, so "1.25" is shown as
						// "1.25%".
						text_hsl.setText(json.getString("hsl") + "%");
						text_ltsz.setText(json.getString("ltsz"));
						text_mzf.setText(json.getString("money"));
						text_mai.setText(json.getString("mai"));

						text_csrc_code.setText(json.getString("csrc_name"));
						tv_vol.setText(json.getString("vol"));
						tv_zsz.setText(json.getString("zsz"));

						// "is_opt" equal to "1" means the stock is already on the watchlist, so
						// the button shows the remove image and hasAttention becomes 1.
						if (json.getString("is_opt").equals("1")) {
							but_get.setBackgroundResource(R.drawable.but_click_del);
							hasAttention = 1;
						} else {
							but_get.setBackgroundResource(R.drawable.but_click_star);
							hasAttention = 0;
						}

						// The timestamp is the device's clock at the time the response arrives,
						// formatted to the minute with a trailing space.
						Date now = new Date();
						SimpleDateFormat formattime = new SimpleDateFormat(

						"yyyy-MM-dd HH:mm ");
						tv_time.setText("更新于 " + formattime.format(now));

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


	/**
	 * k线信息
	 */
	private void initChartViewpage() {
		pager = (MiniChartViewpage)mainView.findViewById(R.id.viewpage_chart);

		// The adapter reuses the four views built in onCreate, so the chart objects keep drawing
		// into the pages shown here.
		pager.setAdapter(new MyPagerAdapter(mListChartViews));

		pager.setCurrentItem(0);

		CirclePageIndicator indicator = (CirclePageIndicator)mainView.findViewById(R.id.indicator_chart);

		indicator.setViewPager(pager);
		// With snap off, the indicator dot slides along with the scroll instead of jumping when
		// the page changes.
		indicator.setSnap(false);
		indicator.setFillColor(0xFF38598E);
		indicator.setPageColor(Color.WHITE);
		indicator.setStrokeColor(0xFF38593E);
		indicator.setStrokeWidth(1);
		
		// The listener is set on the indicator, which holds the pager's listener after
		// setViewPager and passes page events on to it.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
            @Override  
            public void onPageSelected(int position) { 	
            	// Only the first time page 1 is selected does it request data for the K, mai line
            	// and five-day charts together; later selections skip this until the flag is
            	// cleared.
            	if(position==1&&!haveLoadOtherChart){
            		kChart.initDate();
            		lineChart.getDate();
            		time5Chart.getDate();
            		haveLoadOtherChart=true;
            	}
            }  
            @Override  
            public void onPageScrolled(int arg0, float arg1, int arg2) {  
            }  
            @Override  
            public void onPageScrollStateChanged(int arg0) {  
            }
		});
		
		
	}

	/**
	 * 资讯
	 */
	private void initStockNewsViewpage() {
		// 设置viewpage
		mListViews = new ArrayList<View>();
		stocklist = new ArrayList<StockNews>();
		// Six pages, one per title; each StockNews gets its index, the news pager and the scroll
		// view.
		for (int i = 0; i < 6; i++) {
			StockNews stockNews = new StockNews(context, newspager, i,stockCode, YunvsApp.windowsHeight,scrollView);
			stocklist.add(stockNews);
			mListViews.add(stockNews.getView());
			
		}

		MyPagerAdapter adapter = new MyPagerAdapter(mListViews);
		newspager.setAdapter(adapter);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, YunvsApp.windowsHeight / 2);
		newspager.setLayoutParams(layoutParams);

		// 高亮显示
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) mainView
				.findViewById(R.id.tabs);
		tabs.setTextColor(Color.WHITE);
		tabs.setBackgroundColor(0xff171717);

		// Sizes are scaled by screen density; at density 2.0 the text is 30 px and the indicator
		// is 8 px.
		tabs.setTextSize((int) (15 * YunvsApp.density));
		tabs.setViewPager(newspager);
		tabs.setIndicatorColor(0xff193c72);
		tabs.setIndicatorHeight((int) (4 * YunvsApp.density));

		// 监听器
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each selection resizes the chosen page and then allows it to set its own height
				// from then on.
				stocklist.get(position).setHeight();
				stocklist.get(position).canSetHeight=true;
				// The first move away from page 0 requests pages 1 to 5 all at once; page 0 is not
				// requested here.
				if(position!=0&&!haveLoadOtherNews){
					stocklist.get(1).getInfo(1);
					stocklist.get(2).getInfo(2);
					stocklist.get(3).getInfo(3);
					stocklist.get(4).getInfo(4);
					stocklist.get(5).getInfo(5);
					haveLoadOtherNews=true;
				}
			}
		});
	}

	private void initInfo(){
		lv_more = (LinearLayout)mainView.findViewById(R.id.lv_more);
		text_price = (TextView)mainView.findViewById(R.id.text_price);
		text_zdl = (TextView)mainView.findViewById(R.id.text_zdl);
		text_zdf = (TextView)mainView.findViewById(R.id.text_zdf);
		text_sjl = (TextView)mainView.findViewById(R.id.text_sjl);
		text_ttm = (TextView)mainView.findViewById(R.id.text_ttm);
		text_hsl = (TextView)mainView.findViewById(R.id.text_hsl);
		text_ltsz = (TextView)mainView.findViewById(R.id.text_ltsz);
		text_mzf = (TextView)mainView.findViewById(R.id.text_mzf);
		text_mai = (TextView)mainView.findViewById(R.id.text_mai);
		tv_time = (TextView)mainView.findViewById(R.id.tv_updatetime);
		text_csrc_code = (TextView)mainView.findViewById(R.id.text_csrc_code);
		img_zdl = (ImageView)mainView.findViewById(R.id.img_zdl);
		tv_vol = (TextView)mainView.findViewById(R.id.tv_vol);
		tv_zsz = (TextView)mainView.findViewById(R.id.zsz);

		// The font is loaded from assets on each view creation and applied only to the price,
		// change and change percentage fields.
		Typeface face = Typeface.createFromAsset(context.getAssets(),
				"fonts/newsgoth-lt-bt-light.ttf");
		text_price.setTypeface(face);
		text_zdl.setTypeface(face);
		text_zdf.setTypeface(face);
	}


	/**
	 * 初始化更多按钮
	 */
	private void initButMore(){
		but_more = (ImageButton)mainView.findViewById(R.id.imgbut_more);
		// Button size follows the window width; a 1080 px window gives 113 by 102 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) (YunvsApp.windowsWidth / 9.5),
				(int) (YunvsApp.windowsWidth / 10.5));
		// The margins are given in dp and converted to pixels: 10 dp on the left and 5 dp on the
		// right.
		lp.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, DensityUtil
				.dip2px(getActivity(), 5), 0);
		but_more.setLayoutParams(lp);

		but_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 展开更多
				if (lv_more.getVisibility() == View.VISIBLE) {
					System.out.println("gonwe");
					lv_more.setVisibility(View.GONE);
					but_more.setBackgroundResource(R.drawable.but_click_more);
				} else {
					lv_more.setVisibility(View.VISIBLE);
					System.out.println("vsibla");
					but_more.setBackgroundResource(R.drawable.more_1);
				}
			}
		});
	}

	/**
	 * 初始化备注按钮
	 */
	private void initButEditStock() {
		but_edit = (ImageButton)mainView.findViewById(R.id.imgbut_edit);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) (YunvsApp.windowsWidth / 9.5),
				(int) (YunvsApp.windowsWidth / 10.5));
		lp.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
		but_edit.setLayoutParams(lp);

		tv_remark = (TextView)mainView.findViewById(R.id.tv_remark);
		lv_remark = (LinearLayout)mainView.findViewById(R.id.lv_remark);
		// The row stays hidden until the quote or a save brings a nonempty remark.
		lv_remark.setVisibility(View.GONE);
		// Tapping the remark row opens the same editor as the edit button.
		lv_remark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showRemarkPop();

			}
		});

		// 编辑备注
		but_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(userId.equals("null")){
					Toast.makeText(context, "注册用户才能使用此功能", Toast.LENGTH_SHORT).show();
				}else{
					showRemarkPop();
				}
			}
		});
	}

	/**
	 * 初始化自选按钮
	 */
	private void initButGetStock() {
		but_get = (ImageButton)mainView.findViewById(R.id.imgbut_get);
		// The watchlist button is wider than the others: width / 5.5, so 196 px on a 1080 px
		// window.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				(int) (YunvsApp.windowsWidth / 5.5),
				(int) (YunvsApp.windowsWidth / 10.5));
		lp1.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
		but_get.setLayoutParams(lp1);

		// 添加自选股
		but_get.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(userId.equals("null")){
					Toast.makeText(context, "注册用户才能使用此功能", Toast.LENGTH_SHORT).show();
				}else{
					// The button and hasAttention flip right away, before the server answers. A
					// failed or refused request flips them back.
					if (hasAttention == 0) {
						Toast.makeText(context, "请求收藏", Toast.LENGTH_SHORT).show();
						setStock(token, userId, stockCode, null, "1");
						but_get.setBackgroundResource(R.drawable.but_click_del);
						hasAttention = 1;
					} else {
						Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT).show();
						setStock(token, userId, stockCode, null, "0");
						but_get.setBackgroundResource(R.drawable.but_click_star);
						hasAttention = 0;
					}
				}
			}

		});
	}


	// 适配控件

	public class MyPagerAdapter extends PagerAdapter {

		/**
		 * Pages are fixed views held in this list. instantiateItem adds the same view object each
		 * time and destroyItem removes it, so views are reused rather than rebuilt, and
		 * isViewFromObject can compare by identity.
		 */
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
		public CharSequence getPageTitle(int position) {
			// Both adapters look up this array; the chart list has 4 views and the news list 6, so
			// positions stay inside its six entries.
			return newpagerTitle[position];
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no state of its own.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	// 等待linear_cantouch完成布局
	class myThread implements Runnable {

		@Override
		public void run() {

			// Polls the height of linear_cantouch every five seconds on the calling thread until
			// layout gives it a nonzero height.
			while (linear_cantouch.getHeight() == 0)
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
		}
	}





	@Override
	public void pullRefreshFinish() {
		// Stops and hides the spinner and closes the pull header. Only getBaseInfo's callbacks
		// call this, so the end of a refresh follows the quote request alone.
		ainm.stop();
		img_ani.setVisibility(View.GONE);

		mPullToRefreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onHeaderPrepareToRefresh(PullToRefreshView view) {
		
		// Shown while the user is still pulling and before the refresh starts.
		img_pre.setVisibility(View.VISIBLE);
		tv_load.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// On release the hint is swapped for the running animation.
		img_ani.setVisibility(View.VISIBLE);
		img_pre.setVisibility(View.GONE);
		tv_load.setVisibility(View.GONE);
		
		
		ainm.start();

		// The flags are cleared even though every chart and news page is reloaded just below.
		haveLoadOtherChart=false;
		haveLoadOtherNews=false;
		getBaseInfo();
		
		timeChart.getDate();
		kChart.initDate();
		lineChart.getDate();
		time5Chart.getDate();
		// Each news page is reset to its first page and then reloaded with its own index as the
		// type.
		for(int i=0;i<stocklist.size();i++){
			stocklist.get(i).pageNum=1;
			stocklist.get(i).getInfo(i);
			
		}
	}

	
/**
 * 设置自选股
 * @param token
 * @param userId
 * @param code
 * @param remark
 * @param isAttention
 */
	private void setStock(String token, String userId, String code,
			String remark, final String isAttention) {
		// The remark is sent as null here. isAttention is "1" to add the stock and "0" to remove
		// it, and it is final so the callbacks can read it.
		HttpClient.SetMyStock(token, userId, code, remark, null, isAttention,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, "网络请求处错误，请检查网络或稍后重试",
								Toast.LENGTH_SHORT).show();
						// The change made on click is undone: a failed "1" request sets
						// hasAttention back to 0 and shows the star image again.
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
							// Result "800" means the request succeeded and "801" means the session
							// has expired. Any other code is reported as a parameter error. Both leave
							// the watchlist as it was, so the button flips back.
							if (result.equals("800")) {
								Toast.makeText(context, "请求成功",
										Toast.LENGTH_SHORT).show();
							} else {
								hasAttention = isAttention.equals("1") ? 0 : 1;
								but_get.setBackgroundResource(hasAttention == 1 ? R.drawable.but_click_del : R.drawable.but_click_star);
								if (result.equals("801")) {
									Toast.makeText(context, "登陆超时，请重新登录",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, "请求参数出错",
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});

	}

	/**
	 * 点击添加股票备注
	 */
	private void showRemarkPop() {
		// Each call inflates a new layout and creates a new popup; popwindow always refers to the
		// latest one.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.pop_remark, null);
		// The popup is 50 px narrower than the window and half its height, and it is centered on
		// the pull-to-refresh view.
		popwindow = new PopupWindow(layout, YunvsApp.windowsWidth - 50,
				YunvsApp.windowsHeight / 2);
		// A background drawable is set so that, with outside touch enabled, a tap outside the
		// popup closes it.
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.setFocusable(true);
		popwindow.setOutsideTouchable(true);
		// Lets the popup take keyboard input and resize when the soft keyboard opens.
		popwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		popwindow.showAtLocation((View) mainView.findViewById(R.id.main_pull_refresh_view),
				Gravity.CENTER, 0, 0);

		final EditText edit = (EditText)layout.findViewById(R.id.edit__remark);
		Button but_sure = (Button)layout.findViewById(R.id.but_sure);
		Button but_cancel = (Button)layout.findViewById(R.id.but_cancel);
		// Prefills the field with the current remark so the user edits it rather than retyping it.
		edit.setText(remark);

		// 展示键盘
		InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard and then asks for it on the edit field, so it opens together with
		// the dialog.
		m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		m.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);

		but_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes at once, but the edit field stays reachable through the final
				// reference, so the callback can still read the typed text.
				popwindow.dismiss();
				Toast.makeText(context, "请求更新备注", Toast.LENGTH_SHORT).show();
				// Saving a remark also sends attention "1", so it adds the stock to the watchlist,
				// and the watchlist button shows that once it succeeds.
				HttpClient.SetMyStock(token, userId, stockCode, edit
						.getText().toString(), null, "1",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								Toast.makeText(context, "备注成功",
										Toast.LENGTH_SHORT).show();
								remark = edit.getText().toString();
								but_get.setBackgroundResource(R.drawable.but_click_del);
								hasAttention = 1;
								// A remark that is blank after trimming hides the row, but it is
								// stored untrimmed; for example "  " is kept as remark while the
								// row is hidden.
								if (edit.getText().toString().trim().equals("")) {
									lv_remark.setVisibility(View.GONE);
									tv_remark.setText(remark);
								} else {
									lv_remark.setVisibility(View.VISIBLE);
									tv_remark.setText(remark);
								}

								popwindow.dismiss();
							}
						});
			}
		});
		// 取消添加按钮
		but_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without sending anything, so remark and the watchlist
				// state stay as they were.
				popwindow.dismiss();
			}
		});

	}
	
}
