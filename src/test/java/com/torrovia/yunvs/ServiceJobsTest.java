/*
 * Drives the app's push-setting screens, stock-table update screen, code redemption,
 * private-message screens and push receiver under Robolectric, each test against a freshly started
 * stub backend. Tests build real activities, act on their views, and then compare what the screen,
 * toasts and popups show with what the backend reports when queried directly through Run.call.
 * State shared across calls: the uid field, which setting() needs; the SharedPreferences files
 * "yunvs" and "yunvs_account"; and the static JPushInterface and pushReceiver.list, which tests
 * reset where it matters. Broadcasts reach receivers through the device wrapper, and chat tests
 * end their polling threads with stopPolling before returning.
 */
package com.torrovia.yunvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torrovia.yunvs.server.InitService;
import com.torrovia.yunvs.server.pushReceiver;
import com.torrovia.yunvs.stub.Backend;
import com.torrovia.yunvs.util.AlaisAndTags;
import com.torrovia.yunvs.util.DataBaseManager;
import com.torrovia.yunvs.util.UserfulUtil;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 18-22: push settings, stock list update, code redemption, private messages, push. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	/**
	 * The Robolectric application, used as the context for preferences, shadows and the device
	 * wrapper.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by tests that sign up; setting() builds its request from it, so call setting only
	 * after it is assigned.
	 */
	private String uid;

	@Before
	public void setUp() {
		// A new backend per test, so phones, redeem codes and push settings from one test never
		// reach the next.
		Run.backend();
	}

	// ---------- job 18: push settings ----------

	@Test
	public void pushSettingsLoadAndAreStored() throws IOException {
		uid = Run.signUp("13900000018");
		// Without VIP the insider box refuses changes, as the next test shows; here it may be
		// toggled freely.
		Backend.setVip(uid);
		Activity stock = open(ActivityPushSettingStock.class);
		assertTrue(Run.until(() -> checked(stock, R.id.check_S) && checked(stock, R.id.check_B)));
		stock.findViewById(R.id.check_S).performClick();
		stock.findViewById(R.id.but_push_time).performClick();
		// The wait needs both server values and exactly one toast so far, so it ends only once the
		// push-time change has been answered.
		assertTrue(Run.until(() -> setting("isd_s").equals("0") && setting("isd_setting").equals("2") && ShadowToast.shownToastCount() == 1));
		// A fresh activity proves the values come back from the server, not from the old screen's
		// view state.
		Activity stock2 = open(ActivityPushSettingStock.class);
		assertTrue(Run.until(() -> text(stock2, R.id.but_push_time).equals("全天")));
		assertFalse(checked(stock2, R.id.check_S));
		assertTrue(checked(stock2, R.id.check_B));

		Activity mine = open(ActivityPushSettingMyStock.class);
		assertTrue(Run.until(() -> checked(mine, R.id.check_news)));
		// Cleared so the wait below matches the toast from this click rather than an earlier one.
		ShadowToast.reset();
		mine.findViewById(R.id.check_news).performClick();
		assertTrue(Run.until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));
		mine.findViewById(R.id.but_push_time).performClick();
		// Two toasts since the reset: the news box's "设置成功" and the push-time change's.
		assertTrue(Run.until(() -> setting("stk_news").equals("0") && setting("stk_setting").equals("2") && ShadowToast.shownToastCount() == 2));
		Activity mine2 = open(ActivityPushSettingMyStock.class);
		assertTrue(Run.until(() -> text(mine2, R.id.but_push_time).equals("全天")));
		assertFalse(checked(mine2, R.id.check_news));
		assertTrue(checked(mine2, R.id.check_lhb));

		Activity talk = open(ActivityPushSettingTalk.class);
		assertTrue(Run.until(() -> checked(talk, R.id.check_talk)));
		talk.findViewById(R.id.check_talk).performClick();
		assertTrue(Run.until(() -> setting("chat").equals("0")));
		Activity talk2 = open(ActivityPushSettingTalk.class);
		Run.settle(500); // an unchecked box is also the state before the answer
		assertFalse(checked(talk2, R.id.check_talk));
	}

	@Test
	public void insiderPushNeedsVipAndSettingsNeedAValidToken() throws IOException {
		uid = Run.signUp("13900000118");
		Activity stock = open(ActivityPushSettingStock.class);
		assertTrue(Run.until(() -> checked(stock, R.id.check_B)));
		// Cleared so the refusal toast waited for below can only come from the click on check_B.
		ShadowToast.reset();
		stock.findViewById(R.id.check_B).performClick();
		assertTrue(Run.until(() -> "没购买即时情报无权限修改".equals(ShadowToast.getTextOfLatestToast())));
		// The refused click left the server value at "1".
		assertEquals("1", setting("isd_b"));

		// An invalid stored token, so the talk screen's load fails; the box then stays in its
		// unchecked starting state.
		UserfulUtil.SharedPerferencesCreat(app, "yunvs_account", "token", "expired");
		Activity talk = open(ActivityPushSettingTalk.class);
		assertTrue(Run.until(() -> "请求超时，请重新登陆".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(checked(talk, R.id.check_talk));
	}

	// ---------- job 19: stock list update ----------

	@Test
	public void stockListUpdateReplacesTable() {
		SQLiteDatabase db = DataBaseManager.CreateDatabase(app, "yunvs_stock", null);
		// An empty table plus one code the server lacks: its absence afterwards shows the update
		// replaced the table instead of appending to it.
		DataBaseManager.DeleteTb(db, "all_stock");
		DataBaseManager.InsertTb_stock(db, "999999", "旧股", "JG");
		Activity a = open(ActivityCheckUpdate.class);
		Button begin = (Button) a.findViewById(R.id.btn_begin);
		assertTrue(Run.until(begin::isShown));
		assertEquals("服务器最新版本时间是：20240301", text(a, R.id.tv_new));
		assertEquals("本地最新版本时间为空", text(a, R.id.tv_old));
		begin.performClick();
		assertTrue(Run.until(() -> begin.getText().toString().equals("完成")));
		assertEquals("100%", text(a, R.id.tv_num));
		assertEquals("恭喜你更新成功", text(a, R.id.tv_update));
		db = DataBaseManager.CreateDatabase(app, "yunvs_stock", null);
		// 12 is the stub backend's full stock list.
		assertEquals(12, DataBaseManager.Count(db));
		assertEquals(0, DataBaseManager.select_stock(db, "999999").getCount());
		// The same button, now labelled "完成", finishes the screen.
		begin.performClick();
		assertTrue(a.isFinishing());

		// The stored version time now equals the server's, so no update is offered.
		Activity again = open(ActivityCheckUpdate.class);
		assertTrue(Run.until(() -> text(again, R.id.tv_show).equals("您的版本号已经是最新无需更新")));
		assertEquals("本地最新版本时间是：20240301", text(again, R.id.tv_old));
		assertFalse(again.findViewById(R.id.btn_begin).isShown());
	}

	@Test
	public void currentVersionWithAShortTableIsOfferedTheUpdate() {
		SQLiteDatabase db = DataBaseManager.CreateDatabase(app, "yunvs_stock", null);
		DataBaseManager.DeleteTb(db, "all_stock");
		// One row only, while the stored version time already matches the server.
		DataBaseManager.InsertTb_stock(db, "600036", "招商银行", "ZSYH");
		UserfulUtil.SharedPerferencesCreat(app, "yunvs", "updatetimes", "20240301");
		// the insert index as an earlier run that stopped at row 5 left it
		UserfulUtil.SharedPerferencesCreat(app, "yunvs", "stock_insert_num", "5");
		// Even with both insert indexes at 5, the table ends with all 12 rows.
		UserfulUtil.SharedPerferencesCreat(app, "yunvs", "stock_insert_nums", "5");
		ActivityController<ActivityCheckUpdate> c = Robolectric.buildActivity(ActivityCheckUpdate.class).setup();
		Button begin = (Button) c.get().findViewById(R.id.btn_begin);
		assertTrue(Run.until(begin::isShown));
		assertEquals("本地最新版本时间是：20240301", text(c.get(), R.id.tv_old));
		begin.performClick();
		assertTrue(Run.until(() -> begin.getText().toString().equals("完成")));
		assertEquals(12, DataBaseManager.Count(DataBaseManager.CreateDatabase(app, "yunvs_stock", null)));
		// Takes the activity through its remaining lifecycle before the test ends.
		c.pause().stop().destroy();
	}

	// ---------- job 20: redeem a code ----------

	@Test
	public void redeemCode() throws IOException {
		Run.signUp("13900000020");
		Activity a = open(ActivityWelcomeInput.class);
		a.findViewById(R.id.but_ok).performClick();
		assertEquals("请求内容不能为空", ShadowToast.getTextOfLatestToast());
		// An empty code is refused before any request: no progress popup was opened.
		assertNull(popup());

		View failed = redeem(a, "NOSUCH1");
		assertEquals("该云码不存在，请检查输入是否有误，重新输入。", text(failed, R.id.tv_faile));
		failed.findViewById(R.id.but_y).performClick();
		// The failure popup's button dismisses it.
		assertFalse(popup().isShowing());

		Backend.addRedeemCode("YM2024", "赠送VIP 30天");
		View ok = redeem(a, "YM2024");
		assertEquals("赠送VIP 30天", text(ok, R.id.tv_feedback));
		ok.findViewById(R.id.but_ok).performClick();
		assertTrue(a.isFinishing());
		assertEquals(TabMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The backend accepts a code only once, so a second redemption on a fresh screen fails.
		assertEquals("该云码已经被试用过。", text(redeem(open(ActivityWelcomeInput.class), "YM2024"), R.id.tv_faile));
	}

	/** Types the code, taps OK and returns the popup that the answer opens (after the progress popup). */
	private View redeem(Activity a, String code) {
		((EditText) a.findViewById(R.id.edit_key)).setText(code);
		a.findViewById(R.id.but_ok).performClick();
		// Captured first, because the answer replaces it as the latest popup; the wait ends only
		// when a different popup is latest and this one is hidden.
		PopupWindow progress = popup();
		assertTrue(Run.until(() -> popup() != progress && !progress.isShowing()));
		return popup().getContentView();
	}

	// ---------- job 21: private messages ----------

	@Test
	public void privateMessages() throws Exception {
		uid = Run.signUp("13900000021");
		String send = "user_id=" + uid + "&token=" + pref("yunvs_account", "token") + "&send_relation_id=";
		// The first relation from the chat list request is the advisor, whom all the messages
		// below are sent to.
		String rel = Run.call("chat", "main", send).getJSONArray("relation").getJSONObject(0).getString("relation_id");
		for (int i = 1; i <= 11; i++)
			Run.call("chat", "sendmsg", send + rel + "&content=第" + i + "条");
		ActivityController<ActiviyChatList> lc = Robolectric.buildActivity(ActiviyChatList.class).setup();
		ActiviyChatList list = lc.get();
		ListView friends = (ListView) list.findViewById(android.R.id.list);
		// The pollers and the load run on the real clock, so the wait loops until the row text
		// arrives.
		assertTrue(Run.until(() -> Run.texts(list).containsAll(List.of("投资顾问小云", "第11条", "1"))));
		assertEquals(List.of("投资顾问小云", "第11条"), List.of(text(friends.getChildAt(1), R.id.tv_name), text(friends.getChildAt(1), R.id.tv_message)));
		Run.call("chat", "sendmsg", send + rel + "&content=拉取");
		// This pull does not idle the looper, so the refreshing label can be seen before the
		// answer lands.
		pull(friends);
		assertTrue(Run.texts(list).contains("正在刷新…"));
		assertTrue(Run.until(() -> Run.texts(list).contains("拉取") && !Run.texts(list).contains("正在刷新…")));
		// Sent without a pull, so only the screen's own polling can bring it in.
		Run.call("chat", "sendmsg", send + rel + "&content=轮询");
		assertTrue(Run.until(() -> Run.texts(list).contains("轮询")));
		// The thread is kept so the test can check after pause and resume that it ended and was
		// replaced.
		Thread poller = list.repaly;
		lc.pause().resume(); // back within 6 s: the old poller ends, one new one runs
		poller.join(1000);
		assertFalse(poller.isAlive());
		assertTrue(list.repaly.isAlive());

		friends.performItemClick(friends.getChildAt(1), 1, 1);
		lc.pause();
		ActivityController<ActivityChatDetailed> dc = Robolectric.buildActivity(ActivityChatDetailed.class,
				delivered(shadowOf(list).getNextStartedActivity())).setup();
		ActivityChatDetailed chat = dc.get();
		assertEquals("投资顾问小云", chat.getSupportActionBar().getTitle());
		// Fourteen messages exist by now (the advisor's greeting, 11 numbered ones, "拉取" and
		// "轮询"); the newest ten start at "第4条".
		assertTrue(Run.until(() -> chat.listdates.size() == 10));
		assertEquals("第4条", chat.listdates.get(0).get("content"));
		EditText input = (EditText) chat.findViewById(R.id.ed_comments);
		input.setText("你好");
		chat.findViewById(R.id.btn_comments).performClick();
		// A send clears the input, then appends the user's own message as the 11th entry.
		assertTrue(Run.until(() -> input.getText().length() == 0));
		assertTrue(Run.until(() -> chat.listdates.size() == 11));
		assertEquals("你好", chat.listdates.get(10).get("content"));

		ListView msgs = (ListView) chat.findViewById(android.R.id.list);
		msgs.setSelection(0);
		pull(msgs); // scrolls up to the header
		shadowOf(Looper.getMainLooper()).idle();
		// The second pull, now at the header, loads the older messages.
		pull(msgs);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 15 = 11 shown + the four older ones, prepended as greeting, "第1条", "第2条", "第3条" at
		// indexes 0 to 3, so "第4条" moves to index 4.
		assertTrue(Run.until(() -> chat.listdates.size() == 15));
		assertEquals("第3条", chat.listdates.get(3).get("content"));
		assertTrue(chat.listdates.get(0).get("content").startsWith("您好，我是您的投资顾问"));
		assertEquals("第4条", chat.listdates.get(4).get("content"));
		// a poll that leaves together with a pull: its newer message goes to the bottom
		Run.call("chat", "sendmsg", send + rel + "&content=新消息");
		// A queued poll tick and a pull run in the same idled second; the poll's newer message
		// must land at index 15 rather than among the older ones prepended by the pull.
		chat.handler.sendEmptyMessageDelayed(0, 1000);
		chat.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Run.until(() -> chat.listdates.size() == 16));
		assertEquals("新消息", chat.listdates.get(15).get("content"));
		// and polling goes on after the pull
		Run.call("chat", "sendmsg", send + rel + "&content=又一条");
		assertTrue(Run.until(() -> chat.listdates.size() == 17));
		assertEquals("又一条", chat.listdates.get(16).get("content"));

		dc.pause().stop().destroy();
		lc.stop().destroy();
		// The detail screen's thread is read from its private field, since the test has no other
		// handle on it.
		stopPolling(list.repaly, ReflectionHelpers.<Thread>getField(chat, "repaly"));
	}

	@Test
	public void expiredTokenOnTheFriendListStopsPush() throws Exception {
		Run.signUp("13900000121");
		UserfulUtil.SharedPerferencesCreat(app, "yunvs_account", "token", "expired");
		// A non-empty alias beforehand, so the empty one after proves the expired-token answer
		// cleared it.
		JPushInterface.alias = "uid9";
		ActivityController<ActiviyChatList> lc = Robolectric.buildActivity(ActiviyChatList.class).setup();
		assertTrue(Run.until(() -> "令牌失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", JPushInterface.alias);
		// The same answer also switches the stored news-push flag off.
		assertEquals("0", pref("yunvs", "push_news"));
		lc.pause().stop().destroy();
		stopPolling(lc.get().repaly);

		// logged in elsewhere while the list shows: the 601 answer leaves the shown row usable
		String login = "user_input=13800138000&user_password=123456";
		UserfulUtil.SharedPerferencesCreat(app, "yunvs_account", "user_id", "2");
		// Logs the seeded user 2 in and stores that token, as the app's login would.
		UserfulUtil.SharedPerferencesCreat(app, "yunvs_account", "token", Run.call("user", "login_new", login).getString("token"));
		ActivityController<ActiviyChatList> c = Robolectric.buildActivity(ActiviyChatList.class).setup();
		ListView friends = (ListView) c.get().findViewById(android.R.id.list);
		assertTrue(Run.until(() -> Run.texts(c.get()).contains("投资顾问小云")));
		// A second login outside the app makes the stored token stale, so the pull below gets the
		// token-invalid answer.
		Run.call("user", "login_new", login);
		ShadowToast.reset();
		pull(friends);
		assertTrue(Run.until(() -> "令牌失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
		friends.performItemClick(friends.getChildAt(1), 1, 1);
		// The row loaded before the failure still opens the chat with its userid.
		assertEquals("1", shadowOf(c.get()).getNextStartedActivity().getStringExtra("userid"));
		c.pause().stop().destroy();
		stopPolling(c.get().repaly);
	}

	// ---------- job 22: push ----------

	@Test
	public void push() throws Exception {
		// Before any login or boot the notification builder uses lights only.
		assertEquals(Notification.DEFAULT_LIGHTS, JPushInterface.builder.notificationDefaults);
		uid = Run.signUp("13900000022");
		open(TabMainActivity.class);
		// Opening the main tabs sets the push alias to "uid" plus the user_id.
		assertEquals("uid" + uid, JPushInterface.alias);

		// The receiver's list is static and outlives tests, so it is emptied first.
		pushReceiver.list.clear();
		broadcast(notice("1", "5", "招商银行#内参#今天 09:35#业绩超预期"));
		// With one notice pending, opening it goes straight to that item's news page with the id
		// and type from the extras.
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		Intent news = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsPaper.class.getName(), news.getComponent().getClassName());
		assertEquals("5", news.getStringExtra("id"));
		assertEquals(1, news.getIntExtra("type", 0));

		broadcast(notice("3", "1", "投资顾问小云#私信#今天 10:00#您好"));
		broadcast(notice("2", "7", "万科A#公告#今天 10:05#年度报告"));
		broadcast(notice("", "", "系统维护"));
		// With several pending, opening starts the notice list activity and empties the pending
		// list.
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		assertTrue(pushReceiver.list.isEmpty());
		Activity notify = Run.next();
		assertTrue(Run.texts(notify).containsAll(List.of("投资顾问小云", "私信", "今天 10:00", "您好", "万科A", "年度报告", "系统维护")));
		ListView items = (ListView) notify.findViewById(R.id.list_notify);
		// Row 2, a notice with no # fields, drawn into row 1's recycled view: its name shows the
		// whole alert and the other fields must end up empty.
		View reused = items.getAdapter().getView(2, items.getAdapter().getView(1, null, items), items); // a short notice in a full one's row
		assertEquals("系统维护||", text(reused, R.id.text_name) + text(reused, R.id.text_source) + "|" + text(reused, R.id.text_time) + "|" + text(reused, R.id.text_content));
		// Row 1 is the 万科A notice, so the tap opens id 7, type 2.
		items.performItemClick(items.getChildAt(1), 1, 1);
		Intent item = shadowOf(notify).getNextStartedActivity();
		assertEquals(NewsPaper.class.getName(), item.getComponent().getClassName());
		assertEquals("7", item.getStringExtra("id"));
		assertEquals(2, item.getIntExtra("type", 0));

		JPushInterface.alias = null;
		// The alias is set from posted work, so the looper must idle before the check.
		new AlaisAndTags(app, "uid" + uid, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("uid" + uid, JPushInterface.alias);

		// With is_shake at "1", a boot broadcast switches the builder to vibrate, restores the
		// alias and starts InitService.
		UserfulUtil.SharedPerferencesCreat(app, "yunvs", "is_shake", "1");
		JPushInterface.alias = null;
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(Notification.DEFAULT_VIBRATE, JPushInterface.builder.notificationDefaults);
		assertEquals("uid" + uid, JPushInterface.alias);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(InitService.class.getName(), service.getComponent().getClassName());
		UserfulUtil.SharedPerferencesCreat(app, "yunvs", "is_shake", "0");
		JPushInterface.alias = null;
		// The service on its own re-reads is_shake, now "0", and sets lights and the alias again.
		Robolectric.buildService(InitService.class, service).create().startCommand(0, 1);
		assertEquals(Notification.DEFAULT_LIGHTS, JPushInterface.builder.notificationDefaults);
		assertEquals("uid" + uid, JPushInterface.alias);
	}

	@Test
	public void oneOpenedNoticeOpensChatOrMainTabs() {
		pushReceiver.list.clear();
		broadcast(notice("3", "1", "投资顾问小云#私信#今天 10:00#您好"));
		// The count preference goes to 1 after one private-message notice.
		assertEquals("1", pref("yunvs", "count"));
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		// A single type 3 notice opens the chat list.
		assertEquals(ActiviyChatList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		broadcast(notice("", "", "云闻#系统#今天 11:00#版本更新"));
		// A notice with an empty type leaves the count at 1, and opening it leads to the main
		// tabs.
		assertEquals("1", pref("yunvs", "count"));
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		assertEquals(TabMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// An alert without extras and one whose extras lack an id both fall back to the main tabs.
		for (Intent plain : new Intent[] {new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, "云闻#系统#今天 11:30#维护通知"),
				notice("1", "", "云闻#系统#今天 11:30#维护通知").putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"1\"}")}) { // no extras, no id
			broadcast(plain);
			broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
			assertEquals(TabMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private static Intent notice(String type, String id, String alert) {
		// The extras are the JSON object {"type": type, "id": id}; empty strings give a notice
		// with empty type and id values.
		return new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, alert)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}");
	}

	/** Hands the intent to the receiver that the manifest registers for it, as the system does. */
	private void broadcast(Intent intent) {
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
		// The manifest must route the action to exactly one receiver; the test calls it directly
		// with the device context.
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(device, intent);
	}

	/**
	 * The app's context as a device gives it where Robolectric differs: a started activity gets its
	 * intent parcelled (its extras are copies), and an implicit service intent is resolved through
	 * the manifest, as below SDK 21 (the app's target is 20); no declared service, nothing starts.
	 */
	private final ContextWrapper device = new ContextWrapper(app) {
		@Override
		public void startActivity(Intent intent) {
			// Parcels the intent first, as delivered() does, so the started activity sees copies
			// of the extras.
			super.startActivity(delivered(intent));
		}

		@Override
		public ComponentName startService(Intent intent) {
			// Resolves the implicit intent through the manifest; when no service matches it
			// returns null and starts nothing.
			ResolveInfo service = getPackageManager().resolveService(intent, 0);
			return service == null ? null : super.startService(new Intent(intent).setClassName(this, service.serviceInfo.name));
		}
	};

	// ---------- helpers ----------

	/** The intent as a started activity gets it from the system: parcelled, so its extras are copies. */
	private static Intent delivered(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Rewinds to the start so createFromParcel reads what writeToParcel wrote.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** Ends the 6 s pollers of destroyed screens now rather than on their next tick, and lets that last tick finish. */
	private static void stopPolling(Thread... pollers) throws InterruptedException {
		for (Thread t : pollers) {
			// An interrupt ends a poller now instead of at its next 6 s tick; each join waits up
			// to 2 s.
			t.interrupt();
			t.join(2000);
		}
		// Lets work the last tick posted to the main looper run before the next test.
		Run.settle(300);
	}

	private String pref(String file, String key) {
		return UserfulUtil.ReadSharedPerference(app, file, key);
	}

	/** One push setting as the server holds it. */
	private String setting(String key) {
		try {
			return Run.call("push_setting", "get_setting_info", "user_id=" + uid + "&token=" + pref("yunvs_account", "token"))
					.getJSONObject("setting").getString(key);
		} catch (IOException e) {
			// Unchecked so setting() can be called inside the BooleanSupplier conditions given to
			// Run.until.
			throw new IllegalStateException(e);
		}
	}

	private static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private PopupWindow popup() {
		// Null while no popup has been shown, which redeemCode checks for an empty code.
		return shadowOf(app).getLatestPopupWindow();
	}

	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, ten moves of 40 px to y 410, then up; unlike Run.pull it does not idle the
		// looper afterwards.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, 10 + 40 * i, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, 410, 0));
	}
}
