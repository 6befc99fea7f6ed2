/*
 * Reads and writes one boolean per key in the app's default shared preferences; setBoolean commits
 * synchronously, so a read right after it returns the new value, and a missing key returns
 * defaultValue.
 */
package puzzles.bestphotoapps.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags kept in the app's default preferences, so they outlive the activity that sets them.
 */
public class Settings {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
}
