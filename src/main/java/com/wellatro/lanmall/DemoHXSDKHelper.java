package com.wellatro.lanmall;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Chat SDK helper: keeps the chat user id, in memory and in the SharedPreferences file "hx".
 */
public class DemoHXSDKHelper {
	private SharedPreferences preferences;
	private String hxId;

	public boolean onInit(Context context) {
		preferences = context.getSharedPreferences("hx", Context.MODE_PRIVATE);
		return true;
	}

	public String getHXId() {
		if (hxId == null && preferences != null) hxId = preferences.getString("username", null);
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		if (preferences != null) preferences.edit().putString("username", hxId).apply();
	}
}
