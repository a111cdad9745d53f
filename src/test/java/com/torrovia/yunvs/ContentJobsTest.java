package com.torrovia.yunvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torrovia.yunvs.fragment.FragmentThemeList;
import com.torrovia.yunvs.fragment.FragmentThemeSearch;
import com.torrovia.yunvs.fragment.InfoCenter;
import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.stub.Backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 13-17: news item, market info tab, rank tab, themes tab, More tab. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
	private TabMainActivity main;

	@Before
	public void setUp() {
		Run.backend();
		// a finger on the screen puts the window in touch mode, as on a device
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void tearDown() {
		HttpClient.PageNum = 10;
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
	}

	@Test
	public void newsItemFavouriteShowsInFavouritesList() throws Exception {
		Run.signUp("13900000013");
		ListView b = marketPage(0), favs = marketPage(3);
		assertTrue(Run.until(() -> ((TextView) favs.findViewById(R.id.text_foot)).getText().toString().equals("暂无收藏内参")));
		assertTrue(Run.until(() -> rows(b, R.id.text_name).size() == 10));
		String title = rows(b, R.id.text_name).get(1);
		b.performItemClick(null, 2, 0);
		Activity news = Run.next();
		assertTrue(Run.until(() -> Run.texts(news).contains(title)));
		assertTrue(Run.texts(news).contains("东方财富旗下基金代销平台保有规模再创新高，非货币基金占比继续提升。"));
		shadowOf(news).clickMenuItem(1001);
		assertTrue(Run.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		Run.pull(favs);
		assertTrue(Run.until(() -> rows(favs, R.id.text_name).equals(List.of(title))));
		// opened from the favourites list, the item knows it is a favourite
		favs.performItemClick(null, 1, 0);
		Activity fav = Run.next();
		assertTrue(Run.until(() -> Run.texts(fav).contains(title)));
		shadowOf(fav).clickMenuItem(1001);
		assertTrue(Run.until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast())));
		Run.pull(favs);
		assertTrue(Run.until(() -> shown(favs, R.id.text_foot).equals(List.of("暂无收藏内参"))));
		assertTrue(shown(favs, R.id.text_name).isEmpty());
	}

	@Test
	public void newsItemErrorPaths() throws Exception {
		// a guest is told to log in, on the favourites page and on a news item
		assertEquals(List.of("请先登录"), shown(marketPage(3), R.id.text_foot));
		Activity news = Robolectric.buildActivity(NewsPaper.class, new Intent().putExtra("id", "1001").putExtra("type", 1)).setup().get();
		assertTrue(Run.until(() -> Run.texts(news).contains("招商银行零售贷款增速回升")));
		shadowOf(news).clickMenuItem(1001);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// an item the server does not hold
		Robolectric.buildActivity(NewsPaper.class, new Intent().putExtra("id", "999").putExtra("type", 2)).setup();
		assertTrue(Run.until(() -> "该消息不存在".equals(ShadowToast.getTextOfLatestToast())));
		// a token the server no longer knows gets its 351
		Run.signUp("13900000014");
		news.getSharedPreferences("yunvs_account", 0).edit().putString("token", "stale").commit();
		Activity stale = Robolectric.buildActivity(NewsPaper.class, new Intent().putExtra("id", "1001").putExtra("type", 1)).setup().get();
		assertTrue(Run.until(() -> Run.texts(stale).contains("招商银行零售贷款增速回升")));
		shadowOf(stale).clickMenuItem(1001);
		assertTrue(Run.until(() -> "令牌失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void marketInfoPagesPredictionsAndAbout() throws Exception {
		Run.signUp("13900000015");
		ListView b = marketPage(0), s = marketPage(1), predict = marketPage(2);
		assertTrue(Run.until(() -> rows(b, R.id.text_name).size() == 10));
		b.findViewById(R.id.but_food).performClick();
		assertTrue(Run.until(() -> rows(b, R.id.text_name).size() == 12));
		assertEquals("没有更多了", ((TextView) b.findViewById(R.id.text_foot)).getText().toString());
		Run.pull(b);
		assertTrue(Run.until(() -> rows(b, R.id.text_name).size() == 10));
		assertEquals(List.of("更多"), shown(b, R.id.text_foot)); // page 2 is still there
		// S class: not for a user who is not VIP, before and after a pull
		assertTrue(Run.texts(main).contains("您未购买【即时情报】服务，只可浏览B类情报"));
		assertTrue(shown(s, R.id.text_name).isEmpty());
		ListView early = new InfoCenter(main, "s").listView; // an S page before its typed request: it asks nothing untyped
		Run.settle(300);
		assertTrue(shown(early, R.id.text_name).isEmpty());
		Run.pull(s);
		assertTrue(Run.until(() -> "暂无消息".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(shown(s, R.id.text_name).isEmpty());
		// predictions: the row tapped is the row checked and opened; "unclick" 1 opens nothing
		assertTrue(Run.until(() -> rows(predict, R.id.text_name).equals(List.of("今日中小板指预测：震荡偏强", "创业板指预测：低开高走", "本周指数走势回顾"))));
		predict.performItemClick(null, 2, 0);
		assertEquals("1202", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
		predict.performItemClick(null, 3, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		predict.performItemClick(null, 4, 0); // the footer
		assertNull(shadowOf(main).getNextStartedActivity());
		// menu item 1001 on this tab: the about page
		shadowOf(main).clickMenuItem(1001);
		Activity web = Run.next();
		String about = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(System.getProperty("yunvs.base_url") + "index.php?m=mobile&c=web&a=about_nc", about);
		try (InputStream in = new URL(about).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>关于我们</h3>"));
		}
	}

	@Test
	public void marketInfoSClassForVip() throws Exception {
		Backend.setVip(Run.signUp("13900000016"));
		main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		assertTrue(Run.until(() -> "1".equals(main.getSharedPreferences("yunvs_account", 0).getString("is_vip", null))));
		ListView s = marketPage(1);
		Run.pull(s);
		assertTrue(Run.until(() -> rows(s, R.id.text_name).equals(List.of("贵州茅台或将上调出厂价", "招商银行拟加大中期分红", "东方财富证券获批新业务资格"))));
		assertTrue(Run.texts(main).contains("您已购买【即时情报】服务，可浏览S类情报"));
		// a first page that comes back empty (for a guest) takes the rows shown away
		InfoCenter guest = new InfoCenter(main, "s");
		guest.getNews();
		assertTrue(Run.until(() -> rows(guest.listView, R.id.text_name).size() == 3));
		guest.userid = "null";
		Run.pull(guest.listView);
		assertTrue(Run.until(() -> rows(guest.listView, R.id.text_name).isEmpty()));
		assertEquals(2, guest.listView.getCount()); // the list was told: header and footer are left
		assertTrue(shown(guest.listView, R.id.text_name).isEmpty());
	}

	@Test
	public void marketListsTellAServerDown() throws Exception {
		// the lists' first requests leave from BaseListView's constructor; their failure toast needs its context
		Run.signUp("13900000017");
		System.setProperty("yunvs.base_url", "http://127.0.0.1:9/");
		ListView b = marketPage(0), predict = marketPage(2);
		assertTrue(Run.until(() -> "更新".equals(((TextView) b.findViewById(R.id.text_foot)).getText().toString())));
		assertTrue(Run.until(() -> "更新".equals(((TextView) predict.findViewById(R.id.text_foot)).getText().toString())));
		assertEquals("抱歉，请检查网络或者稍候重试", ShadowToast.getTextOfLatestToast());
		// a pull that fails closes its header
		tab("rank");
		ViewPager ranks = (ViewPager) fragment(FragmentRank.class).getView().findViewById(R.id.testViewPager);
		List<ListView> lists = List.of(b, predict, (ListView) ((FragmentRank.MyPagerAdapter) ranks.getAdapter()).mListViews.get(0).findViewById(R.id.pull_to_refresh_listview));
		for (ListView l : lists)
			Run.pull(l);
		assertTrue(Run.until(() -> lists.stream().allMatch(l -> header(l).isEmpty())));
	}

	@Test
	public void rankListsOrderedAndOpenStock() throws Exception {
		tab("rank");
		ViewPager pager = (ViewPager) fragment(FragmentRank.class).getView().findViewById(R.id.testViewPager);
		List<View> pages = ((FragmentRank.MyPagerAdapter) pager.getAdapter()).mListViews;
		for (int k = 0; k < 3; k++) {
			pager.setCurrentItem(k);
			ListView l = (ListView) pages.get(k).findViewById(R.id.pull_to_refresh_listview);
			assertTrue(Run.until(() -> rows(l, R.id.text_name).size() == 8));
			List<String> values = rows(l, k == 2 ? R.id.text_zdf : R.id.text_price);
			for (int i = 1; i < values.size(); i++)
				assertTrue(values + "", number(values.get(i - 1)) >= number(values.get(i)));
		}
		ListView gain = (ListView) pages.get(2).findViewById(R.id.pull_to_refresh_listview);
		String code = rows(gain, R.id.text_code).get(1), price = rows(gain, R.id.text_price).get(1);
		gain.performItemClick(null, 2, 0);
		Activity stock = Run.next();
		assertEquals(code, ((ArrayList<HashMap<String, String>>) stock.getIntent().getSerializableExtra("listdate")).get(stock.getIntent().getIntExtra("stock_num", -1)).get("stk_code"));
		assertTrue(Run.until(() -> Run.texts(stock).contains(price)));
	}

	@Test
	public void themesRanksSearchAndDetail() throws Exception {
		tab("theme");
		FragmentThemeSearch search = null;
		List<ListView> ranks = new ArrayList<>();
		for (Fragment f : ((FragmentTheme) fragment(FragmentTheme.class)).getChildFragmentManager().getFragments())
			if (f instanceof FragmentThemeList)
				ranks.add((ListView) f.getView().findViewById(R.id.listview));
			else
				search = (FragmentThemeSearch) f;
		assertEquals(2, ranks.size());
		ListView hot = ranks.get(0);
		assertTrue(Run.until(() -> rows(hot, R.id.text_name).size() == 6));
		// hot ranks by attention, each bar as long as its value allows
		List<String> mai = rows(hot, R.id.tv_mai);
		HeaderViewListAdapter a = (HeaderViewListAdapter) hot.getAdapter();
		for (int i = 1; i < mai.size(); i++) {
			assertTrue(number(mai.get(i - 1)) >= number(mai.get(i)));
			assertTrue(a.getWrappedAdapter().getView(i - 1, null, hot).findViewById(R.id.tv_mai).getLayoutParams().width
					>= a.getWrappedAdapter().getView(i, null, hot).findViewById(R.id.tv_mai).getLayoutParams().width);
		}
		assertTrue(Run.until(() -> rows(ranks.get(1), R.id.text_name).get(0).equals("城市更新")));
		// search: a word lists the matching themes, an empty word clears the list
		EditText word = (EditText) search.getView().findViewById(R.id.auto);
		ListView found = (ListView) search.getView().findViewById(R.id.list_search);
		word.setText("银行");
		assertTrue(Run.until(() -> rows(found, R.id.text_name).equals(List.of("数字金融"))));
		word.setText("");
		assertTrue(Run.until(() -> found.getAdapter().getCount() == 0));
		// the answer to an earlier word that comes after the later one's is not shown
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		slow.setSoTimeout(10000);
		String backend = System.getProperty("yunvs.base_url");
		System.setProperty("yunvs.base_url", "http://127.0.0.1:" + slow.getLocalPort() + "/");
		word.setText("城市");
		System.setProperty("yunvs.base_url", backend);
		Socket late = slow.accept();
		slow.close();
		word.setText("银行");
		assertTrue(Run.until(() -> rows(found, R.id.text_name).equals(List.of("数字金融"))));
		relay(late, backend);
		Run.settle(1000);
		assertEquals(List.of("数字金融"), rows(found, R.id.text_name));
		found.performItemClick(null, 0, 0);
		HttpClient.PageNum = 2;
		ThemeActivity theme = (ThemeActivity) Run.next();
		assertTrue(Run.until(() -> Run.texts(theme).contains("数字金融概念")));
		assertTrue(Run.texts(theme).contains("银行与券商的数字化转型"));
		List<View> pages = ((ThemeActivity.MyPagerAdapter) ((ViewPager) theme.findViewById(R.id.viewpage_news)).getAdapter()).mListViews;
		ListView stocks = (ListView) pages.get(0).findViewById(R.id.list_news), news = (ListView) pages.get(1).findViewById(R.id.list_news);
		assertTrue(Run.until(() -> rows(stocks, R.id.text_code).equals(List.of("600036", "000001", "300059", "600000"))));
		stocks.performItemClick(null, 3, 0);
		Intent open = shadowOf(theme).getNextStartedActivity();
		assertEquals("300059", ((ArrayList<HashMap<String, String>>) open.getSerializableExtra("listdate")).get(open.getIntExtra("stock_num", -1)).get("stk_code"));
		// theme news page by page
		assertTrue(Run.until(() -> rows(news, R.id.text_name).size() == 2));
		Run.settle(500); // ThemeActivity and ThemeNews both ask for page 1
		news.findViewById(R.id.but_food).performClick();
		assertTrue(Run.until(() -> rows(news, R.id.text_name).size() == 3));
		news.performItemClick(null, 0, 0);
		assertEquals("1001", shadowOf(theme).getNextStartedActivity().getStringExtra("id"));
		// a pull reloads the header
		((TextView) theme.findViewById(R.id.text_name)).setText("");
		Run.pull(theme.findViewById(R.id.main_pull_refresh_view));
		assertTrue(Run.until(() -> Run.texts(theme).contains("数字金融概念")));
	}

	@Test
	public void moreEntriesOpenTheirScreens() throws Exception {
		Run.signUp("13900000018");
		tab("more");
		ListView more = (ListView) fragment(FragmentMore.class).getView().findViewById(R.id.list_more);
		Class<?>[] screens = { ActivityPushSettingStock.class, ActivityPushSettingMyStock.class, ActivityPushSettingTalk.class,
				ActivityCheckUpdate.class, ActivityWelcomeInput.class, ActiviyChatList.class };
		assertEquals(screens.length, more.getAdapter().getCount());
		Activity next = null;
		for (int i = 0; i < screens.length; i++) {
			more.performItemClick(null, i, 0);
			next = Run.next();
			assertEquals(screens[i], next.getClass());
			assertFalse(Run.texts(next).isEmpty());
		}
		// the friend list polls every 6 s until paused: end it, as leaving the screen would
		ActiviyChatList chats = (ActiviyChatList) next;
		ReflectionHelpers.callInstanceMethod(chats, "onPause");
		chats.repaly.interrupt();
		chats.repaly.join(2000);
	}

	private void tab(String tag) {
		if (main == null)
			main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		Run.settle(300);
	}

	private Fragment fragment(Class<?> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return f;
		return null;
	}

	/** A page of the market tab: B, S, predictions, favourites. */
	private ListView marketPage(int i) {
		tab("newscenter");
		ViewPager pager = (ViewPager) fragment(FragmentMarketInfo.class).getView().findViewById(R.id.testViewPager);
		ListView l = (ListView) ((FragmentMarketInfo.MyPagerAdapter) pager.getAdapter()).mListViews.get(i).findViewById(R.id.pull_to_refresh_listview);
		return l;
	}

	/** Answers the request held on the socket with the backend's answer to it, as a slow network would at last. */
	private static void relay(Socket s, String backend) throws IOException {
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String path = in.readLine().split(" ")[1];
			while (!in.readLine().isEmpty())
				;
			byte[] body;
			try (InputStream answer = new URL(backend + path.substring(1)).openStream()) {
				body = answer.readAllBytes();
			}
			s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			s.getOutputStream().write(body);
		}
	}

	/** The pull header's text: "正在刷新…" while a refresh runs. */
	private static String header(ListView l) {
		return ((TextView) l.getAdapter().getView(0, null, l)).getText().toString();
	}

	/** The text of one view in each data row (headers and footers left out). */
	private static List<String> rows(ListView l, int id) {
		ListAdapter a = l.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++)
			out.add(((TextView) a.getView(i, null, l).findViewById(id)).getText().toString());
		return out;
	}

	/** The text of one view in each row that the list lays out when tall enough for all, where that view and its row show. */
	private static List<String> shown(ListView l, int id) {
		l.measure(MeasureSpec.makeMeasureSpec(360, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(10000, MeasureSpec.EXACTLY));
		l.layout(0, 0, 360, 10000);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i).findViewById(id), up = v;
			while (up != null && up != l && up.getVisibility() == View.VISIBLE)
				up = (View) up.getParent();
			if (v != null && up == l)
				out.add(((TextView) v).getText().toString());
		}
		return out;
	}

	private static double number(String s) {
		return Double.parseDouble(s.replaceAll("[^0-9.+-]", ""));
	}
}
