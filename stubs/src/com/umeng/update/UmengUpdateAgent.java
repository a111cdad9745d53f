package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's app-update service (not served by any registry): it never finds an update.
 */
public class UmengUpdateAgent {
	/**
	 * Flag is ignored here.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}
