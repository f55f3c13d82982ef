/*
 * Runs the app's start paths under Robolectric: launching through the package manager's launch
 * intent, swiping through the tutorial's video pages, and registering or logging in on the form
 * that the splash opens. It also checks the main screen's tabs. Stored account state is read back
 * and compared with the server's replies, and replies are awaited by condition. One test hosts
 * splash fragments in a bare FragmentActivity to check that their video starts and their media
 * player reaches its end state once removed.
 */
package com.wellatro.lanmall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.android.volley.NetworkDispatcher;
import com.easemob.chat.EMMessage;
import com.pelsalia.custom.TutorialActivity;
import com.wellatro.lanmall.activity.MainActivity;
import com.wellatro.lanmall.activity.SplashActivity;
import com.wellatro.lanmall.activity.TopFlowerActivity;
import com.wellatro.lanmall.fragment.DynamicInsideFragment;
import com.wellatro.lanmall.fragment.SplashFragment5;
import com.wellatro.lanmall.fragment.SplashFragmentCustom;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshListView;
import com.wellatro.lanmall.util.MyDataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the tutorial, the splash, register and log in, the main screen and its tabs. */
public class StartTest extends AppTest {

	/** Starts the app as the launcher does: the manifest's launcher screen, created and shown. */
	private static Activity launch() throws Exception {
		// Asks the package manager for the launch intent, so the test starts whichever screen the
		// manifest marks as launcher.
		Intent intent = JApplication.getInstance().getPackageManager().getLaunchIntentForPackage("com.wellatro.lanmall");
		// The class named in the intent's component is loaded and checked to be an Activity before
		// it is built.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A finger drag right to left across the screen, then the frames that settle the scroll. */
	private static void swipe(Activity a, View v) {
		// Four moves go from width minus 10 to x 10 at height 100, 20 ms apart; for width 480 they
		// reach 355, 240, 125 and 10, then the finger lifts at 100 ms.
		long t = SystemClock.uptimeMillis();
		float x0 = v.getWidth() - 10, x1 = 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 100, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, 100, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, 100, 0));
		View root = a.getWindow().getDecorView();
		// The root is drawn ten times, 50 ms of looper time apart, so scrolling driven by drawing
		// can settle.
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			root.draw(frame);
		}
	}

	/** The raw clip (by resource name) that the video view plays. */
	private static String playing(Activity a, int id) {
		ShadowVideoView v = shadowOf((VideoView) a.findViewById(id));
		// Fails unless the video view is started.
		assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
		// The URI's last path segment must be a resource id; parseInt throws on anything else.
		int res = Integer.parseInt(Uri.parse(v.getVideoURIString()).getLastPathSegment());
		return a.getResources().getResourceEntryName(res);
	}

	/**
	 * Opens the form through the splash button given and fills both fields; the caller submits.
	 */
	private static TopFlowerActivity form(SplashActivity splash, int button, String phone, String pwd) {
		click(splash, button);
		TopFlowerActivity form = next(splash, TopFlowerActivity.class);
		((EditText) form.findViewById(R.id.top_flower_phone)).setText(phone);
		((EditText) form.findViewById(R.id.top_flower_pwd)).setText(pwd);
		return form;
	}

	private static SplashActivity splash() {
		// Idling afterwards runs work the splash posts while starting.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return splash;
	}

	private static String freePhone() {
		// Builds an 11-digit number from "136" and the last eight digits of nanoTime, zero-padded;
		// nanoTime ending in 1234 gives 13600001234.
		return String.format("136%08d", System.nanoTime() % 100000000);
	}

	private static String storedUid() {
		// The tests expect an empty string while no one is signed in.
		return (String) MyDataUtils.getData(JApplication.getInstance(), "userinfo", "uid", String.class);
	}

	/**
	 * Walks a first launch from the tutorial through registration to the main screen's product
	 * grid, then checks that a second launch skips the tutorial.
	 */
	@Test
	public void firstLaunchGoesThroughTheTutorialAndRegisterToTheShop() throws Exception {
		Activity tutorial = launch();
		assertTrue(tutorial instanceof TutorialActivity);
		assertEquals("a", playing(tutorial, R.id.vv1));
		View pages = tutorial.findViewById(R.id.mojitutourial_sliding_view);
		int[] clips = { R.id.vv1, R.id.vv2, R.id.vv3, R.id.vv4 };
		for (int page = 1; page <= 3; page++) {
			swipe(tutorial, pages);
			assertEquals(page * pages.getWidth(), pages.getScrollX());
			int shown = Math.min(page + 1, 3); // each page starts its own clip and the next one's
			// Page 1 gives shown 2, so vv3 plays "c"; pages 2 and 3 give shown 3, so vv4 plays
			// "d".
			assertEquals("abcd".substring(shown, shown + 1), playing(tutorial, clips[shown]));
		}
		swipe(tutorial, pages); // past the last page
		assertTrue(tutorial.isFinishing());

		// The splash follows the tutorial and is idled so its login button is shown.
		SplashActivity splash = next(tutorial, SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.findViewById(R.id.splash_login).isShown());
		String phone = freePhone();
		TopFlowerActivity register = form(splash, R.id.splash_register, phone, "pass123");
		assertEquals("注册", text(register, R.id.top_flower_btn));
		click(register, R.id.top_flower_btn);
		waitFor("the registration", register::isFinishing);
		// A server login with the same phone and password yields the uid that registration must
		// have stored.
		Map<?, ?> account = (Map<?, ?>) api("api", "login", "phone", phone, "pwd", "pass123").get("data");
		assertEquals(String.valueOf(account.get("uid")), storedUid());

		MainActivity main = next(register, MainActivity.class);
		// the screens' calls all go through one request queue, with its four network threads
		assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
		// The same first page the grid requests, so the grid's row count and first name can be
		// compared with it.
		List<Map<String, Object>> products = rows("api", "filtrate_commodity", "pageIndex", "1", "displayNumber", "20",
				"city", "", "ord", "");
		GridView grid = grid(main.getWindow().getDecorView());
		waitFor("the products", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == products.size());
		assertEquals(products.get(0).get("name"), text(grid.getChildAt(0), R.id.textview_product_title));

		// a later launch: no tutorial, and the stored account logs straight in, chat included
		chatLogIn("nobody");
		// A second launch finishes the launcher screen at once and goes through the splash to the
		// main screen.
		Activity again = launch();
		assertTrue(again.isFinishing());
		next(next(again, SplashActivity.class), MainActivity.class);
		// A new message's sender must be the stored account, after chat was first put on another
		// one.
		assertEquals(storedUid(), EMMessage.createTxtSendMessage("", "x").getFrom());
	}

	@Test
	public void logInWithAWrongPasswordShowsTheServersErrorAndStays() throws Exception {
		String phone = freePhone();
		// The account is created through the server, so only the form's login is under test.
		Map<?, ?> account = (Map<?, ?>) api("api", "register", "phone", phone, "pwd", "right1").get("data");
		TopFlowerActivity login = form(splash(), R.id.splash_login, phone, "wrong1");
		assertEquals("登录", text(login, R.id.top_flower_btn));
		click(login, R.id.top_flower_btn);
		waitFor("the server's error", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A failed login stores no uid.
		assertEquals("", storedUid());

		((EditText) login.findViewById(R.id.top_flower_pwd)).setText("right1");
		// The same form, retried with the right password, logs in and opens the main screen.
		click(login, R.id.top_flower_btn);
		waitFor("the log in", login::isFinishing);
		next(login, MainActivity.class);
		assertEquals(String.valueOf(account.get("uid")), storedUid());
	}

	@Test
	public void registerRefusesAShortPhoneAnEmptyPasswordAndATakenPhone() throws Exception {
		String taken = freePhone();
		api("api", "register", "phone", taken, "pwd", "first1");
		// Dropping the first digit leaves ten digits, which the form refuses with a toast at once,
		// without a server call.
		TopFlowerActivity register = form(splash(), R.id.splash_register, taken.substring(1), "pass123");
		click(register, R.id.top_flower_btn);
		assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.top_flower_phone)).setText(taken);
		((EditText) register.findViewById(R.id.top_flower_pwd)).setText("");
		// An empty password is refused the same way, before any server call.
		click(register, R.id.top_flower_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		((EditText) register.findViewById(R.id.top_flower_pwd)).setText("other1");
		// A valid form for a phone registered above reaches the server, which refuses it.
		click(register, R.id.top_flower_btn);
		waitFor("the server's error", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals("", storedUid());
	}

	@Test
	public void theBottomMenuSwitchesTabsAndTitle() throws Exception {
		String uid = newUser();
		// One post from this user, so the friend circle is expected to list exactly one row.
		api("api", "issue_friend_circle", "uid", uid, "content", "今天开张");
		signIn(uid);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View search = main.findViewById(R.id.autotextview_title), tabs = main.findViewById(R.id.dynamic_rg);
		assertTrue(search.isShown());
		assertFalse(tabs.isShown());

		click(main, R.id.iv_menu_1);
		assertFalse(search.isShown());
		assertTrue(tabs.isShown());
		assertTrue(main.findViewById(R.id.imagebutton_title_right).isShown());
		// A one-slot array lets the wait's lambda hand the found list back to the test.
		ListView[] feed = new ListView[1];
		waitFor("the friend circle", () -> {
			// The fragments are searched again on each poll; only a DynamicInsideFragment that
			// already has its view is used.
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f instanceof DynamicInsideFragment && f.getView() != null) {
					feed[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.refresh)).getRefreshableView();
				}
			}
			return feed[0] != null && feed[0].isShown() && feed[0].getAdapter().getCount() == 1;
		});

		click(main, R.id.iv_menu_2);
		assertEquals("我的", text(main, R.id.textview_title_mid));
		assertFalse(tabs.isShown());
		// Leaving the tab must hide the feed found earlier.
		assertFalse(feed[0].isShown());
		assertTrue(main.findViewById(R.id.f_mine_my_store).isShown());
	}

	@Test
	public void splashPagesPlayOnceShownAndReleaseTheirPlayerWhenGone() {
		// A bare FragmentActivity hosts the pages, so no splash screen logic runs around them.
		FragmentManager pages = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
		SplashFragmentCustom page = new SplashFragmentCustom();
		Bundle args = new Bundle();
		args.putInt("index", 1);
		page.setArguments(args);
		page.setUserVisibleHint(true); // as a pager shows its first page, before the page has its views
		pages.beginTransaction().add(android.R.id.content, page).commitNow();
		// When its page is visible, SplashFragmentCustom hides its image view and starts its
		// video.
		assertEquals(View.GONE, page.getView().findViewById(R.id.img).getVisibility());
		assertEquals(ShadowVideoView.START, shadowOf((VideoView) page.getView().findViewById(R.id.vv)).getCurrentVideoState());

		SplashFragment5 clip = new SplashFragment5();
		pages.beginTransaction().replace(android.R.id.content, clip).commitNow();
		// The player is taken by reflection while the page is attached, so its state can be
		// checked after removal.
		MediaPlayer player = ReflectionHelpers.getField(clip, "player");
		pages.beginTransaction().remove(clip).commitNow();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
