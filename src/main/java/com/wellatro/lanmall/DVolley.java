/*
 * Sends form-encoded POST requests through a single Volley request queue kept in a static field
 * and created on first use. post sends the caller's map to the application's interface URL and
 * logs every key and value before queuing. postTest posts with no parameters to a fixed test page.
 * Results reach the given listeners through Volley's normal delivery.
 */
package com.wellatro.lanmall;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.util.LogUtils;

import java.util.Iterator;
import java.util.Map;

public class DVolley {
	private Context context;
	private static DVolley dVolley;
	private static RequestQueue mQueue;

	public DVolley(Context context) {
		this.context = context;
	}

	/**
	 * Returns the one shared instance and keeps the context from the first call; contexts passed
	 * later are ignored.
	 */
	public static DVolley getInstance(Context context) {
		if (dVolley == null) {
			dVolley = new DVolley(context);
		}
		return dVolley;
	}

	/** The app's one request queue, made on first use. */
	private static RequestQueue queue(Activity act) {
		// Built from the application context, so the static queue does not hold on to the first
		// caller's Activity.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(act.getApplicationContext());
		}
		return mQueue;
	}

	public static void post(Activity act, final Map<String, String> map,
			Listener<String> listener, ErrorListener errorListener) {
		StringRequest arrayRequest = new StringRequest(Method.POST,
				JApplication.INTERFACE_URL, listener, errorListener) {
			// Volley reads these parameters when it builds the request body, so it sends the
			// caller's map as it stands at that moment.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return map;
			}
		};
		Iterator iter = map.entrySet().iterator();
		StringBuilder builder = new StringBuilder("请求参数---");
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			builder.append(key + "=" + val + "*****");
		}
		LogUtils.d(builder.toString());
		queue(act).add(arrayRequest);
	}

	public static void postTest(Activity act, Listener<String> listener,
			ErrorListener errorListener) {
		StringRequest arrayRequest = new StringRequest(Method.POST,
				"http://demo.example/test/lanmall.html", listener,
				errorListener);
		queue(act).add(arrayRequest);
	}
}
