package com.torrovia.yunvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrovia.yunvs.adapter.MyStockListAdapter;
import com.torrovia.yunvs.fragment.MyStockList;
import com.torrovia.yunvs.util.UserfulUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9-10: the my-stocks tab with its groups, long-press menu and news lists; managing stocks and groups. */
@RunWith(RobolectricTestRunner.class)
public class MyStocksJobsTest {
	/**
	 * Token of the logged-in user for the direct backend calls in server(); logIn or the news test
	 * must set it first.
	 */
	private String token;

	@Before
	public void setUp() {
		Run.backend();
		new MyStockList().setGroupId(null); // the chosen group is static, so it would outlive a test
	}

	@After
	public void tearDown() {
		// The news test turns touch mode on; it is turned off again so the next test does not
		// inherit it.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
	}

	// ---- one test a job ----

	@Test
	public void job9MyStocksTabShowsQuotesGroupsAndRemarks() throws Exception {
		TabMainActivity tabs = openTabs(true);
		ListView list = stockList(tabs);
		JSONArray mine = server("get_mystock", "").getJSONArray("stock");
		// rows counts only the wrapped adapter, so the list's header and footer are not among the
		// three.
		assertEquals(3, rows(list));
		for (int i = 0; i < 3; i++) {
			JSONObject s = mine.getJSONObject(i);
			// Child 0 is the list's header, so quote i sits in child i + 1.
			View row = list.getChildAt(i + 1);
			assertEquals(List.of(s.getString("stk_code"), s.getString("stk_name"), s.getString("stk_price"), s.getString("stk_zdf")),
					List.of(text(row, R.id.text_code), text(row, R.id.text_name), text(row, R.id.text_price), text(row, R.id.text_zdf)));
		}
		ArrayList<HashMap<String, String>> quotes = new ArrayList<>(); // a quote without a change value, beside one with it
		for (String zdf : new String[] {mine.getJSONObject(0).getString("stk_zdf"), ""})
			quotes.add(new HashMap<>(Map.of("stk_code", "600036", "stk_name", "招商银行", "stk_price", "35.10", "stk_zdf", zdf)));
		recycledRowsLookFresh(new MyStockListAdapter(tabs, quotes), list);
		// Logged in, the chooser has four entries, as openTabs waits for.
		assertEquals(4, spinner(tabs.getWindow().getDecorView()).getCount()); // the drop-down shows the loaded groups
		tabs.getSupportActionBar().setSelectedNavigationItem(1); // 银行
		// Picking a group reloads the list from the server, so the test waits for the new count.
		assertTrue(Run.until(() -> rows(list) == 1));
		assertEquals(List.of("600036"), texts(list, R.id.text_code));

		// Position 1 is the first quote, just below the header.
		longPress(list, 1);
		assertEquals("招商银行", text(popup(), R.id.text_stock));
		popup().findViewById(R.id.but_addnote).performClick();
		assertEquals("长线持有", text(popup(), R.id.edit__remark));
		((TextView) popup().findViewById(R.id.edit__remark)).setText("逢低加仓");
		popup().findViewById(R.id.but_sure).performClick();
		toast("备注成功");
		// Read from the backend to show the remark was sent, not only typed.
		assertEquals("逢低加仓", server("get_mystock", "").getJSONArray("stock").getJSONObject(0).getString("stk_remark"));
		longPress(list, 1);
		popup().findViewById(R.id.but_addnote).performClick();
		// Reopening the popup shows the saved remark rather than the old one.
		assertEquals("逢低加仓", text(popup(), R.id.edit__remark));
	}

	@Test
	public void job10DragReordersFlingUnfollowsAndLeavingSendsTheOrder() throws Exception {
		logIn();
		// The controller is kept so that the tab can be paused and resumed later.
		ActivityController<TabMainActivity> c = Robolectric.buildActivity(TabMainActivity.class).setup();
		assertTrue(Run.until(() -> rows(stockList(c.get())) == 3));
		assertTrue(shadowOf(c.get()).clickMenuItem(1001));
		Activity manager = Run.next();
		ListView lv = (ListView) manager.findViewById(android.R.id.list);
		assertTrue(Run.until(() -> lv.getCount() == 3));
		// Moving row 0 to row 2 shifts the other two up one place.
		drag(lv, 0, 2); // 招商银行 from the top to the bottom
		assertEquals(List.of("300059", "000002", "600036"), texts(lv, R.id.tv_num));
		fling(lv, 0); // 东方财富 away
		toast("取消关注");
		assertEquals(2, lv.getCount());
		// Leaving the manager sends the new order, which the 更新排序 toast confirms.
		manager.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(manager.isFinishing());
		toast("更新排序");
		c.pause().resume(); // back on the tab, which reloads
		assertTrue(Run.until(() -> rows(stockList(c.get())) == 2));
		// The tab keeps the manager's order without the unfollowed stock.
		assertEquals(List.of("000002", "600036"), texts(stockList(c.get()), R.id.text_code));
	}

	@Test
	public void job10GroupsAreCreatedRenamedDeletedAndReordered() throws Exception {
		Activity groups = openGroupManagement(openTabs(true));
		assertEquals("成功添加分组", addGroup(groups, "自选三"));
		// Two seeded groups and the new one.
		ListView lv = groupList(groups, 3);
		// A tap on a group opens its rename popup.
		lv.performItemClick(lv.getChildAt(1), 1, 1); // 券商
		((TextView) popup().findViewById(R.id.edit_name)).setText("证券");
		popup().findViewById(R.id.button_sure).performClick();
		fling(lv, 2); // 自选三
		toast("成功删除分组");
		// Swapping the first two rows after the delete gives 证券 before 银行.
		drag(lv, 0, 1);
		assertEquals(List.of("证券", "银行"), texts(lv, R.id.text));
		((Activity) lv.getContext()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
		toast("更新排序");
		assertEquals("[证券, 银行]", groupNames());
	}

	// ---- rules, branches and error paths ----

	/** The checklist shows each group as the server has it (a recycled row must not write into another); saving replaces the stock's groups; unfollowing drops it from them. */
	@Test
	public void groupChecklistAndUnfollow() throws Exception {
		TabMainActivity tabs = openTabs(true);
		ListView list = stockList(tabs);
		longPress(list, 1); // 招商银行, in 银行 only
		popup().findViewById(R.id.but_setgroup).performClick();
		ListView checks = (ListView) popup().findViewById(R.id.list_group);
		assertTrue(Run.until(() -> checks.getCount() == 2));
		// Lets the checklist lay out its rows so that getChildAt finds them.
		layout();
		CheckBox bank = (CheckBox) checks.getChildAt(0).findViewById(R.id.checkBox1), broker = (CheckBox) checks.getChildAt(1).findViewById(R.id.checkBox1);
		assertEquals("银行 true 券商 false", bank.getText() + " " + bank.isChecked() + " " + broker.getText() + " " + broker.isChecked());
		broker.performClick();
		popup().findViewById(R.id.but_sure).performClick();
		toast("成功更新");
		// Saving set 招商银行 into both groups.
		assertEquals("[1, 1]", isIn());
		tabs.getSupportActionBar().setSelectedNavigationItem(2); // 券商
		assertTrue(Run.until(() -> rows(list) == 2));
		longPress(list, 1);
		popup().findViewById(R.id.but_cancelattent).performClick();
		// Unfollowing in the 券商 view drops the row from that group's list.
		assertTrue(Run.until(() -> rows(list) == 1));
		assertEquals("取消关注", ShadowToast.getTextOfLatestToast());
		// The stock leaves every group, not only the one on show.
		assertEquals("[0, 0]", isIn());
		// Three followed stocks become two.
		assertEquals(2, server("get_mystock", "").getJSONArray("stock").size());
	}

	/** The news and insider lists show items about the followed stocks, 10 a page; the footer loads the next page, then says there is no more; a tap opens the item. */
	@Test
	public void newsListsLoadPageByPageAndOpenItems() throws Exception {
		// A fresh user whose eight stocks give the insider list more than one page.
		Run.signUp("13900009001");
		token = UserfulUtil.ReadSharedPerference(RuntimeEnvironment.getApplication(), "yunvs_account", "token");
		for (String code : new String[] {"600000", "600036", "600519", "601318", "000001", "000002", "002415", "300059"})
			server("set_mystock", "&is_attention=1&stk_code=" + code);
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger on the screen, as on a device: the pull below needs it
		TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		ListView news = newsList(tabs, 1), insiders = newsList(tabs, 2);
		// The first insider page holds 10 items.
		assertTrue(Run.until(() -> rows(insiders) == 10 && rows(news) > 0));
		TextView foot = (TextView) footer(insiders).findViewById(R.id.text_foot);
		assertEquals("更多", foot.getText().toString());
		footer(insiders).findViewById(R.id.but_food).performClick();
		// The second page adds the remaining 2, so 12 in all.
		assertTrue(Run.until(() -> rows(insiders) == 12));
		assertEquals("没有更多了", foot.getText().toString());
		Run.pull(insiders); // a pull reloads page 1 alone
		assertTrue(Run.until(() -> rows(insiders) == 10));
		// The news list shows exactly the items of page 1 of type 4.
		assertEquals(server("get_mystock_news", "&type=4&page_count=1&page_num=10").getJSONArray("news").size(), rows(news));
		recycledRowsLookFresh(((HeaderViewListAdapter) insiders.getAdapter()).getWrappedAdapter(), insiders); // with and without desc, today's and older
		layout();
		// Position 1 is the first item after the header; no row view is needed for the click.
		insiders.performItemClick(null, 1, 1);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String first = server("get_mystock_news", "&type=1&page_count=1&page_num=10").getJSONArray("news").getJSONObject(0).getString("id");
		// The expected type and is_fav are the values this list passes to NewsPaper.
		assertEquals(List.of(NewsPaper.class.getName(), first, "1", "2"), List.of(open.getComponent().getClassName(),
				open.getStringExtra("id"), "" + open.getIntExtra("type", 0), open.getStringExtra("is_fav")));
	}

	/** A guest sees the four indexes and no news, and is asked to log in for the long-press menu and for group management. */
	@Test
	public void guestSeesIndexesAndIsAskedToLogIn() throws Exception {
		TabMainActivity tabs = openTabs(false);
		ListView list = stockList(tabs);
		// A guest sees the four index quotes in this order.
		assertEquals(List.of("699001", "399001", "399006", "399005"), texts(list, R.id.text_code));
		longPress(list, 1);
		popup().findViewById(R.id.but_addnote).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tabs.getSupportActionBar().setSelectedNavigationItem(1); // 分组管理
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The guest's pick opens no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("请先登录", text(footer(newsList(tabs, 2)), R.id.text_foot));
		// the server out of reach: a pull ends on the list's footer that says how to retry
		System.setProperty("yunvs.base_url", "http://127.0.0.1:9/");
		Run.pull(list);
		toast("抱歉！请检查网络连接或者稍后重试");
		assertEquals("下拉重新加载", text(footer(list), R.id.text_foot));
	}

	/** Eight groups at most; names are unique when created and renamed, and not empty. */
	@Test
	public void groupNamesAreUniqueAndAtMostEight() throws Exception {
		Activity groups = openGroupManagement(openTabs(true));
		// A name of only a space counts as empty.
		assertEquals("请输入分组名称", addGroup(groups, " "));
		assertEquals("该分组已存在", addGroup(groups, "银行"));
		// Two seeded groups and six new ones make eight.
		for (int i = 3; i <= 8; i++)
			assertEquals("成功添加分组", addGroup(groups, "组" + i));
		assertEquals("最多可以添加8个分组", addGroup(groups, "组9"));
		ListView lv = groupList(groups, 8);
		// This list has no header, so position 0 is the first group.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// An empty name and the name of another group are both refused.
		for (String[] t : new String[][] {{"", "请输入新的分组名"}, {"券商", "该分组已存在"}}) {
			((TextView) popup().findViewById(R.id.edit_name)).setText(t[0]);
			popup().findViewById(R.id.button_sure).performClick();
			assertEquals(t[1], ShadowToast.getTextOfLatestToast());
		}
		// Neither refused rename changed a name.
		assertEquals("[银行, 券商, 组3, 组4, 组5, 组6, 组7, 组8]", groupNames());
	}

	// ---- helpers ----

	/** Logs the seeded user 2 in on the backend and stores user_id and token as the app's log in does. */
	private void logIn() throws Exception {
		token = Run.call("user", "login_new", "user_input=13800138000&user_password=123456").getString("token");
		UserfulUtil.SharedPerferencesCreat(RuntimeEnvironment.getApplication(), "yunvs_account", "user_id", "2");
		UserfulUtil.SharedPerferencesCreat(RuntimeEnvironment.getApplication(), "yunvs_account", "token", token);
	}

	private TabMainActivity openTabs(boolean loggedIn) throws Exception {
		if (loggedIn)
			logIn();
		TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		// Waits for both the quotes and the chooser: four entries logged in, two as a guest.
		assertTrue(Run.until(() -> rows(stockList(tabs)) > 0 && tabs.getSupportActionBar().getNavigationItemCount() == (loggedIn ? 4 : 2)));
		layout();
		return tabs;
	}

	/** Picks the chooser's last entry, group management. */
	private static Activity openGroupManagement(TabMainActivity tabs) {
		tabs.getSupportActionBar().setSelectedNavigationItem(tabs.getSupportActionBar().getNavigationItemCount() - 1);
		Activity groups = Run.next();
		assertTrue(groups instanceof SetStockGroup);
		return groups;
	}

	/** Opens the sort/delete/rename screen and returns its list once n groups show. */
	private static ListView groupList(Activity groups, int n) {
		// The sort screen is started by the app; Run.next creates it.
		groups.findViewById(R.id.linear_set).performClick();
		ListView lv = (ListView) Run.next().findViewById(android.R.id.list);
		assertTrue(Run.until(() -> lv.getCount() == n));
		layout();
		return lv;
	}

	/** Types a name into the new-group popup and returns the toast it ends with. */
	private static String addGroup(Activity groups, String name) {
		// Cleared so that the toast returned is the one this call ends with.
		ShadowToast.reset();
		groups.findViewById(R.id.linear_add).performClick();
		View pop = popup();
		Run.settle(100); // the screen refreshes its group names
		((TextView) pop.findViewById(R.id.editText1)).setText(name);
		pop.findViewById(R.id.button1).performClick();
		// On a 10 s timeout nothing is waited for further, and the caller's assertion fails on the
		// null or stale toast.
		Run.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private JSONObject server(String a, String more) throws Exception {
		// user_id comes from the app's stored account, so server() acts as whoever the app is
		// logged in as.
		return Run.call("stock", a, "user_id=" + UserfulUtil.ReadSharedPerference(RuntimeEnvironment.getApplication(), "yunvs_account", "user_id") + "&token=" + token + more);
	}

	private String groupNames() throws Exception {
		List<String> out = new ArrayList<>();
		for (Object g : server("get_groups", "").getJSONArray("group"))
			out.add(((JSONObject) g).getString("group_name"));
		return out.toString();
	}

	/** is_in of 招商银行 for each group. */
	private String isIn() throws Exception {
		JSONArray g = server("get_stock_group", "&stk_code=600036").getJSONArray("stk_group");
		// Expects at least two groups, in the server's order.
		return List.of(g.getJSONObject(0).getString("is_in"), g.getJSONObject(1).getString("is_in")).toString();
	}

	/** The list on the my-stocks pager whose adapter is the quotes one. */
	private static ListView stockList(Activity a) {
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.testViewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.pull_to_refresh_listview);
			// Every pager page has a pull_to_refresh_listview; only the quotes adapter marks the
			// my-stocks one. Null if that page is not built yet.
			if (((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter() instanceof MyStockListAdapter)
				return l;
		}
		return null;
	}

	/** Taps the label of a news page of the my-stocks pager (1 news, 2 insiders) and returns its list. */
	private static ListView newsList(Activity a, int page) {
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildAt(page)).getChildAt(0).performClick();
		layout();
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.testViewPager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (text(pager.getChildAt(i), R.id.tv_head_title).equals(page == 1 ? "与自选股有关联的新闻" : "与自选股有关联的内参")
					&& pager.getChildAt(i).findViewById(R.id.linear_head_news).getVisibility() == View.VISIBLE)
				return (ListView) pager.getChildAt(i).findViewById(R.id.pull_to_refresh_listview);
		return null;
	}

	/** A row view reused for another row looks as a new view for that row does. */
	private static void recycledRowsLookFresh(ListAdapter a, ListView parent) {
		for (int i = 0; i < a.getCount(); i++)
			for (int j = 0; j < a.getCount(); j++)
				assertEquals(i + " -> " + j, looks(a.getView(j, null, parent)), looks(a.getView(j, a.getView(i, null, parent), parent)));
	}

	/** Each view's visibility and, if it shows, its text, text colour and background colour. */
	private static String looks(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return v.getVisibility() + "; ";
		if (v instanceof ViewGroup) {
			String s = "";
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += looks(((ViewGroup) v).getChildAt(i));
			return s;
		}
		// A background that is not a plain colour counts as 0.
		int bg = v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
		// Every visible leaf view must be a TextView, or the cast fails.
		return ((TextView) v).getText() + "/" + ((TextView) v).getCurrentTextColor() + "/" + bg + "; ";
	}

	/** The action bar's group drop-down. */
	private static Spinner spinner(View v) {
		if (v instanceof Spinner)
			return (Spinner) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (spinner(((ViewGroup) v).getChildAt(i)) != null)
				return spinner(((ViewGroup) v).getChildAt(i));
		return null;
	}

	private static int rows(ListView l) {
		// Excludes header and footer views.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View footer(ListView l) {
		// The footer is the last position of the header-wrapping adapter; a new view is built for
		// it.
		return l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
	}

	/** The texts of the given view in each laid-out row. */
	private static List<String> texts(ListView l, int id) {
		layout();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getChildAt(i).findViewById(id) != null)
				out.add(text(l.getChildAt(i), id));
		return out;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		assertTrue(text, Run.until(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Lets pending layout passes run. */
	private static void layout() {
		// Runs tasks due within the next 100 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Advances the clock frame by frame: the list's drag and drop animations repost themselves, which an idle would never finish. */
	private static void frames(int n) {
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < n; i++) {
			// 16 ms per frame, about 60 frames a second.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// At most 50 tasks a frame, so a task that keeps reposting itself cannot hold the
			// loop.
			for (int k = 0; k < 50 && !l.isIdle(); k++)
				l.runOneTask();
		}
	}

	/** A touch at (x, y) in the view, with raw coordinates on the screen as a device gives them. */
	private static void touch(View v, long down, int action, float x, float y) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + at[0], y + at[1], 0);
		// The local coordinates move back into the view while the raw ones stay on the screen, as
		// a device reports them.
		e.offsetLocation(-at[0], -at[1]);
		v.dispatchTouchEvent(e);
	}

	private static void longPress(ListView list, int position) {
		layout();
		// Child indexes count from the first visible row.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		touch(list, t, MotionEvent.ACTION_DOWN, 10, row.getTop() + row.getHeight() / 2f);
		// Held longer than the long-press timeout, so the up comes after the long click has fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		touch(list, t, MotionEvent.ACTION_UP, 10, row.getTop() + row.getHeight() / 2f);
	}

	/** Drags a row by its handle onto another row's place (downwards, clear of the list's scroll zones). */
	private static void drag(ListView lv, int from, int to) {
		layout();
		View row = lv.getChildAt(from), handle = row.findViewById(R.id.drag_handle), target = lv.getChildAt(to);
		// The handle's centre, so the drag starts on it.
		float x = handle.getLeft() + handle.getWidth() / 2f;
		swipe(lv, x, row.getTop() + row.getHeight() / 2f, x, target.getTop() + target.getHeight() / 2f);
	}

	/** Flings a row to the right. */
	private static void fling(ListView lv, int position) {
		layout();
		float y = lv.getChildAt(position).getTop() + lv.getChildAt(position).getHeight() / 2f;
		// From x 30 to 230, a 200 px move to the right.
		swipe(lv, 30, y, 230, y);
	}

	private static void swipe(ListView lv, float x, float y, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		touch(lv, t, MotionEvent.ACTION_DOWN, x, y);
		// Eight steps a frame apart: for a fling from 30 to 230, 25 px each.
		for (int k = 1; k <= 8; k++) {
			frames(1);
			touch(lv, t, MotionEvent.ACTION_MOVE, x + k * (x2 - x) / 8, y + k * (y2 - y) / 8);
		}
		touch(lv, t, MotionEvent.ACTION_UP, x2, y2);
		// 40 frames, about 640 ms, for the drop or removal animation to end.
		frames(40);
	}
}
