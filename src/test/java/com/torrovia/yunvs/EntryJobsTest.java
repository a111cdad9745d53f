/*
 * Robolectric tests that drive the app's entry screens against a local stub backend: the splash
 * and its stock-list import, guide, welcome choices, log in, phone registration, lost password,
 * the main tabs and stock search. Each test builds an activity, clicks views or sends keys and
 * touches, then checks shared preferences, the all_stock table in the yunvs_stock database, toasts
 * and the next started intent. Background work is awaited by asserting that Run.until returns true
 * for a condition. Search tests need the stock table filled first, so they call importStocks
 * before opening the search field.
 */
package com.torrovia.yunvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.torrovia.yunvs.net.HttpClient;
import com.torrovia.yunvs.stub.Backend;
import com.torrovia.yunvs.util.DataBaseManager;
import com.torrovia.yunvs.util.UserfulUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-8: splash, guide, welcome choices, log in, register by phone, lost password, main tabs, stock search. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {
	/**
	 * The application context, fetched again in setUp for each test and used for preferences and
	 * database paths.
	 */
	private Context app;

	/**
	 * Starts the stub backend before anything touches the app, then clears DataBaseManager's
	 * cached helper so that the next database call builds a new helper on this test's context.
	 */
	@Before
	public void setUp() {
		Run.backend();
		app = RuntimeEnvironment.getApplication();
		DataBaseManager.dbHelper = null; // the app's shared helper would still hold the previous test's context
	}

	// ---- one test a job ----

	@Test
	public void job1SplashImportsStockListAndRoutesToGuide() throws Exception {
		Robolectric.buildActivity(Welcome.class).setup();
		// The version the backend reports is the value the splash must store once the import is
		// done, and its "num" field is the expected row count.
		String version = Run.call("svr", "stk_update_check", "").getString("ver_android");
		assertTrue(Run.until(() -> pref("yunvs", "stock_update_time").equals(version)));
		assertEquals(Run.call("svr", "stk_update_check", "").getIntValue("num"), rows().size());
		assertTrue(rows().contains("600036"));
		// With no first-run flag and no account, the splash's next start is the guide.
		assertEquals(GuideActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void job2GuideSetsFirstRunFlagAndRoutesOn() throws Exception {
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The start button stores "1" under is_firsttime, goes to the welcome choices and finishes
		// the guide.
		guide.findViewById(R.id.but_start).performClick();
		assertEquals("1", pref("yunvs", "is_firsttime"));
		assertTrue(Run.next() instanceof WelcomeActivity);
		assertTrue(guide.isFinishing());
		// Once an account exists, the same button goes straight to the main tabs.
		Run.signUp("13900001111");
		Robolectric.buildActivity(GuideActivity.class).setup().get().findViewById(R.id.but_start).performClick();
		assertTrue(Run.next() instanceof TabMainActivity);
	}

	@Test
	public void job3WelcomeChoicesOpenTheirScreens() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Log in and register leave the welcome screen open underneath; only the try-out choice
		// finishes it.
		welcome.findViewById(R.id.but_login).performClick();
		assertTrue(Run.next() instanceof LoginActivity);
		welcome.findViewById(R.id.but_register).performClick();
		assertTrue(Run.next() instanceof RegisterActivity);
		assertFalse(welcome.isFinishing());
		welcome.findViewById(R.id.but_try).performClick();
		assertTrue(Run.next() instanceof TabMainActivity);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void job4LogInWithTheCodeThatRegisteredTheAccount() throws Exception {
		// Requests a code and registers with that code as the password, so the phone number and
		// code together are valid credentials for the log-in screen.
		Run.call("user", "get_chkcode", "user_phone=13911112222");
		String code = Backend.sentCode("13911112222");
		String userId = Run.call("user", "register", "user_phone=13911112222&user_password=" + code).getString("user_id");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_account, "13911112222");
		type(login, R.id.edit_password, code);
		login.findViewById(R.id.but_login).performClick();
		assertTrue(Run.until(login::isFinishing));
		assertTrue(Run.next() instanceof TabMainActivity);
		assertEquals(userId, pref("yunvs_account", "user_id"));
		// The helper reads an unset key as the text "null", as the failed log-in test shows, so
		// this checks that a token was stored.
		assertFalse(pref("yunvs_account", "token").equals("null"));
		// clearProperty returns the old value, which is put back afterwards so later tests keep
		// the local backend.
		String local = System.clearProperty("yunvs.base_url"); // off the local backend, log in goes to the server over TLS
		assertTrue(HttpClient.getAbsoluteUrl("").startsWith("https://"));
		System.setProperty("yunvs.base_url", local);
	}

	@Test
	public void job5RegisterByPhoneConfirmsTheCodeAndLogsIn() throws Exception {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.edit_phone, "13922223333");
		register.findViewById(R.id.but_register).performClick();
		// The register screen finishes once the backend has sent the code, and the next screen is
		// the code confirmation.
		assertTrue(Run.until(register::isFinishing));
		assertEquals("验证码已发至您的手机，请注意查看", ShadowToast.getTextOfLatestToast());
		Activity confirm = Run.next();
		assertEquals("", ((EditText) confirm.findViewById(R.id.edit_chkcode)).getText().toString()); // the code comes by SMS only
		String code = Backend.sentCode("13922223333");
		// The stub sends a six-digit code.
		assertTrue(code.matches("\\d{6}"));
		type(confirm, R.id.edit_chkcode, code);
		confirm.findViewById(R.id.but_sure).performClick();
		assertTrue(Run.until(confirm::isFinishing));
		assertTrue(Run.next() instanceof TabMainActivity);
		String userId = pref("yunvs_account", "user_id");
		// The code also serves as the password: log-in with it returns the same user id the app
		// stored.
		assertEquals(userId, Run.call("user", "login_new", "user_input=13922223333&user_password=" + code).getString("user_id"));
	}

	@Test
	public void job6LostPasswordByPhoneAndByMail() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.text_forget).performClick();
		Activity lost = Run.next();
		assertTrue(lost instanceof GetPassWordActivity);
		type(lost, R.id.edit_phone, "13800138000");
		lost.findViewById(R.id.but_sentpwtophone).performClick();
		assertTrue(Run.until(lost::isFinishing));
		assertEquals("已发送短信，请留意短信通知", ShadowToast.getTextOfLatestToast());
		// A new activity is needed for the mail path, because the first one finished after the SMS
		// was sent.
		Activity byMail = Robolectric.buildActivity(GetPassWordActivity.class).setup().get();
		type(byMail, R.id.edit_mail, "demo@example.com");
		byMail.findViewById(R.id.but_sentpwtomail).performClick();
		assertTrue(Run.until(byMail::isFinishing));
		assertEquals("已发送邮件，请留意邮件通知", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job7MainTabsShowEachFragmentCheckVipAndExitOnTwoBacks() throws Exception {
		Run.signUp("13933334444");
		// The welcome screen is built first so the test can check that leaving the tabs also
		// finishes it.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ActivityController<TabMainActivity> c = Robolectric.buildActivity(TabMainActivity.class).setup();
		TabMainActivity tabs = c.get();
		// For a non-VIP account the app stores "2" for both is_vip and push_news, unlike the "1"
		// values the VIP test expects.
		assertTrue(Run.until(() -> pref("yunvs_account", "is_vip").equals("2")));
		assertEquals("2", pref("yunvs", "push_news"));
		assertEquals(FragmentMyStock.class, shown(tabs).getClass());
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// Tags and fragment classes are paired by index; the tag serves as the assertion message.
		String[] tags = { "newscenter", "theme", "rank", "more", "myscoket" };
		Class<?>[] screens = { FragmentMarketInfo.class, FragmentTheme.class, FragmentRank.class, FragmentMore.class, FragmentMyStock.class };
		for (int i = 0; i < tags.length; i++) {
			host.setCurrentTabByTag(tags[i]);
			Run.settle(50);
			assertEquals(tags[i], screens[i], shown(tabs).getClass());
		}
		host.setCurrentTabByTag("rank");
		Run.settle(50);
		tabs = c.recreate().get(); // a rotation: the screen starts again on its first tab
		Run.settle(50);
		assertEquals(FragmentMyStock.class, shown(tabs).getClass());
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("rank");
		Run.settle(50);
		assertEquals(FragmentRank.class, shown(tabs).getClass());
		// The first back only shows a hint; a second back right after it finishes the tabs.
		back(tabs);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.isFinishing());
		back(tabs);
		assertTrue(tabs.isFinishing());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void job8SearchListsMatchesOpensTheStockAndTheKeypadEditsTheField() throws Exception {
		// Search reads the all_stock table, so the import must finish first.
		importStocks();
		TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		AutoCompleteTextView field = openSearch(tabs);
		KeyboardView keypad = (KeyboardView) tabs.findViewById(R.id.keyboard_view);
		assertEquals(View.VISIBLE, keypad.getVisibility());
		// "zsyh" is matched against the name initials; each suggestion row reads code, name and
		// initials separated by two spaces.
		field.setText("zsyh");
		assertTrue(Run.until(() -> field.getAdapter().getCount() == 1));
		assertEquals("600036  招商银行  ZSYH", ((TextView) field.getAdapter().getView(0, null, null)).getText().toString());
		// A search action with exactly one match opens that stock.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertStockOpened("600036", "招商银行");
		field.setText("xyz");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("抱歉，找不到该股票：xyz", ShadowToast.getTextOfLatestToast());
		// With no match, only a toast with the query appears and no activity starts.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Keys and expected texts are paired by index: clear gives "", "600" appends three digits,
		// "3" gives "6003", delete drops the last digit back to "600", then "0", "3" and "6" build
		// "600036".
		String[] keys = { "清空", "600", "3", "删除", "0", "3", "6" };
		String[] texts = { "", "600", "6003", "600", "6000", "60003", "600036" };
		for (int i = 0; i < keys.length; i++) {
			key(keypad, keys[i]);
			assertEquals(keys[i], texts[i], field.getText().toString());
		}
		// The keypad's search key acts like the search action on the field.
		key(keypad, "搜索");
		assertStockOpened("600036", "招商银行");
	}

	// ---- rules, branches and error paths ----

	@Test
	public void splashRoutesByFlagAndAccountAndRefreshesOnlyAnOldList() throws Exception {
		importStocks();
		UserfulUtil.SharedPerferencesCreat(app, "yunvs", "is_firsttime", "1");
		// The import gives 12 rows, so deleting one leaves 11; this shows whether a later splash
		// reloads the table.
		sql("delete from all_stock where stock_id = '600036'");
		Robolectric.buildActivity(Welcome.class).setup();
		// With the first-run flag set and no account, the splash goes to the welcome choices.
		assertEquals(WelcomeActivity.class.getName(), started().getComponent().getClassName());
		Run.settle(300);
		assertEquals(11, rows().size()); // current version: the table stays as it is
		Run.signUp("13944445555");
		// An older stored version forces a reload, which restores the 12th row and stores the
		// backend's version.
		UserfulUtil.SharedPerferencesCreat(app, "yunvs", "stock_update_time", "20200101");
		Robolectric.buildActivity(Welcome.class).setup();
		assertEquals(TabMainActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(Run.until(() -> rows().size() == 12 && pref("yunvs", "stock_update_time").equals("20240301")));
		back(Robolectric.buildActivity(WelcomeActivity.class).setup().get()); // leaving the choices: later splashes skip the refresh
		sql("delete from all_stock where stock_id = '600036'");
		UserfulUtil.SharedPerferencesCreat(app, "yunvs", "stock_update_time", "20200101");
		Robolectric.buildActivity(Welcome.class).setup();
		started();
		Run.settle(300);
		// Although the stored version is old, the table stays at 11 rows after the welcome screen
		// was left with back.
		assertEquals(11, rows().size());
		List<String> stocks = rows();
		// The expected list is the current rows with 600000 swapped for 600001 in the same
		// position, so UpdateTb takes the new id first and the old id second.
		stocks.set(stocks.indexOf("600000"), "600001");
		DataBaseManager.UpdateTb("600001", "600000", DataBaseManager.CreateDatabase(app, "yunvs_stock", null));
		assertEquals(stocks, rows()); // only the row of the old id takes the new one
	}

	@Test
	public void logInTellsEmptyFieldsAndWrongPasswordApart() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty account is reported before the password is checked.
		login.findViewById(R.id.but_login).performClick();
		assertEquals("请输入手机号码或邮箱", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_account, "13800138000");
		login.findViewById(R.id.but_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_password, "654321");
		login.findViewById(R.id.but_login).performClick();
		assertTrue(Run.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		// A failed log-in stores no user id.
		assertEquals("null", pref("yunvs_account", "user_id"));
	}

	@Test
	public void registerRefusesBadNumbersRegisteredNumbersAndWrongCodes() throws Exception {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.but_register).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Ten digits fail the format check before any request; 13800138000 is already registered
		// in the stub.
		type(register, R.id.edit_phone, "1380013800");
		register.findViewById(R.id.but_register).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.edit_phone, "13800138000");
		register.findViewById(R.id.but_register).performClick();
		assertTrue(Run.until(() -> "该手机已经注册".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(register.isFinishing());
		Run.call("user", "get_chkcode", "user_phone=13955556666");
		// The confirmation screen is built directly, with the phone number passed as the "phone"
		// extra.
		Intent intent = new Intent(app, LoginWithMobileNum.class).putExtra("phone", "13955556666");
		Activity confirm = Robolectric.buildActivity(LoginWithMobileNum.class, intent).setup().get();
		// Appending a digit makes the code wrong while keeping it numeric.
		type(confirm, R.id.edit_chkcode, Backend.sentCode("13955556666") + "1");
		confirm.findViewById(R.id.but_sure).performClick();
		assertTrue(Run.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A single space counts as no code.
		type(confirm, R.id.edit_chkcode, " ");
		confirm.findViewById(R.id.but_sure).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertFalse(confirm.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void lostPasswordRefusesMalformedInputAndUnregisteredAccounts() {
		Activity lost = Robolectric.buildActivity(GetPassWordActivity.class).setup().get();
		// A short number and an address without a dotted domain are refused locally; the
		// well-formed inputs below reach the backend and are refused as unregistered.
		type(lost, R.id.edit_phone, "1234");
		lost.findViewById(R.id.but_sentpwtophone).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(lost, R.id.edit_mail, "demo@example");
		lost.findViewById(R.id.but_sentpwtomail).performClick();
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		type(lost, R.id.edit_mail, "nobody@example.com");
		lost.findViewById(R.id.but_sentpwtomail).performClick();
		assertTrue(Run.until(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast())));
		type(lost, R.id.edit_phone, "13900000000");
		lost.findViewById(R.id.but_sentpwtophone).performClick();
		assertTrue(Run.until(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(lost.isFinishing());
	}

	@Test
	public void vipUserGetsPushOnAndASlowSecondBackOnlyHintsAgain() throws Exception {
		// setVip takes the value signUp returns, so this account is a VIP.
		Backend.setVip(Run.signUp("13966667777"));
		TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		assertTrue(Run.until(() -> pref("yunvs_account", "is_vip").equals("1")));
		// A VIP gets "1" for push_news and is_shake, with a toast announcing the push.
		assertEquals("1", pref("yunvs", "push_news"));
		assertEquals("1", pref("yunvs", "is_shake"));
		assertTrue(ShadowToast.showedToast("开启内参消息推送"));
		back(tabs);
		// After 2100 ms the second back shows the hint again instead of exiting.
		Thread.sleep(2100); // the app measures the two backs with the wall clock
		back(tabs);
		assertFalse(tabs.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchBranchesOnTheNumberOfMatches() throws Exception {
		importStocks();
		TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		AutoCompleteTextView field = openSearch(tabs);
		field.setText("8"); // one match, though one character is below the suggestion threshold
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertStockOpened("601318", "中国平安");
		// Several codes start with "600", so the user is asked to pick one.
		field.setText("600");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请选择一支股票", ShadowToast.getTextOfLatestToast());
		KeyboardView keypad = (KeyboardView) tabs.findViewById(R.id.keyboard_view);
		// Searching an empty field asks for a name or code.
		key(keypad, "清空");
		key(keypad, "搜索");
		assertEquals("请输入股票名称或代码", ShadowToast.getTextOfLatestToast());
		key(keypad, "000");
		key(keypad, "搜索");
		assertEquals("请选择一支股票", ShadowToast.getTextOfLatestToast());
		// "000" matches several codes; one more "9" gives "0009", which matches none.
		key(keypad, "9");
		key(keypad, "搜索");
		assertEquals("抱歉，找不到该股票：0009", ShadowToast.getTextOfLatestToast());
		// The done key hides the keypad.
		key(keypad, "完成");
		assertEquals(View.GONE, keypad.getVisibility());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- helpers ----

	private String pref(String file, String key) {
		return UserfulUtil.ReadSharedPerference(app, file, key);
	}

	/** The first launch's import, as job 1 does it. */
	private void importStocks() {
		Robolectric.buildActivity(Welcome.class).setup();
		// Waits for the version the stub backend reports, then takes the splash's route intent so
		// that later started() calls see only intents from the test's own actions.
		assertTrue(Run.until(() -> pref("yunvs", "stock_update_time").equals("20240301")));
		started();
	}

	/** The next activity that the app starts, waited for (the splash routes from its own thread). */
	private Intent started() {
		// peek leaves the intent queued; get then removes it, so each intent is returned once.
		assertTrue(Run.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private List<String> rows() {
		List<String> out = new ArrayList<>();
		// Reads the table through its own read-only connection, apart from DataBaseManager's
		// helper; both connection and cursor close on return.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("yunvs_stock").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("select stock_id from all_stock", null)) {
			while (c.moveToNext())
				out.add(c.getString(0));
		}
		return out;
	}

	private void sql(String statement) {
		// Flag 0 opens the database read-write.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("yunvs_stock").getPath(), null, 0)) {
			db.execSQL(statement);
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void back(Activity activity) {
		// Both down and up are sent, as a real back press would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static Fragment shown(TabMainActivity tabs) {
		// Returns the one visible fragment, or null if none; a second visible fragment fails the
		// test.
		Fragment shown = null;
		for (Fragment f : tabs.getSupportFragmentManager().getFragments())
			if (f != null && f.isVisible()) {
				assertNull("one fragment shown", shown);
				shown = f;
			}
		return shown;
	}

	/** Taps the action bar's search item (it expands and shows the keypad) and returns the search field. */
	private static AutoCompleteTextView openSearch(Activity activity) {
		// Waits before and after the tap so the menu and then the expanded field are ready; the
		// search item is found by its "Search" content description.
		Run.settle(100);
		for (View v : activity.getWindow().getDecorView().getTouchables())
			if ("Search".equals(String.valueOf(v.getContentDescription())))
				v.performClick();
		Run.settle(100);
		return (AutoCompleteTextView) activity.findViewById(R.id.abs__search_src_text);
	}

	/** A touch on the keypad key with that label. */
	private static void key(KeyboardView keypad, String label) {
		for (Keyboard.Key k : keypad.getKeyboard().getKeys())
			if (label.equals(String.valueOf(k.label))) {
				// Key coordinates are relative to the keyboard's content, so padding is added to
				// reach the key's centre.
				float x = keypad.getPaddingLeft() + k.x + k.width / 2f, y = keypad.getPaddingTop() + k.y + k.height / 2f;
				long t = SystemClock.uptimeMillis();
				keypad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				// An up 50 ms after a down at the same point makes a tap.
				keypad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				Run.settle(20);
				return;
			}
		// A label not on the keypad fails the test.
		throw new AssertionError("no key " + label);
	}

	@SuppressWarnings("unchecked")
	private void assertStockOpened(String code, String name) {
		Intent intent = started();
		assertEquals(StockInfo.class.getName(), intent.getComponent().getClassName());
		// The stock arrives as a list of row maps under "listdate"; stock_num is the index of the
		// opened row, and -1 would mean the extra is missing.
		HashMap<String, String> row = ((ArrayList<HashMap<String, String>>) intent.getSerializableExtra("listdate")).get(0);
		assertEquals(code, row.get("stk_code"));
		assertEquals(name, row.get("stk_name"));
		assertEquals(0, intent.getIntExtra("stock_num", -1));
	}
}
