/*
 * Small working replacement of xUtils 2's LogUtils (com.lidroid.xutils), written from this app's
 * callers: the switches and tag prefix ActivityBase sets, and d(String), which logs through
 * android.util.Log with the tag "<prefix>:<caller's simple class name>" when allowD is on.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static String customTagPrefix = "";
	public static boolean allowI = true;
	public static boolean allowD = true;

	public static void d(String content) {
		if (!allowD) return;
		String name = new Throwable().getStackTrace()[1].getClassName();
		name = name.substring(name.lastIndexOf('.') + 1);
		String tag = customTagPrefix == null || customTagPrefix.isEmpty() ? name : customTagPrefix + ":" + name;
		Log.d(tag, String.valueOf(content));
	}
}
