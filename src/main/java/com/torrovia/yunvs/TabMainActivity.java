/*
 * Hosts the app's five-tab main screen, where tab changes drive fragment transactions into
 * realtabcontent and an action bar item changes its icon and target with the shown tab. onCreate
 * builds the tab indicators, registers the change listener and adds the tabs. It then checks VIP
 * status over HTTP to store flags and set the push notification style. onTabChanged opens a
 * transaction in ft and hides the fragment named by CURRENT_TAB. One isTab method then creates or
 * shows the new fragment and sets menuItemType and menuItemVisible before the commit.
 */
package com.torrovia.yunvs;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torrovia.yunvs.application.ActivityManager;
import com.torrovia.yunvs.application.YunvsApp;
import com.torrovia.yunvs.net.AsyncResponse;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.util.DummyTabContent;
import com.torrovia.yunvs.util.UserfulUtil;
import com.umeng.update.UmengUpdateAgent;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TabMainActivity extends BaseFragmentActivity {
	private TabHost tabHost;// 全局变量TabHost,定义Tab切换控件
	private RelativeLayout tabIndicator1, tabIndicator2, tabIndicator3,
			tabIndicator4,tabIndicator5;// 定义五个布局
	private FragmentManager fm;// 定义一个fragment管理器
	private FragmentTransaction ft;// 定义fragment事务
	/**
	 * Code of the fragment now shown, as read by removeLastFragment: 1 my stocks, 2 market info, 3
	 * theme, 4 rank, 5 more. It is 0 until the first tab change, so that change hides nothing.
	 */
	int CURRENT_TAB = 0;
	private FragmentMyStock myStockFragment;
	private FragmentMarketInfo infoCenterFragment;
	private FragmentRank rankFragment;
	private FragmentMore moreFragment;
	private FragmentTheme themeFragment;

	/**
	 * Whether item 1001 is shown: the my-stock and info tabs set it true, and the other three set
	 * it false.
	 */
	boolean menuItemVisible = true;
	/**
	 * Picks the item's icon in onPrepareOptionsMenu and its target in onOptionsItemSelected: 1 for
	 * my stocks, 2 for market info. The rank, theme and more tabs leave it unchanged and hide the
	 * item instead.
	 */
	int menuItemType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The saved fragments are not restored: after a restart (e.g. a rotation) the tabs add their
		// fragments anew, as on a first start.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		ActivityManager.getInstance().addActivity(this);

		fm = getSupportFragmentManager();// 拿到fragment的管理器
		// The indicators must exist before initTab passes them to the tab specs.
		findTabView();// 找到tabview
		tabHost.setup(); // 初始化TabHost
		tabHost.setCurrentTab(0);// 默认第一个tab是当前的tab
		// The listener is set before initTab, so any tab selection made while the tabs are added
		// already goes through onTabChanged.
		tabHost.setOnTabChangedListener(tabChangeListener);
		initTab();
		tabHost.setCurrentTab(0);
		
		// 友盟更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		// The literal string "null" is taken as logged out. Any other value starts the VIP query
		// and the push-setting request.
		String user_id = UserfulUtil.ReadSharedPerference(TabMainActivity.this,
				"yunvs_account", "user_id");
		if (!user_id.equals("null")) {
			HttpClient.getIsVIP(user_id, new AsyncResponse(this) {

				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);

					try {
						JSONObject jsonObject = new JSONObject(s);
						String result = jsonObject.getString("result");
						// Only result code "270" is read further. Any other code just logs and
						// leaves the stored flags as they were.
						if (result.equals("270")) {
							String isvip = jsonObject.getString("isvip");
							if (isvip.equals("1")) {
								UserfulUtil.SharedPerferencesCreat(
										TabMainActivity.this, "yunvs_account",
										"is_vip", "1");
								// Push news is switched on when the key is unset ("null") or
								// already "1". A stored "2" from an earlier non-VIP answer, or any
								// other value, skips the whole notification setup.
								if (UserfulUtil.ReadSharedPerference(
										TabMainActivity.this, "yunvs",
										"push_news").equals("null")
										|| UserfulUtil
												.ReadSharedPerference(
														TabMainActivity.this,
														"yunvs", "push_news")
												.equals("1")) {
									Toast.makeText(
											TabMainActivity.this
											, "开启内参消息推送"
											,Toast.LENGTH_SHORT)
											.show();
									UserfulUtil
											.SharedPerferencesCreat(
													TabMainActivity.this,
													"yunvs",
													"push_news",
													"1");
									String is_shake = UserfulUtil.ReadSharedPerference(
											TabMainActivity.this, "yunvs",
											"is_shake");
									// Vibration is the default: unset or "1" selects
									// DEFAULT_VIBRATE and stores "1". Anything else selects
									// DEFAULT_LIGHTS and stores "0".
									if (is_shake.equals("null")
											| is_shake.equals("1")) {
										BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
												TabMainActivity.this
														.getApplicationContext());
										builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
										JPushInterface
												.setDefaultPushNotificationBuilder(builder);
										UserfulUtil.SharedPerferencesCreat(
												TabMainActivity.this, "yunvs",
												"is_shake", "1");
										Toast.makeText(
												TabMainActivity.this, "开启震动",
												Toast.LENGTH_SHORT).show();
									} else {
										BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
												TabMainActivity.this);
										// 关闭振动
										builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
										JPushInterface
												.setDefaultPushNotificationBuilder(builder);
										UserfulUtil.SharedPerferencesCreat(
												TabMainActivity.this, "yunvs",
												"is_shake", "0");
										Toast.makeText(
												TabMainActivity.this, "关闭震动",
												Toast.LENGTH_SHORT).show();
									}
								}
								System.out.println("该用户是vip");
							} else {
								// A non-VIP answer marks both push_news and is_vip as "2", so a
								// later VIP answer leaves notifications untouched while push_news
								// stays "2".
								UserfulUtil.SharedPerferencesCreat(
										TabMainActivity.this, "yunvs",
										"push_news", "2");
								UserfulUtil.ReadSharedPerference(
										TabMainActivity.this.getApplicationContext(),
										"yunvs_account", "user_id");
								UserfulUtil.SharedPerferencesCreat(
										TabMainActivity.this, "yunvs_account",
										"is_vip", "2");
								System.out.println("该用户还不是vip");
							}
						} else {
							System.out.println("判断是否为vip，请求参数失败");
						}
					} catch (JSONException e) {
						// A body that is not JSON, or that lacks result or isvip, ends here before
						// any flag is written.
						e.printStackTrace();
					}

				}
			});
			// add login sign
			addLoginSign(user_id);
		} else {
			// add no login sign
			Set<String> tagSets = new LinkedHashSet<String>();
			JPushInterface.setAliasAndTags(TabMainActivity.this, "", tagSets);
		}
		YunvsApp.SetTag(this);
	}

	/**
	 * Sends the stored token together with user_id. It is called only on the logged-in path of
	 * onCreate.
	 */
	private void addLoginSign(String user_id) {
		String token=UserfulUtil.ReadSharedPerference(this, "yunvs_account", "token");
        // The answer is not read; the handler still takes it, so the connection goes back to the pool.
		HttpClient.getPushStockSetting(token,user_id,new AsyncResponse(this));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		System.out.println("jjaaaaa");
		// Type 1 or 2 swaps in its own icon. Any other type keeps the icon the item already has,
		// which is order_big when the item was just created.
		if (menuItemVisible) {
			menu.findItem(1001).setVisible(true);
			if (menuItemType == 2) {
				menu.findItem(1001).setIcon(R.drawable.help);
				menu.findItem(1001).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM);
			} else if (menuItemType == 1) {
				menu.findItem(1001).setIcon(R.drawable.orders);
				menu.findItem(1001).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		} else {
			menu.findItem(1001).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		System.out.println("jjjbbbb");
		// Id 1001 is the id that onPrepareOptionsMenu and onOptionsItemSelected look up.
		MenuItem mnu1 = menu.add(Menu.NONE, 1001, Menu.NONE, "Item2");

		mnu1.setIcon(R.drawable.order_big);
		mnu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	/**
	 * Must run between beginTransaction and the commit in onTabChanged, because it queues its add
	 * or show on ft. The fragment is created and added under tag "myscoket" on the first visit
	 * only. Later visits show the instance that removeLastFragment hid.
	 */
	public void isTabMyStock() {
		menuItemType = 1;
		if (myStockFragment == null) {
			myStockFragment = new FragmentMyStock();
			ft.add(R.id.realtabcontent, myStockFragment, "myscoket");
		} else {
			ft.show(myStockFragment);
		}
		getSupportActionBar().setTitle("");
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bag));
		getSupportActionBar().setIcon(R.drawable.actionbar_null);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		menuItemVisible = true;
		// Rebuilds the menu so onPrepareOptionsMenu picks up the new visibility and type.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Uses the same add-or-show pattern under tag "market". Type 2 makes the item show the help
	 * icon and open the web page.
	 */
	public void isTabInfocenter() {
		menuItemType = 2;
		if (infoCenterFragment == null) {
			infoCenterFragment = new FragmentMarketInfo();
			ft.add(R.id.realtabcontent, infoCenterFragment, "market");
		} else {
			ft.show(infoCenterFragment);
		}
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		menuItemVisible = true;
		supportInvalidateOptionsMenu();
	}

	/**
	 * Uses the same pattern for the rank screen. The action item is hidden, and menuItemType is
	 * left as it was.
	 */
	public void isTabRank() {
		if (rankFragment == null) {
			rankFragment = new FragmentRank();
			ft.add(R.id.realtabcontent, rankFragment, "addvalue");
		} else {
			ft.show(rankFragment);
		}
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		menuItemVisible = false;
		supportInvalidateOptionsMenu();
	}

	/**
	 * Uses the same pattern for the more screen, with the action item hidden.
	 */
	public void isTabMore() {
		if (moreFragment == null) {
			moreFragment = new FragmentMore();
			ft.add(R.id.realtabcontent, moreFragment, "more");
		} else {
			ft.show(moreFragment);
		}
		getSupportActionBar().setTitle("");
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		menuItemVisible = false;
		supportInvalidateOptionsMenu();
	}

	/**
	 * Uses the same pattern for the theme screen, which CURRENT_TAB codes as 3.
	 */
	public void isTabTheme() {
		if (themeFragment == null) {
			themeFragment = new FragmentTheme();
			ft.add(R.id.realtabcontent, themeFragment, "more");
		} else {
			ft.show(themeFragment);
		}
		getSupportActionBar().setTitle("");
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		menuItemVisible = false;
		supportInvalidateOptionsMenu();
	}

	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// Opens a new transaction for each change. removeLastFragment and the isTab methods
			// only queue operations on this shared ft, and nothing takes effect until the commit
			// below.
			ft = fm.beginTransaction(); // 开始执行Fragment的事务
			// These ids are the ones initTab gives to newTabSpec. Four are compared ignoring case,
			// and "theme" is compared exactly.
			if (tabId.equalsIgnoreCase("myscoket")) {
				removeLastFragment(CURRENT_TAB);
				isTabMyStock();
				CURRENT_TAB = 1;
			} else if (tabId.equalsIgnoreCase("newscenter")) {
				removeLastFragment(CURRENT_TAB);
				isTabInfocenter();
				CURRENT_TAB = 2;
			} else if (tabId.equalsIgnoreCase("rank")) {
				removeLastFragment(CURRENT_TAB);
				isTabRank();
				CURRENT_TAB = 4;
			} else if (tabId.equalsIgnoreCase("more")) {
				removeLastFragment(CURRENT_TAB);
				isTabMore();
				CURRENT_TAB = 5;
			} else if (tabId.equals("theme")) {
				removeLastFragment(CURRENT_TAB);
				isTabTheme();
				CURRENT_TAB = 3;
			} else {
				isTabMyStock();
				CURRENT_TAB = 1;
			}
			// commitAllowingStateLoss lets the switch proceed even after the activity state has
			// been saved. The change can then be lost if that state is restored.
			ft.commitAllowingStateLoss();
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intentQA=new Intent();
			intentQA.setClass(this, WebActivity.class);
			intentQA.putExtra("url", HttpClient.getAbsoluteUrl("index.php?m=mobile&c=web&a=about_nc"));
			startActivity(intentQA);
			System.err.println("jjxxxxxxxxxxxxdeads");
			// falls through to the menu item handling
			
		case 1001:
			Intent intent = new Intent();
			// Type 2 opens the market info web page, and type 1 the stock manager.
			// Any other value does nothing, but the event still counts as handled.
			if (menuItemType == 2) {
				intent.setClass(this, WebActivity.class);
				intent.putExtra("url", HttpClient.getAbsoluteUrl("index.php?m=mobile&c=web&a=about_nc"));
				startActivity(intent);
			} else if (menuItemType == 1) {
				intent.setClass(this, ActivityMyStocketManager.class);
				startActivity(intent);
			} 
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void findTabView() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		// Each indicator is a fifth of the screen width wide and 3/20 of it high. For example, a
		// width of 1080 gives 216 by 162, using integer division.
		RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(
				YunvsApp.windowsWidth / 5, YunvsApp.windowsWidth * 3 / 20);

		// Relies on the tabhost's first child being a LinearLayout whose second child is the
		// TabWidget. Indicators are inflated against it for layout params but are not attached.
		TabWidget tw = (TabWidget) ((LinearLayout) tabHost.getChildAt(0))
				.getChildAt(1);
		tabIndicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		TextView tvTab1 = (TextView) tabIndicator1.findViewById(R.id.title);
		ImageView img1 = (ImageView) tabIndicator1.findViewById(R.id.icon);
		img1.setImageResource(R.drawable.selector_mood_home);
		tvTab1.setText("自选股");
		tabIndicator1.setLayoutParams(tabParams);

		tabIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		TextView tvTab2 = (TextView) tabIndicator2.findViewById(R.id.title);
		ImageView img2 = (ImageView) tabIndicator2.findViewById(R.id.icon);
		img2.setImageResource(R.drawable.selector_mood_market);
		tvTab2.setText("股票内参");
		tabIndicator2.setLayoutParams(tabParams);

		tabIndicator3 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		TextView tvTab3 = (TextView) tabIndicator3.findViewById(R.id.title);
		ImageView img3 = (ImageView) tabIndicator3.findViewById(R.id.icon);
		img3.setImageResource(R.drawable.selector_mood_rank);
		tvTab3.setText("排行榜");
		tabIndicator3.setLayoutParams(tabParams);

		tabIndicator4 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		TextView tvTab4 = (TextView) tabIndicator4.findViewById(R.id.title);
		ImageView img4 = (ImageView) tabIndicator4.findViewById(R.id.icon);
		img4.setImageResource(R.drawable.selector_mood_more);
		tvTab4.setText("更多");
		tabIndicator4.setLayoutParams(tabParams);
		
		tabIndicator5 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tw, false);
		TextView tvTab5 = (TextView) tabIndicator5.findViewById(R.id.title);
		ImageView img5 = (ImageView) tabIndicator5.findViewById(R.id.icon);
		img5.setImageResource(R.drawable.selector_mood_theme);
		tvTab5.setText("题材库");
		tabIndicator5.setLayoutParams(tabParams);

	}

	/**
	 * The on-screen order is my stocks, market info, theme, rank, more. DummyTabContent fills each
	 * tab's content slot, while the visible screens are the fragments placed in realtabcontent.
	 */
	public void initTab() {
		TabHost.TabSpec tSpecHome = tabHost.newTabSpec("myscoket");
		tSpecHome.setIndicator(tabIndicator1);
		tSpecHome.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecHome);

		TabHost.TabSpec tSpecNews = tabHost.newTabSpec("newscenter");
		tSpecNews.setIndicator(tabIndicator2);
		tSpecNews.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecNews);
		
		TabHost.TabSpec tSpecTheme = tabHost.newTabSpec("theme");
		tSpecTheme.setIndicator(tabIndicator5);
		tSpecTheme.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecTheme);

		TabHost.TabSpec tSpecRank = tabHost.newTabSpec("rank");
		tSpecRank.setIndicator(tabIndicator3);
		tSpecRank.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecRank);
		
		TabHost.TabSpec tSpecMore = tabHost.newTabSpec("more");
		tSpecMore.setIndicator(tabIndicator4);
		tSpecMore.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(tSpecMore);
	}

	/**
	 * Queues a hide on ft for the fragment coded by currentTab. Each code is set only after its
	 * isTab method has created that fragment, so the fragment to hide exists, and code 0 falls to
	 * default.
	 */
	protected void removeLastFragment(int currentTab) {
		// 根据之前标记的fragment,来隐藏、显示和添加相应的fragment
		switch (currentTab) {
		case 1:
			ft.hide(myStockFragment);
			break;

		case 2:
			ft.hide(infoCenterFragment);
			break;

		case 3:
			ft.hide(themeFragment);
			break;
			
		case 4:
			ft.hide(rankFragment);
			break;
		case 5:
			ft.hide(moreFragment);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the hint. For example,
			// presses at t and t+1500 ms exit, while presses at t and t+2500 ms only show the hint
			// again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// Closes every activity registered with ActivityManager and records stocks_flags
				// "1" before finishing.
				ActivityManager.getInstance().exit();
				UserfulUtil.SharedPerferencesCreat(this, "yunvs", "stocks_flags", "1");
				finish();
			}
			// Back is consumed in both cases, so the default back handling never runs.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private long mExitTime;

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause in onPause.
		JPushInterface.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
