package com.teldatix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in the app's SharedPreferences, so they outlive the activity that saved them.
 */
public class Configuration {
	private static final String PREFS_NAME = "config";
	private SharedPreferences mPreferences;

	public Configuration(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}
}
