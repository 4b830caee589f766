/*
 * Stores and reads int values in the private "savedContants" preferences file, opened lazily by
 * whichever method runs first and cached in a static field.
 */
package com.dorrobex.A6988478760380.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrobex.A6988478760380.system.ZKBCApplication;

public class SharedPreferenceUtil {
	private static SharedPreferences sharedPreferences;

	public static void putInt(String key, int value) {
		if (sharedPreferences == null) {
			sharedPreferences = ZKBCApplication.getInstance()
					.getSharedPreferences("savedContants", Context.MODE_PRIVATE);
		}
		sharedPreferences.edit().putInt(key, value).commit();
	}

	public static int getInt(String key) {
		if (sharedPreferences == null) {
			sharedPreferences = ZKBCApplication.getInstance()
					.getSharedPreferences("savedContants", Context.MODE_PRIVATE);
		}
		// A key never written reads as 0, the same as a stored 0.
		return sharedPreferences.getInt(key, 0);
	}
}
