/*
 * Robolectric tests that drive the profile side of the app: the mine tab, the profile editor,
 * settings, about, contact, feedback and the two splash pagers. Most tests sign a user in through
 * AppTest helpers, start an activity, click views by id and follow each click through the Intent
 * read with shadowOf(...).getNextStartedActivity(). Server effects are read back through userInfo.
 * Slow loads are awaited with waitFor conditions, not fixed sleeps. The helpers mineTab, opens,
 * editProfile and pickPhoto chain these steps, so each test starts from a screen reached as a user
 * would reach it. The splash and tutorial tests only advance the main looper and check video,
 * visibility and scroll state.
 */
package com.wellatro.lanmall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.pelsalia.custom.HoSlidingView;
import com.pelsalia.custom.TutorialActivity;
import com.wellatro.lanmall.activity.ActivityAboutUs;
import com.wellatro.lanmall.activity.ActivityContact;
import com.wellatro.lanmall.activity.HeaderPhotoActivity;
import com.wellatro.lanmall.activity.IdeaActivity;
import com.wellatro.lanmall.activity.MainActivity;
import com.wellatro.lanmall.activity.MerchantAttestationActivity;
import com.wellatro.lanmall.activity.MessageActivity;
import com.wellatro.lanmall.activity.MyDynamicActivity;
import com.wellatro.lanmall.activity.MyOrderActivity;
import com.wellatro.lanmall.activity.OnlyListViewActivity;
import com.wellatro.lanmall.activity.SettingActivity;
import com.wellatro.lanmall.activity.ShopManagerActivity;
import com.wellatro.lanmall.activity.SplashActivity;
import com.wellatro.lanmall.activity.TestSplash;
import com.wellatro.lanmall.util.MyDataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab, the profile editor, settings, about/contact, feedback and the two splash pagers. */
public class MineTest extends AppTest {

	/** Signs uid in, starts the app at its splash and opens the mine tab. */
	private static MainActivity mineTab(String uid) {
		// Sign-in runs before the splash is built, so the splash starts with the user already
		// signed in; next must then hand back a MainActivity started from the splash.
		signIn(uid);
		MainActivity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
		click(main, R.id.iv_menu_2);
		return main;
	}

	/** Clicks view id of a and returns the screen it started, which must be cls. */
	private static Intent opens(Activity a, int id, Class<?> cls) {
		click(a, id);
		// getNextStartedActivity takes the intent off the queue, so each opens call sees only the
		// screen its own click started; a click that starts nothing gives null, and getComponent
		// then fails the test.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the avatar until the profile has loaded and the editor opens. */
	private static HeaderPhotoActivity editProfile(MainActivity main) throws Exception {
		// The click sits inside the condition, so it is repeated on each check.
		// peekNextStartedActivity looks without removing, which leaves the intent for next to take
		// below.
		waitFor("the profile", () -> {
			click(main, R.id.f_mine_img);
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		HeaderPhotoActivity edit = next(main, HeaderPhotoActivity.class);
		// Waiting for a non-empty nickname keeps the tests from editing the form before its loaded
		// values have filled it.
		waitFor("the nickname", () -> text(edit, R.id.personal_information_name).length() > 0);
		return edit;
	}

	private static Intent pickPhoto(HeaderPhotoActivity edit) {
		click(edit, R.id.header_photo_img_lin);
		// select_photo is looked up in the most recent dialog, the chooser opened by the row
		// click; it must start an ACTION_PICK intent that the caller answers with receiveResult.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_photo).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		return pick;
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The \A delimiter matches only the start of input, so next() returns the whole body in
		// one token; an empty body makes next() throw NoSuchElementException.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return page;
	}

	@Test
	public void mineTabShowsTheProfileAndOpensItsScreens() throws Exception {
		// the seeded shop: its avatar, and 店铺管理 opens the shop management with the shop's data
		MainActivity shop = mineTab("1");
		// The avatar is drawn after a load, so its drawable is polled before the store row is
		// checked.
		ImageView avatar = (ImageView) shop.findViewById(R.id.f_mine_img);
		waitFor("the shop avatar", () -> avatar.getDrawable() != null);
		assertEquals("店铺管理", text(shop, R.id.f_mine_my_store));
		Intent manage = opens(shop, R.id.f_mine_my_store, ShopManagerActivity.class);
		assertEquals("街角小店", manage.getStringExtra("name"));
		assertEquals("010-6000-1234", manage.getStringExtra("phone"));

		// a new user with an unread message: the badge, 我要开店 asks first, and the rows
		String uid = newUser();
		signIn("1");
		// The message is sent while signed in as user 1 and addressed to the new uid, so when
		// mineTab signs the new user in, that user has an unread message for idea_alert.
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("你好", uid));
		MainActivity main = mineTab(uid);
		// The fragment tagged tab2 is the mine tab; idea_alert is searched in its view only.
		View mine = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.idea_alert).getVisibility());
		assertEquals("我要开店", text(main, R.id.f_mine_my_store));
		// The click repeats until a dialog exists; its confirm button must then start merchant
		// attestation.
		waitFor("the open-shop question", () -> {
			click(main, R.id.f_mine_my_store);
			return ShadowDialog.getLatestDialog() != null;
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_out_sure).performClick();
		assertEquals(MerchantAttestationActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// getIntExtra defaults to 0, so reading 2 shows that order_2 passed its index explicitly.
		assertEquals(2, opens(main, R.id.order_2, MyOrderActivity.class).getIntExtra("index", 0));
		assertEquals("我的优惠卷", opens(main, R.id.mine_my_coupon, OnlyListViewActivity.class).getStringExtra("type"));
		assertEquals("我关注的店铺", opens(main, R.id.mine_my_attention_store, OnlyListViewActivity.class).getStringExtra("type"));
		assertEquals(userInfo(uid).get("nickname"), opens(main, R.id.f_mine_my_dyna, MyDynamicActivity.class).getStringExtra("name"));
		opens(main, R.id.f_mine_idea, MessageActivity.class);
		opens(main, R.id.f_mine_setting, SettingActivity.class);
	}

	@Test
	public void editProfileSavesNicknameSexAndAvatar() throws Exception {
		String uid = newUser();
		MainActivity main = mineTab(uid);
		// a new nickname, sex untouched: the server keeps the loaded sex (S1)
		HeaderPhotoActivity edit = editProfile(main);
		((EditText) edit.findViewById(R.id.personal_information_name)).setText("小王");
		// The title's right button saves; the server values are read only once the editor is
		// finishing.
		click(edit, R.id.imagebutton_title_right_layout);
		waitFor("the save", edit::isFinishing);
		assertEquals("小王", userInfo(uid).get("nickname"));
		assertEquals("1", userInfo(uid).get("sex"));

		// 女 and a photo from the gallery, after a pick that was cancelled
		edit = editProfile(main);
		// Checking woman here makes the stored sex 2 after this save, against 1 after the first.
		click(edit, R.id.personal_information_woman);
		Intent pick = pickPhoto(edit);
		// A cancelled pick returns null data; the editor must toast and stay usable so a second
		// pick can follow.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("已取消", ShadowToast.getTextOfLatestToast());
		pick = pickPhoto(edit);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// A 40x30 PNG encoded with ImageIO is registered for the content URI, so reading the
		// picked Uri through the ContentResolver yields real image bytes.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		shadowOf(edit.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// The editor's bitmap is kept for an identity check: assertSame needs the mine tab to show
		// this same Bitmap object, not a copy loaded again.
		BitmapDrawable picked = (BitmapDrawable) ((ImageView) edit.findViewById(R.id.header_photo_img)).getDrawable();
		click(edit, R.id.imagebutton_title_right_layout);
		waitFor("the save", edit::isFinishing);
		assertEquals("2", userInfo(uid).get("sex"));
		// A non-empty header shows that the save uploaded the picked avatar.
		assertNotEquals("", userInfo(uid).get("header"));
		assertSame(picked.getBitmap(), ((BitmapDrawable) ((ImageView) main.findViewById(R.id.f_mine_img)).getDrawable()).getBitmap());
	}

	@Test
	public void settingsCheckForUpdatesRateAndLogOut() throws Exception {
		MainActivity main = mineTab(newUser());
		click(main, R.id.f_mine_setting);
		SettingActivity set = next(main, SettingActivity.class);
		assertEquals("当前版本 1.0", text(set, R.id.setting_versions));
		click(set, R.id.setting_versions_lin);
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		opens(set, R.id.setting_contact_lin, ActivityContact.class);
		opens(set, R.id.setting_idea_lin, IdeaActivity.class);
		opens(set, R.id.setting_about_lin, ActivityAboutUs.class);
		click(set, R.id.setting_good_lin);
		// The first click starts a market: intent. After checkActivities(true), Robolectric only
		// starts intents that resolve, and none does here, so the second click gets the not-found
		// toast.
		assertEquals("market://details?id=com.wellatro.lanmall", shadowOf(set).getNextStartedActivity().getDataString());
		shadowOf(set.getApplication()).checkActivities(true);
		click(set, R.id.setting_good_lin);
		assertEquals("没有发现有关评论的应用管理软件", ShadowToast.getTextOfLatestToast());
		// Checking is turned off again so later starts in this test are not refused.
		shadowOf(set.getApplication()).checkActivities(false);

		// Logging out must clear the stored uid to an empty string, finish main and start the
		// splash; idle lets the splash's posted work run before its login row is read.
		click(set, R.id.exit);
		assertEquals("", MyDataUtils.getData(set, "userinfo", "uid", String.class));
		assertTrue(main.isFinishing());
		SplashActivity splash = next(set, SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.login_lin).getVisibility());
		assertEquals("登录", text(splash, R.id.splash_login));
		assertEquals("注册", text(splash, R.id.splash_register));
	}

	@Test
	public void aboutAndContactShowTheServersPagesAndContactDials() throws Exception {
		signIn(newUser());
		// SettingActivity is built directly, without the splash or main tab, since only its rows
		// are used.
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(set, R.id.setting_about_lin);
		WebView about = (WebView) next(set, ActivityAboutUs.class).findViewById(R.id.inspect_details_wv);
		// getLastLoadedUrl gives the address the WebView loaded; get fetches it, so the check runs
		// against the served HTML.
		assertTrue(get(shadowOf(about).getLastLoadedUrl()).contains("<h3>关于我们</h3>"));

		click(set, R.id.setting_contact_lin);
		ActivityContact contact = next(set, ActivityContact.class);
		WebView wv = (WebView) contact.findViewById(R.id.inspect_details_wv);
		// The pattern captures the first href whose value starts with tel:, up to the closing
		// quote.
		Matcher tel = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(get(shadowOf(wv).getLastLoadedUrl()));
		assertTrue(tel.find());
		// A true return means the client handled the tel: link itself, here by starting a dial
		// intent instead of loading it in the WebView.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, tel.group(1)));
		Intent dial = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
	}

	@Test
	public void feedbackIsPostedAndAnEmptyOneRefused() throws Exception {
		signIn(newUser());
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(set, R.id.setting_idea_lin);
		IdeaActivity idea = next(set, IdeaActivity.class);
		click(idea, R.id.idea_tv);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// This is checked right after the click, so the empty-text refusal must happen at once,
		// with no request.
		assertFalse(idea.isFinishing());
		((EditText) idea.findViewById(R.id.idea_et)).setText("希望能按距离排序");
		click(idea, R.id.idea_tv);
		waitFor("the feedback", idea::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void testSplashPlaysEachPagesClip() {
		TestSplash splash = Robolectric.buildActivity(TestSplash.class).setup().get();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.id_viewpage);
		// Each pair is page i's VideoView and the ImageView that must be gone once that clip
		// plays.
		int[][] pages = { { R.id.vv1, R.id.img1 }, { R.id.vv2, R.id.img2 }, { R.id.vv3, R.id.img3 }, { R.id.vv4, R.id.img4 } };
		for (int i = 0; i < pages.length; i++) {
			pager.setCurrentItem(i);
			// Idling runs the work setCurrentItem posted before the clip is read.
			shadowOf(Looper.getMainLooper()).idle();
			VideoView clip = (VideoView) splash.findViewById(pages[i][0]);
			// The expected URI adds the page index to R.raw.a, so page 2 expects R.raw.a + 2; this
			// relies on the four clips having consecutive raw ids.
			assertEquals("android.resource://com.wellatro.lanmall/" + (R.raw.a + i), shadowOf(clip).getVideoURIString());
			assertEquals(ShadowVideoView.START, shadowOf(clip).getCurrentVideoState());
			assertEquals(View.VISIBLE, clip.getVisibility());
			assertEquals("page " + i, View.GONE, splash.findViewById(pages[i][1]).getVisibility());
		}
	}

	/** S6 on a 1080x1920 screen (not 2:3): a swipe ends exactly on the next tutorial page. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void tutorialSwipeEndsOnTheNextPage() {
		// The qualifiers give 360 by 640 dp at xxhdpi, three pixels per dp, so 1080 by 1920
		// pixels.
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		HoSlidingView slides = (HoSlidingView) tutorial.findViewById(R.id.mojitutourial_sliding_view);
		long t = SystemClock.uptimeMillis();
		// Down at x 900 and up at x 100 is an 800 pixel leftward drag within 100 ms, on a 1080
		// pixel wide screen.
		slides.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 500, 0));
		slides.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
		slides.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
		// After a second of looper time, computeScroll is called directly, twice, so the
		// scroller's position is copied into scrollX.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		slides.computeScroll();
		slides.computeScroll();
		// Ending exactly on page 1 means scrollX equals that child's left edge, and that child is
		// as wide as the view.
		assertEquals(slides.getChildAt(1).getLeft(), slides.getScrollX());
		assertEquals(slides.getWidth(), slides.getChildAt(1).getWidth());
	}
}
