package com.wellatro.lanmall.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

/**
 * Values kept in SharedPreferences, one preferences file per name. Every caller stores and reads
 * text, so values are kept as Strings.
 */
public class MyDataUtils {

	/**
	 * A missing key reads as "".
	 */
	public static Object getData(Context context, String file, String key, Class<?> type) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * Each value is stored as its text; a null value removes the key.
	 */
	public static void putData(Context context, String file, Map<String, Object> values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			editor.putString(entry.getKey(), value == null ? null : value.toString());
		}
		editor.commit();
	}

	public static void clearData(Context context, String file, List<String> keys) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}
}
