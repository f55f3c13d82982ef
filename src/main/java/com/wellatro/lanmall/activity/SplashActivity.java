/*
 * Entry screen. If a signed-in uid is stored, it starts the chat log in and goes straight to
 * MainActivity; otherwise it reveals the login and register buttons, each of which opens
 * TopFlowerActivity in that mode. A second back press within two seconds exits the app.
 */
package com.wellatro.lanmall.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.wellatro.lanmall.JApplication;
import com.wellatro.lanmall.R;
import com.wellatro.lanmall.util.JBundle;
import com.wellatro.lanmall.util.MyDataUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends ActivityBase {

	@ViewInject(R.id.splash_login)
	private Button splash_login;
	@ViewInject(R.id.splash_register)
	private Button splash_register;
	@ViewInject(R.id.login_lin)
	private LinearLayout login_lin;
	/**
	 * Time of the last back press; because it starts at 0, the first press always shows the
	 * warning.
	 */
	private long exitTime;//退出键监听
	@Override
	public void initView() {
		setContentView(R.layout.activity_splash);
		ViewUtils.inject(getActivity());

		go();
	}

	/**
	 * Built when the activity is constructed, so the message from go() shows the login layout on
	 * that thread; the message content is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			login_lin.setVisibility(View.VISIBLE);
			super.handleMessage(msg);
		}
	};

	@SuppressWarnings("unused")
	private void test() {
		MyThread t = new MyThread();
		t.start();
	}

	class MyThread extends Thread {
		@Override
		public void run() {
			HttpClient getClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(
					"http://server.example/test/status.html");
			HttpResponse response;
			try {
				response = getClient.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					Log.i("dd", "请求服务端成功");
					InputStream inStrem = response.getEntity().getContent();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int len = -1;
					while ((len = inStrem.read(buf)) != -1) {
						baos.write(buf, 0, len);

					}
					Log.i("dd", baos.toString() + "流");
					try {
						JSONObject s = new JSONObject(baos.toString());
						if (s.getInt("s") == 0) {
							go();

						} else {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					inStrem.close();
				} else {
					Log.i("dd", "请求服务端失败");
					finish();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean res = false;
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            // For example, a press at time t shows the toast and stores t. A second press at
	            // t+1500 exits, while one at t+2500 only shows the toast again and restarts the
	            // window.
	            if (System.currentTimeMillis() - exitTime > 2000) {
	                exitTime = System.currentTimeMillis();
	                Toast.makeText(this, "再按一次退出！", Toast.LENGTH_SHORT).show();
	            }
	            else {
	            	JApplication.getInstance().AppExit();
	                finish();
	            }
	            res = true;
	        } else {
	            res = super.onKeyDown(keyCode, event);
	        }
	        return res;
	    }
	/**
	 * Logs uid into the chat server, with uid as its password too; a log in on TopFlowerActivity
	 * does the same.
	 */
	static void loginChat(final Activity activity, String uid) {
		EMChatManager.getInstance().login(uid,uid,new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				// Group and conversation loading is posted onto the given activity's UI thread.
				// Failures are only logged.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						LogUtils.d("登陆聊天服务器成功！");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				LogUtils.d("登陆聊天服务器失败！code=" + code + "message="
						+ message);
			}
		});
	}

	private void go() {

		Log.i("dd", "成功");

		// An empty uid means nobody is signed in.
		String uid = (String) MyDataUtils.getData(this, "userinfo", "uid", String.class);
		if (!uid.equals("")) {
			loginChat(this, uid);
			// MainActivity opens right after the log in call is made, without waiting for its
			// result, and the splash is closed so back does not return to it.
			startActivity(MainActivity.class);
			finish();

		} else {
			// Only in the signed-out case does the login layout become visible.
			handler.sendEmptyMessage(0);
		}

		// The listeners are attached in both cases, but after the signed-in branch the activity is
		// already finishing.
		splash_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The "type" extra tells TopFlowerActivity whether to show login or registration,
				// and the splash closes behind it.
				startActivity(TopFlowerActivity.class, new JBundle().putString(
						"type", "登录").get());
				finish();
			}
		});

		splash_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(TopFlowerActivity.class, new JBundle().putString(
						"type", "注册").get());
				finish();
			}
		});

	}

}
