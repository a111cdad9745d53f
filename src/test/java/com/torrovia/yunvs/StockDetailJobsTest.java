package com.torrovia.yunvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrovia.yunvs.adapter.MyStockListAdapter;
import com.torrovia.yunvs.fragment.MyStockList;
import com.torrovia.yunvs.fragment.FragmentSpeStockInfo;
import com.torrovia.yunvs.fragment.FragmentStockInfo;
import com.torrovia.yunvs.stub.Backend;
import com.torrovia.yunvs.util.UserfulUtil;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 11-12: stock detail (quote, follow star, remark, charts, news tabs, refresh, swipe) and index detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StockDetailJobsTest {
	private static final int WHITE = 0xFFFFFFFF;
	/**
	 * A guest sends the literal text "null" as its token until open(true, ...) logs in.
	 */
	private String token = "null";
	/**
	 * The detail activity from the last open(); fragment() looks its pages up there.
	 */
	private FragmentActivity detail;

	@Before
	public void setUp() {
		Run.backend();
		new MyStockList().setGroupId(null); // the chosen group is static, so it would outlive a test
	}

	// ---- one test a job ----

	@Test
	public void job11StockDetailShowsQuoteStarAndCharts() throws Exception {
		View page = open(true, 0); // 招商银行 600036
		JSONObject q = stock("get_stock_market", "600036");
		page.findViewById(R.id.imgbut_more).performClick();
		assertTrue(page.findViewById(R.id.lv_more).isShown());
		int[] ids = {R.id.text_price, R.id.text_zdl, R.id.text_zdf, R.id.text_csrc_code, R.id.text_mai, R.id.tv_remark, R.id.text_sjl,
				R.id.text_ttm, R.id.text_hsl, R.id.text_ltsz, R.id.text_mzf, R.id.tv_vol, R.id.zsz};
		String[] keys = {"price", "zdl", "zdf", "csrc_name", "mai", "remark", "sjl", "ttm", "hsl", "ltsz", "money", "vol", "zsz"};
		// Only the turnover rate is shown with a trailing percent sign; the assertion message
		// names the key that differs.
		for (int i = 0; i < ids.length; i++)
			assertEquals(keys[i], q.getString(keys[i]) + (keys[i].equals("hsl") ? "%" : ""), text(page, ids[i]));

		page.findViewById(R.id.imgbut_get).performClick(); // followed: the star unfollows
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		toast("请求成功");
		// After the unfollow, the server reports the stock as not followed.
		assertEquals("0", stock("get_stock_market", "600036").getString("is_opt"));
		page.findViewById(R.id.imgbut_get).performClick();
		assertEquals("请求收藏", ShadowToast.getTextOfLatestToast());
		toast("请求成功");
		// Following again puts the stock first in the user's list.
		assertEquals("600036", stock("get_mystock", "").getJSONArray("stock").getJSONObject(0).getString("stk_code"));

		// the four charts draw their series: intraday; K-line, attention and five-day, which load on the first swipe to the K-line
		assertTrue(chartPixels(page, 0, WHITE) > 100);
		assertTrue(chartPixels(page, 1, 0xFFFE0000) > 0 && chartPixels(page, 1, 0xFF00FE06) > 0); // rising and falling candles
		assertTrue(chartPixels(page, 2, WHITE) > 100);
		assertTrue(chartPixels(page, 3, WHITE) > 100);
	}

	@Test
	public void job12IndexDetailShowsQuoteChartsAndTopNews() throws Exception {
		View page = open(false, 1); // 深证成指 399001, from the guest's list
		assertTrue(fragment(1) instanceof FragmentSpeStockInfo);
		JSONObject q = stock("get_market_index", "399001");
		// Volume is divided by 1e4 and turnover by 1e8 and shown with two decimals, e.g. a td_vol
		// of 12345678 reads "成交量: 1234.57万手". Locale.US keeps the decimal point a dot.
		assertEquals(List.of(q.getString("stk_price"), q.getString("zdl"), q.getString("zdf"),
				String.format(Locale.US, "成交量: %.2f万手", q.getDoubleValue("td_vol") / 1e4), String.format(Locale.US, "成交额: %.2f亿", q.getDoubleValue("td_money") / 1e8)),
				List.of(text(page, R.id.text_price), text(page, R.id.text_zdl), text(page, R.id.text_zdf), text(page, R.id.text_csrc_code), text(page, R.id.text_csrc)));
		ListView news = newsList(page, 0);
		JSONArray top = Run.call("stock", "get_top_news", "page_count=1&page_num=10").getJSONArray("news");
		// rows() counts data rows only, so the list's header and footer don't count.
		assertEquals(top.size(), rows(news));
		assertEquals(top.getJSONObject(0).getString("title"), text(news.getChildAt(0), R.id.text_title));
		assertTrue(chartPixels(page, 0, WHITE) > 100); // intraday line and its labels
		assertTrue(chartPixels(page, 1, 0xFFFE0000) > 0 && chartPixels(page, 1, 0xFF00FE06) > 0); // rising and falling candles
		page.findViewById(R.id.imgbut_get).performClick();
		// A guest gets this toast instead of a follow.
		assertEquals("注册用户才能使用此功能", ShadowToast.getTextOfLatestToast());
	}

	// ---- rules, branches and error paths ----

	/** Tab 0 loads with the page, the others on the first swipe away from it; each lists the server's items and a tap opens the item, the theme, or (tips) nothing. */
	@Test
	public void newsTabsListTheirItemsAndOpenThem() throws Exception {
		View page = open(true, 0);
		ListView insider = newsList(page, 0);
		JSONArray secret = stock("get_stock_insider", "600036&page_count=1&page_num=10").getJSONArray("secret");
		// The insider tab loads with the page, so its rows arrive without a swipe.
		assertTrue(Run.until(() -> rows(insider) == secret.size()));
		assertEquals(secret.getJSONObject(0).getString("title"), text(insider.getChildAt(0), R.id.text_name));
		assertEquals(0, rows(newsList(page, 1)));
		ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tabs)).getChildAt(0);
		// Selecting the tab strip's third tab is the first move away from tab 0, which loads the
		// other tabs.
		strip.getChildAt(2).performClick(); // 题材
		// For each tab: the server action, the type suffix and the array key. Tab 0 is checked
		// above. Tabs 1, 4 and 5 are news of types 1 to 3.
		String[][] lists = {null, {"get_stock_news", "1", "news"}, {"get_stock_theme", "", "theme"}, {"get_stock_tips", "", "tips"},
				{"get_stock_news", "2", "news"}, {"get_stock_news", "3", "news"}};
		JSONArray[] items = new JSONArray[6];
		for (int t = 1; t < 6; t++) {
			items[t] = stock(lists[t][0], "600036&page_count=1&page_num=10&type=" + lists[t][1]).getJSONArray(lists[t][2]);
			int n = items[t].size();
			ListView l = newsList(page, t);
			// Requiring n > 0 keeps the wait from passing at once on a list that is still empty.
			assertTrue("tab " + t, n > 0 && Run.until(() -> rows(l) == n));
		}
		assertEquals(List.of(NewsPaper.class.getName(), secret.getJSONObject(0).getString("id"), "1"), tap(insider, 0));
		assertEquals(List.of(NewsPaper.class.getName(), items[1].getJSONObject(0).getString("id"), "2"), tap(newsList(page, 1), 0));
		assertEquals(List.of(ThemeActivity.class.getName(), items[2].getJSONObject(0).getString("id"), "0"), tap(newsList(page, 2), 0));
		// Any start from the earlier taps was already taken by tap(), so a null here means this
		// tap started nothing.
		newsList(page, 3).performItemClick(newsList(page, 3).getChildAt(0), 0, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A remark is saved and shown; a pull reloads the quote (a remark changed elsewhere shows, a fall turned rise shows as a rise) and the charts; a sideways swipe on the top band moves to the next stock of the list. */
	@Test
	public void remarkPullToRefreshAndSwipe() throws Exception {
		// Starts on a fall, so the pull can later show the turn to a rise.
		Backend.trade("600036", -1);
		View page = open(true, 0);
		assertFall(page, true);
		page.findViewById(R.id.imgbut_edit).performClick();
		// The remark editor is a popup window, prefilled with the current remark.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("长线持有", text(pop, R.id.edit__remark));
		((TextView) pop.findViewById(R.id.edit__remark)).setText("短线");
		pop.findViewById(R.id.but_sure).performClick();
		toast("备注成功");
		assertEquals("短线", text(page, R.id.tv_remark));
		assertEquals("短线", stock("get_stock_market", "600036").getString("remark"));

		stock("set_mystock", "600036&is_attention=1&remark=%E9%95%BF%E7%BA%BF"); // 长线, changed elsewhere
		Backend.trade("600036", 1);
		((ViewPager) page.findViewById(R.id.viewpage_chart)).setCurrentItem(1); // the other charts load
		List<View> charts = pages((ViewPager) page.findViewById(R.id.viewpage_chart));
		// Waits for the first loads of both line charts, so the pull's reload replaces loaded
		// series instead of racing them.
		assertTrue(Run.until(() -> charts.get(0).findViewById(R.id.pbar_chart).getVisibility() == View.GONE && charts.get(2).findViewById(R.id.pbar_chart).getVisibility() == View.GONE));
		swipe(page.findViewById(R.id.main_pull_refresh_view), 100, 300, 100, 700); // a pull down
		assertTrue(Run.until(() -> "长线".equals(text(page, R.id.tv_remark))));
		assertFall(page, false);
		Run.settle(300);
		for (int p : new int[] {0, 2}) // intraday and attention: the reloaded series replaces the old one
			assertEquals(1, ((List<?>) ReflectionHelpers.getField(charts.get(p).findViewById(R.id.linechart), "lineData")).size());

		// The detail activity's pager holds one page per stock of the list.
		ViewPager pager = (ViewPager) detail.findViewById(R.id.testViewPager);
		// The swipe is at y 100 on the top band, from x 600 to 120, which is leftwards to the next
		// stock.
		swipe(pager, 600, 100, 120, 100); // leftwards, on the top band
		assertEquals(1, pager.getCurrentItem());
		View next = fragment(1).getView();
		assertTrue(Run.until(() -> text(next, R.id.text_price).length() > 0));
		assertEquals(stock("get_stock_market", "300059").getString("price"), text(next, R.id.text_price));
	}

	/** A pull on the index page reloads its quote (a fall turned rise shows as a rise) and its top news once: the list keeps its rows (not the stock insider list, not appended twice). */
	@Test
	public void indexPullReloadsTopNewsOnce() throws Exception {
		Backend.trade("699001", -1);
		View page = open(false, 0);
		assertFall(page, true);
		Backend.trade("699001", 1);
		ListView news = newsList(page, 0);
		int n = rows(news);
		// Position n, just past the data, is the footer view itself. Keeping the reference lets
		// the later check read the same view after the reload.
		TextView foot = (TextView) news.getAdapter().getView(n, null, news).findViewById(R.id.text_foot);
		assertEquals("暂无更多消息", foot.getText().toString());
		swipe(page.findViewById(R.id.main_pull_refresh_view), 100, 300, 100, 700); // a pull down
		assertEquals(0, rows(news)); // page 1 reloads from scratch
		// Coming back to n rows, not 2n, shows page 1 replaced the list instead of appending to
		// it.
		assertTrue(Run.until(() -> rows(news) == n));
		assertEquals("暂无更多消息", foot.getText().toString());
		assertTrue(Run.until(() -> text(page, R.id.text_zdf).startsWith("+")));
		assertFall(page, false);
	}

	// ---- helpers ----

	/** Opens the my-stocks tab (the seeded user 2 or a guest), taps row k and returns the detail page shown for it. */
	private View open(boolean loggedIn, int k) throws Exception {
		if (loggedIn) {
			// stock() sends this token too, so the test's calls and the app act as the same user
			// 2.
			token = Run.call("user", "login_new", "user_input=13800138000&user_password=123456").getString("token");
			UserfulUtil.SharedPerferencesCreat(RuntimeEnvironment.getApplication(), "yunvs_account", "user_id", "2");
			UserfulUtil.SharedPerferencesCreat(RuntimeEnvironment.getApplication(), "yunvs_account", "token", token);
		}
		TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		ViewGroup pager = (ViewGroup) tabs.findViewById(R.id.testViewPager);
		ListView list = null;
		// Every tab's list has the same id, so the my-stocks list is told apart by its adapter
		// type.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.pull_to_refresh_listview);
			if (((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter() instanceof MyStockListAdapter)
				list = l;
		}
		ListView stocks = list;
		assertTrue(Run.until(() -> rows(stocks) > k));
		// Lays the list out so the row's child view exists.
		layout();
		// The list header takes position 0, so row k is child and position k + 1.
		stocks.performItemClick(stocks.getChildAt(k + 1), k + 1, k + 1);
		detail = (FragmentActivity) Run.next();
		// Row k opens on page k of the detail pager.
		View page = fragment(k).getView();
		assertTrue(Run.until(() -> text(page, R.id.text_price).length() > 0));
		layout();
		return page;
	}

	private android.support.v4.app.Fragment fragment(int k) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The lookup
		// gives null until that page is created.
		return detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.testViewPager + ":" + k);
	}

	private JSONObject stock(String a, String code) throws Exception {
		// The code may carry further query parameters after it, joined with '&'.
		return Run.call("stock", a, "user_id=2&token=" + token + "&stk_code=" + code);
	}

	/** The list of news tab t (the index page has one tab). */
	private static ListView newsList(View page, int t) {
		return (ListView) pages((ViewPager) page.findViewById(R.id.viewpage_news)).get(t).findViewById(R.id.list_news);
	}

	private static int rows(ListView l) {
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps a row; returns the screen it opened with its id and type extras. */
	private static List<String> tap(ListView l, int row) {
		layout();
		l.performItemClick(l.getChildAt(row), row, row);
		// getNextStartedActivity removes the intent it returns, so each tap sees only its own
		// start.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getIntExtra gives 0 when the extra is absent, so "0" covers both a missing type and a
		// type of 0.
		return List.of(i.getComponent().getClassName(), i.getStringExtra("id"), String.valueOf(i.getIntExtra("type", 0)));
	}

	/** Shows chart page p and counts the pixels of the given colour that its chart draws once its series came. */
	private static int chartPixels(View page, int p, int color) {
		ViewPager charts = (ViewPager) page.findViewById(R.id.viewpage_chart);
		// Without smooth scrolling, page p is current at once.
		charts.setCurrentItem(p, false);
		// Page 1 is the candlestick chart; the other pages are line charts.
		View view = pages(charts).get(p), chart = view.findViewById(p == 1 ? R.id.candlestickchart : R.id.linechart);
		// The wait's result is ignored: the chart is drawn even if loading never ends, and the
		// count decides.
		Run.until(() -> view.findViewById(R.id.pbar_chart).getVisibility() == View.GONE);
		layout();
		Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(b));
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// A pixel counts when its red, green and blue differ from the colour by under 90 in sum;
		// alpha is ignored. For example, 0xFFF0F0F0 is 45 off white and counts.
		int n = 0;
		for (int x : px) // near the colour: lines are drawn anti-aliased
			if (Math.abs((x >> 16 & 255) - (color >> 16 & 255)) + Math.abs((x >> 8 & 255) - (color >> 8 & 255)) + Math.abs((x & 255) - (color & 255)) < 90)
				n++;
		return n;
	}

	/** The page views of a stock page's chart or news pager. */
	private static List<View> pages(ViewPager pager) {
		// Any other adapter type throws ClassCastException.
		return pager.getAdapter() instanceof FragmentStockInfo.MyPagerAdapter ? ((FragmentStockInfo.MyPagerAdapter) pager.getAdapter()).mListViews
				: ((FragmentSpeStockInfo.MyPagerAdapter) pager.getAdapter()).mListViews;
	}

	private static void swipe(View v, float x, float y, float x2, float y2) {
		// Ten moves 10 ms apart, then the up at 110 ms. Every event shares the down time t.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 10; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x + k * (x2 - x) / 10, y + k * (y2 - y) / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** The change shows as a fall (down arrow, green) or as a rise (up arrow, red). */
	private static void assertFall(View page, boolean fall) {
		assertEquals(fall, text(page, R.id.text_zdf).startsWith("-"));
		assertEquals(fall ? 0xFF23B008 : 0xFFDE2929, ((ColorDrawable) page.findViewById(R.id.text_zdf).getBackground()).getColor());
		// The image is identified by the resource it was created from.
		assertEquals(fall ? R.drawable.zdldown : R.drawable.zdlup, shadowOf(((ImageView) page.findViewById(R.id.img_zdl)).getDrawable()).getCreatedFromResId());
	}

	private static void toast(String text) {
		assertTrue(text, Run.until(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void layout() {
		// Advances the paused main looper 100 ms, which runs pending layout and any tasks due by
		// then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
