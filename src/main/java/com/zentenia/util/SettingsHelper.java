/*
 * Reads and writes one string per key in the app's default shared preferences; setString commits
 * synchronously, so a getString right after it sees the new value.
 */
package com.zentenia.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Strings kept in the app's default preferences.
 */
public class SettingsHelper {

	public static String getString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void setString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
