/*
 * Robolectric tests drive the pull-to-refresh widgets with synthetic vertical drags built by pull,
 * counting listener calls in the shared prepared and refreshed fields. The header test checks that
 * neither a short drag, nor a pull while a refresh is pending, nor a pull with the inner
 * ScrollView off the top fires a refresh, and that onHeaderRefreshComplete allows the next one.
 * The list test checks refresh counts and how click positions account for the header row.
 */
package com.torrovia.yunvs.diywidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pull-to-refresh views that the news, chat and detail screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PullViewsTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own activity and
	 * counters starting at zero.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private int prepared, refreshed;

	/**
	 * Sends a down at (50, 10), ten moves each adding a tenth of the distance, then an up at the
	 * end; distance 400 moves in 40 px steps to y = 410.
	 */
	private void pull(View view, float distance) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, 10 + distance * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
	}

	@Test
	public void headerPullRefreshesOnceUntilCompleted() {
		PullToRefreshView view = new PullToRefreshView(activity);
		ScrollView scroll = new ScrollView(activity);
		TextView tall = new TextView(activity);
		// The 5000 px child makes the ScrollView scrollable, so the later scrollTo(0, 500) really
		// leaves the top.
		tall.setHeight(5000);
		scroll.addView(tall);
		view.addView(scroll);
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		view.setOnHeaderPrepareToRefresh(v -> prepared++);
		view.setOnHeaderRefreshListener(v -> refreshed++);

		pull(view, 20);
		assertEquals("a short drag does nothing", 0, refreshed);
		pull(view, 400);
		assertEquals(1, prepared);
		assertEquals(1, refreshed);
		pull(view, 400);
		assertEquals("no second refresh while one runs", 1, refreshed);
		view.onHeaderRefreshComplete();
		// The repeated call must not stop the next pull from refreshing, as the count of 2 below
		// requires.
		view.onHeaderRefreshComplete();
		pull(view, 400);
		assertEquals(2, refreshed);
		view.onHeaderRefreshComplete();
		scroll.scrollTo(0, 500);
		pull(view, 400);
		assertEquals("no refresh unless scrolled to the top", 2, refreshed);
	}

	@Test
	public void listPullRefreshesAndPositionsCountTheHeader() {
		RefreshableListView list = new RefreshableListView(activity);
		PullToRefreshListView chats = new PullToRefreshListView(activity);
		int[] clicked = new int[2];
		for (RefreshableListView l : new RefreshableListView[] {list, chats}) {
			l.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
			l.setOnRefreshListener(() -> refreshed++);
		}
		list.setOnItemClickListener((parent, v, position, id) -> clicked[0] = position);
		chats.setOnItemClickListener((parent, v, position, id) -> clicked[1] = position);
		// Only list is attached and laid out, so only it gets pulled; chats is checked only
		// through direct item clicks.
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		pull(list, 600);
		assertEquals(1, refreshed);
		list.onRefreshComplete();
		list.onRefreshComplete();
		pull(list, 600);
		assertEquals(2, refreshed);

		// Both lists get position 1: RefreshableListView passes it unchanged,
		// PullToRefreshListView passes 0, and getItemAtPosition(2) returning "b" shows the header
		// holds position 0.
		list.performItemClick(null, 1, 0);
		chats.performItemClick(null, 1, 0);
		assertEquals("RefreshableListView: the header is position 0, callers subtract 1", 1, clicked[0]);
		assertEquals("PullToRefreshListView: data positions", 0, clicked[1]);
		assertEquals("b", list.getItemAtPosition(2));
	}
}
