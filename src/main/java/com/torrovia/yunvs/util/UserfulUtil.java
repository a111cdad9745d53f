package com.torrovia.yunvs.util;

import android.content.Context;

/**
 * Shared-preference reads and writes, and checks of typed phone numbers and e-mail addresses.
 */
public class UserfulUtil {

	/**
	 * Returns the stored text, or the literal "null" when nothing is stored under the key.
	 */
	public static String ReadSharedPerference(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "null");
	}

	/**
	 * Reads a stored counter; "0" when nothing is stored under the key.
	 */
	public static String ReadSharedPerferences(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "0");
	}

	/**
	 * Stores the value synchronously; a null value removes the key.
	 */
	public static void SharedPerferencesCreat(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * An 11-digit mainland mobile number, for example 13800138000.
	 */
	public static boolean isPhoneNum(String phone) {
		return phone.matches("1[3-9]\\d{9}");
	}

	public static boolean checkEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
