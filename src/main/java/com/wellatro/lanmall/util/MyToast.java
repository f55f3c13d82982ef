/*
 * Shows msg as a short toast; call it from a Looper thread.
 */
package com.wellatro.lanmall.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
