/*
 * Wraps one app-private SharedPreferences file in static getters and setters so any class can read
 * and write settings by key without holding a Context. init must run before any other method,
 * because every get and put goes through the static field it assigns and would otherwise
 * dereference null. Each write builds its own editor and commits it synchronously on the calling
 * thread, so a put returns only after the write has completed.
 */
package com.draravel.connecteddiagnostics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public class PreferenceStore {
	/**
	 * Null until init is called; shared by every caller in the process.
	 */
	private static SharedPreferences preferences;

	public static int getInt(String key) {
		// A missing key reads as 0, so a stored 0 and an absent key look the same to callers.
		return preferences.getInt(key, 0);
	}

	public static void init(Context context) {
		preferences = context.getSharedPreferences("MCDSharedPreference", Context.MODE_PRIVATE);
	}

	public static void putInt(String key, int value) {
		// A null or empty key is silently ignored rather than written; the other setters do the
		// same.
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public static void putLong(String key, long value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	public static void putString(String key, String value) {
		// A null value is dropped as well, so putString cannot be used to clear a stored string.
		if (!TextUtils.isEmpty(key) && value != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	public static void putStringSet(String key, Set<String> value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putStringSet(key, value);
			editor.commit();
		}
	}
	public static void putBoolean(String key, boolean value) {
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public static long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public static String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public static boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public static boolean getBooleanOrDefault(String key, boolean defaultValue){
		return preferences.getBoolean(key, defaultValue);
	}

	public static String getStringOrEmpty(String key) {
		return preferences.getString(key, "");
	}

	public static Set<String> getStringSet(String key) {
		// Returns null, not an empty set, when the key has never been written.
		return preferences.getStringSet(key, null);
	}
}
