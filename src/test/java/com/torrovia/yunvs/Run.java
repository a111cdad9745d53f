package com.torrovia.yunvs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrovia.yunvs.stub.Backend;
import com.torrovia.yunvs.util.UserfulUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test and start helper: a fresh backend behind the app's base-URL setting, and a main looper pumped as a device would. */
public class Run {
	/** Starts a fresh stubs/server backend and points the app at it. */
	public static void backend() {
		// A new backend each time, so no test sees another's data.
		System.setProperty("yunvs.base_url", Backend.start());
	}

	/** Registers a phone on the backend and stores its user_id and token as the app's log in does; returns the user_id. */
	public static String signUp(String phone) throws IOException {
		call("user", "get_chkcode", "user_phone=" + phone);
		String code = Backend.sentCode(phone); // the code as the user reads it in the SMS
		// The password registered is the sent code itself.
		JSONObject user = call("user", "register", "user_phone=" + phone + "&user_password=" + code);
		UserfulUtil.SharedPerferencesCreat(RuntimeEnvironment.getApplication(), "yunvs_account", "user_id", user.getString("user_id"));
		UserfulUtil.SharedPerferencesCreat(RuntimeEnvironment.getApplication(), "yunvs_account", "token", user.getString("token"));
		return user.getString("user_id");
	}

	/** One POST to the backend, outside the app. */
	public static JSONObject call(String c, String a, String body) throws IOException {
		// The base URL must end with "/", as the path is appended directly.
		URL url = new URL(System.getProperty("yunvs.base_url") + "index.php?m=mobile&c=" + c + "&a=" + a);
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		// Writing a body makes this a POST.
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// An HTTP error status makes this throw, so a failed call surfaces as an IOException.
		try (InputStream in = http.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Runs the main looper (answers, posted and timed work) until the condition holds; false after 10 s. */
	public static boolean until(BooleanSupplier done) {
		// Real time, not looper time: the backend answers on other threads, and the sleep gives
		// them time to arrive.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs only the tasks due now; the looper clock is not advanced.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt counts as a timeout.
				return false;
			}
		}
		return false;
	}

	/** Runs the main looper for the given real time, so that requests under way get answered. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		until(() -> System.currentTimeMillis() >= end);
	}

	/** A finger drags the view down from its top and lets go; the list's one-second refresh delay passes. */
	public static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// Coordinates are in the view's own space; the finger moves 390 px down in all.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 150, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
		// 1100 ms of looper time cover the list's 1 s refresh delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/** The next activity that the app started, created and resumed as the system would, or null. */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			return null;
		try {
			// The started component must be an Activity, or asSubclass throws.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// Built with the started intent, so the activity reads its extras.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts that the user sees on the activity's window. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// isShown is false if any ancestor is hidden, so a whole hidden subtree is skipped.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
