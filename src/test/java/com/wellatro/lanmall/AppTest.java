package com.wellatro.lanmall;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.wellatro.lanmall.activity.MainActivity;
import com.wellatro.lanmall.http.HttpCallback;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshBase;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshListView;
import com.wellatro.lanmall.request.HttpParams;
import com.wellatro.lanmall.util.MyDataUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: runs the replacement server where the setting lanmall.server points
 * (the pom sets it for surefire; a server already answering there is used as it is), and drives
 * screens against it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String SERVER = System.getProperty("lanmall.server");
	private static final AtomicInteger phones = new AtomicInteger();

	@BeforeClass
	public static void startServer() throws IOException {
		URL url = new URL(SERVER);
		try {
			new Socket(url.getHost(), url.getPort()).close();
		} catch (IOException notRunning) {
			Backend.start(url.getPort());
		}
	}

	@Before
	public void playClips() {
		// the placeholder clips have no media info under Robolectric unless it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Before
	public void newRequestQueue() {
		// the app's one request queue lives as long as its process; each test is a new process
		RequestQueue queue = ReflectionHelpers.getStaticField(DVolley.class, "mQueue");
		if (queue != null) {
			queue.stop();
			ReflectionHelpers.setStaticField(DVolley.class, "mQueue", null);
		}
	}

	/** Posts one action to the server, as key/value pairs, and returns its JSON reply. */
	protected static Map<String, Object> api(String... keyValues) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8"))
					.append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(JApplication.INTERFACE_URL).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			reply.write(buf, 0, n);
		}
		return JSON.parseObject(reply.toString("UTF-8"));
	}

	/** The reply, which must report success (s = 0). */
	protected static Map<String, Object> ok(Map<String, Object> reply) {
		assertEquals(reply.toString(), 0, reply.get("s"));
		return reply;
	}

	/** The rows (the data list) of the server's reply to an action given as key/value pairs. */
	@SuppressWarnings("unchecked")
	protected static List<Map<String, Object>> rows(String... keyValues) throws IOException {
		return (List<Map<String, Object>>) api(keyValues).get("data");
	}

	/** The account uid as the server holds it. */
	protected static Map<?, ?> userInfo(String uid) throws IOException {
		return (Map<?, ?>) api("api", "user_info", "uid", uid, "uuid", "").get("data");
	}

	/** The number of the first order a submit_indent reply made. */
	protected static String orderNumber(Map<String, Object> reply) {
		return ((List<?>) reply.get("order_info")).get(0).toString().split("\\|")[0];
	}

	/** Posts params as the app posts its multipart forms (a field a part, files included); returns the reply. */
	protected static Map<String, Object> upload(HttpParams params) throws Exception {
		final String[] reply = new String[1];
		JApplication.getHttpRequestInstance().doQuestByMultiPostMethod(JApplication.INTERFACE_URL, params, false, new HttpCallback() {
			public void success(String result) {
				reply[0] = result;
			}

			public void fail(String result) {
				reply[0] = "{\"s\":9,\"e\":\"" + result + "\"}";
			}
		});
		waitFor("the reply", () -> reply[0] != null);
		return JSON.parseObject(reply[0]);
	}

	/** A width x height PNG file on the device. */
	protected static File picture(int width, int height) throws IOException {
		File f = File.createTempFile("picture", ".png");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** The device's pictures as the media store lists them (to the pickers), once set up under authority "media". */
	protected static class Gallery extends ContentProvider {
		static final List<String> paths = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : paths) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Registers a new account with a phone number no other test uses; returns its uid. */
	protected static String newUser() throws IOException {
		String phone = String.format("139%04d%04d", (int) (System.nanoTime() % 10000),
				phones.incrementAndGet());
		return String.valueOf(((Map<?, ?>) ok(api("api", "register", "phone", phone, "pwd", "secret")).get("data")).get("uid"));
	}

	/** Signs the app in as uid, as a log in does: the stored uid and the chat service. */
	protected static void signIn(String uid) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("uid", uid);
		MyDataUtils.putData(JApplication.getInstance(), "userinfo", m);
		chatLogIn(uid);
	}

	/** Logs the chat service in as user (its password is its name too), whatever the outcome. */
	protected static void chatLogIn(String user) {
		EMChatManager.getInstance().login(user, user, new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
	}

	/**
	 * Runs the main looper until no server call is under way and cond holds (replies arrive on the
	 * main looper), or fails. Screens often load twice at once, so a reply still on its way could
	 * otherwise undo what the test does next.
	 */
	protected static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			boolean quiet = !volleyBusy();
			shadowOf(Looper.getMainLooper()).idle();
			if (quiet && !volleyBusy() && Boolean.TRUE.equals(cond.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Whether a Volley dispatcher of the app's request queue holds or handles a request. */
	private static boolean volleyBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String[] queues = t instanceof NetworkDispatcher ? new String[] { "mQueue" }
					: t instanceof CacheDispatcher ? new String[] { "mCacheQueue", "mNetworkQueue" } : new String[0];
			for (String q : queues) {
				if (t.getState() != Thread.State.WAITING
						|| !((Collection<?>) ReflectionHelpers.getField(t, q)).isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	/** The screen `from` started next, which must be cls, created and shown. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started, expected " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Puts value into the text view id of a, all at once. */
	protected static void setText(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** The grid of the pull-to-refresh view under root. */
	@SuppressWarnings("unchecked")
	protected static GridView grid(View root) {
		return ((PullToRefreshBase<GridView>) root.findViewById(R.id.pulltorefresh_product)).getRefreshableView();
	}

	/** The list of the screen's pull-to-refresh view. */
	protected static ListView listOf(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pulltorefresh_product)).getRefreshableView();
	}

	/** The app's main screen, as a sign in opens it, switched to the mine tab. */
	protected static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.iv_menu_2);
		return main;
	}

	/** Clicks a button of the latest dialog; returns the dialog. */
	protected static Dialog dialogClick(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
