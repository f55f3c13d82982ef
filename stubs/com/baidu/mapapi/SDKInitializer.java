/*
 * Plain stand-in for the Baidu map SDK's initializer (com.baidu.mapapi), written from this app's
 * callers (JApplication.onCreate): the app shows no Baidu map and takes its location from
 * Android's LocationManager, so initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
