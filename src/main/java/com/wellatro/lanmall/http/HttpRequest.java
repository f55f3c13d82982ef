/*
 * Sends HttpParams objects to a URL as multipart/form-data and hands the reply to an HttpCallback
 * on the main thread; formatResult then turns a JSON reply into a given class with fastjson. Both
 * public post methods go through postMultipart, which starts a new thread for each call and posts
 * the outcome back through handler.
 */
package com.wellatro.lanmall.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.wellatro.lanmall.request.HttpParams;
import com.wellatro.lanmall.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
	private Context context;
	/**
	 * Bound to the main looper, so callbacks may touch views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public HttpRequest(Context context) {
		this.context = context;
	}

	public <T> T formatResult(String json, Class<T> cls) {
		return JSON.parseObject(json, cls);
	}

	public void doQuestByMultiPostMethod(String url, HttpParams params, boolean flag, HttpCallback callback) {
		postMultipart(url, params, callback);
	}

	public void doQuestByMultiPostMethodList(String url, HttpParams params, boolean flag, HttpCallback callback) {
		postMultipart(url, params, callback);
	}

	/**
	 * Posts the declared fields of params as multipart/form-data on a background thread: String
	 * fields as text parts and File fields as file parts, each named after its field; null fields
	 * are left out. The reply body or the failure reaches callback on the main thread.
	 */
	private void postMultipart(final String url, final HttpParams params, final HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				String error;
				try {
					// The timestamp makes it unlikely that the separator appears inside a part.
					String boundary = "----lanmall" + System.currentTimeMillis();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// The request allows 15 s to connect and 30 s to read the reply; exceeding
					// either ends in the exception branch.
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					// Only fields declared on the params object's own class are sent, not
					// inherited ones, in the order reflection returns them.
					for (Field field : params.getClass().getDeclaredFields()) {
						if (Modifier.isStatic(field.getModifiers())) {
							continue;
						}
						// Lets private fields be read.
						field.setAccessible(true);
						Object value = field.get(params);
						// Values that are neither a String nor a File are skipped as well.
						if (value instanceof String) {
							out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
									+ field.getName() + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n")
									.getBytes("UTF-8"));
							out.write(((String) value).getBytes("UTF-8"));
							out.write("\r\n".getBytes("UTF-8"));
						} else if (value instanceof File) {
							File file = (File) value;
							out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
									+ field.getName() + "\"; filename=\"" + file.getName()
									+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
							InputStream in = new FileInputStream(file);
							Utils.copy(in, out);
							in.close();
							out.write("\r\n".getBytes("UTF-8"));
						}
					}
					// The closing separator ends with -- and must follow the last part.
					out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
					out.close();
					// Reading the status completes the request; any status other than 200 leaves
					// body null.
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						InputStream in = conn.getInputStream();
						Utils.copy(in, bytes);
						in.close();
						body = bytes.toString("UTF-8");
					}
					// Set on every path that reaches this line, but the callback sees it only when
					// body is null, e.g. 请求失败(500).
					error = "请求失败(" + code + ")";
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					// Covers unreachable hosts, timeouts and unreadable files alike.
					error = "网络连接失败";
				}
				// Copied to final locals so that the main-thread Runnable can capture them.
				final String result = body;
				final String message = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							callback.success(result);
						} else {
							callback.fail(message);
						}
					}
				});
			}
		}).start();
	}
}
