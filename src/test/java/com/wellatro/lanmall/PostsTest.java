/*
 * Robolectric tests of the dynamic tab and its posting screens. Before each test the Gallery
 * content provider is reset and created under the authority media, so the photo pickers list only
 * the paths that test adds. Tests seed posts and follows through api and upload, open MainActivity
 * on the dynamic tab and steer it with helpers. tab checks a title radio child, feed finds a
 * page's pull-to-refresh list, and row waits for a laid-out row. drag, pull and move send raw
 * touch sequences, and pick drives a picker. Results are read both from the screens and from the
 * server through rows. AddDynamicActivity.mSelectedImage is a static list that the tests expect to
 * end with the add tile "end".
 */
package com.wellatro.lanmall;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.imageselected.photo.SelectPhotoActivityHk;
import com.example.imageselected.photo.SelectPhotoActivityPyq;
import com.wellatro.lanmall.activity.ActivityShowPhoto;
import com.wellatro.lanmall.activity.AddDynamicActivity;
import com.wellatro.lanmall.activity.MainActivity;
import com.wellatro.lanmall.activity.MyDynamicActivity;
import com.wellatro.lanmall.activity.OnlyListViewActivity;
import com.wellatro.lanmall.activity.ShopDynamicActivity;
import com.wellatro.lanmall.custom.HackyViewPager;
import com.wellatro.lanmall.fragment.DynamicInsideFragment;
import com.wellatro.lanmall.fragment.DynamicInsideFragment2;
import com.wellatro.lanmall.fragment.DynamicInsideFragment3;
import com.wellatro.lanmall.pulltorefresh.PullToRefreshListView;
import com.wellatro.lanmall.request.PYQ;
import com.wellatro.lanmall.request.UpdataUserInfoRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dynamic tab: the three feeds, posting the three kinds, my posts, a user's page, the photo viewer. */
public class PostsTest extends AppTest {

	@Before
	public void pictures() {
		// paths is static, so it is cleared first; otherwise pictures added by one test would
		// appear in the next test's picker.
		Gallery.paths.clear();
		Robolectric.buildContentProvider(Gallery.class).create("media");
	}

	/** uid signed in, on the main screen's dynamic tab. */
	static MainActivity dynamicTab(String uid) {
		signIn(uid);
		// MainActivity is built directly, without the splash, so signIn has to come first.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.iv_menu_1);
		return main;
	}

	/** Checks the title's radio child (0 朋友圈, 2 约会, 4 换客). */
	static void tab(MainActivity main, int child) {
		// idle runs what the click posted to the main looper, such as the pager's page change,
		// before the caller checks it.
		main.TitleView().getRg().getChildAt(child).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Checks the title's radio child; asserts it alone is checked and its page shown; answers the kind its + posts. */
	static String kindAfter(MainActivity main, int child, int page) {
		tab(main, child);
		android.widget.RadioGroup rg = main.TitleView().getRg();
		// Stepping by 2 visits children 0, 2 and 4, the ones the callers pass; each must be
		// checked exactly when it is the chosen child.
		for (int i = 0; i < rg.getChildCount(); i += 2) {
			assertEquals(i == child, ((android.widget.RadioButton) rg.getChildAt(i)).isChecked());
		}
		// Children 0, 2 and 4 go with pager pages 0, 1 and 2, as the callers pass them.
		assertEquals(page, ((android.support.v4.view.ViewPager) main.findViewById(R.id.dynamic_vp)).getCurrentItem());
		click(main, R.id.imagebutton_title_right_layout);
		// The intent is taken off the queue here, so repeated kindAfter calls each read the intent
		// of their own click.
		return shadowOf(main).getNextStartedActivity().getExtras().getString("type");
	}

	static int titleIcon(MainActivity main) {
		// getCreatedFromResId gives the resource the background came from, so it can be compared
		// with an R.drawable id.
		return shadowOf(main.findViewById(R.id.imagebutton_title_right).getBackground()).getCreatedFromResId();
	}

	static PullToRefreshListView feed(MainActivity main, Class<? extends Fragment> page) {
		// The first fragment of the page class is returned; a page that is not among the fragments
		// fails with AssertionError.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				return (PullToRefreshListView) f.getView().findViewById(R.id.refresh);
			}
		}
		throw new AssertionError("no page " + page.getSimpleName());
	}

	/** The list's row i as shown, once the list holds more than i rows. */
	static View row(final ListView list, final int i) throws Exception {
		// All three checks are needed: an adapter, more than i items, and a laid-out child at i,
		// since getChildAt counts only the children on screen.
		waitFor("row " + i, () -> list.getAdapter() != null && list.getCount() > i && list.getChildAt(i) != null);
		return list.getChildAt(i);
	}

	/** A finger drag on v from (x0,y0) to (x1,y1); hold: a long press first. */
	static void drag(View v, float x0, float y0, float x1, float y1, boolean hold) {
		long t = SystemClock.uptimeMillis();
		// Every event shares time t; the two moves, halfway and then at the end, give the view a
		// path to follow before the release.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		if (hold) {
			// A second of looper time between down and the first move lets the long-press timeout
			// fire, which move relies on to start a drag.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down to refresh. */
	static void pull(PullToRefreshListView p) {
		// The drag goes from y 10 to y 700 at x 50, 690 pixels down with no hold.
		drag(p, 50, 10, 50, 700, false);
	}

	/** Long-presses the grid's cell from and drags it over the cell to. */
	static void move(GridView g, int from, int to) {
		View a = g.getChildAt(from), b = g.getChildAt(to);
		// Each point is a cell's centre; for a cell at left 0 and width 200, x is 0 + 200 / 2 =
		// 100, using integer division.
		drag(g, a.getLeft() + a.getWidth() / 2, a.getTop() + a.getHeight() / 2, b.getLeft() + b.getWidth() / 2, b.getTop() + b.getHeight() / 2, true);
	}

	static void send(AddDynamicActivity add) {
		click(add, R.id.imagebutton_title_right_layout);
	}

	/** Taps the add tile of grid and picks the device's pictures at the given places. */
	static void pick(AddDynamicActivity add, int grid, Class<? extends android.app.Activity> picker, int... places) {
		GridView g = (GridView) add.findViewById(grid);
		// The add tile is the grid's last item, so position getCount() - 1 opens the picker, which
		// next asserts is the given class.
		g.performItemClick(null, g.getCount() - 1, 0);
		android.app.Activity p = next(add, picker);
		GridView all = (GridView) p.findViewById(R.id.gird_photo_list);
		for (int i : places) {
			// The places are clicked in the given order, then selected_photo_btn confirms them.
			all.performItemClick(null, i, i);
		}
		click(p, R.id.selected_photo_btn);
	}

	static List<Integer> widths(Map<String, Object> post) {
		List<Integer> w = new ArrayList<Integer>();
		// In these tests the expected widths equal the first number passed to picture, so the list
		// shows which pictures were sent and in what order.
		for (Object o : (List<?>) post.get("img")) {
			w.add(((Number) ((Map<?, ?>) o).get("width")).intValue());
		}
		return w;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dynamicTabSwitchesFeedsAndAddsTheKindShown() throws Exception {
		String a = newUser(), b = newUser();
		api("api", "issue_friend_circle", "uid", a, "content", "圈" + a);
		api("api", "issue_engagement", "uid", a, "content", "约" + a, "site", "");
		api("api", "issue_exchange_guest", "uid", a, "title", "换" + a, "content", "旧书");
		// The attention call links b to a, and b's friend-circle feed then shows a's post at row
		// 0.
		api("api", "attention", "gid", b, "bid", a);
		MainActivity main = dynamicTab(b);
		assertEquals(R.drawable.home_top_camera, titleIcon(main));
		for (int child = 0; child < 5; child += 2) {
			assertEquals(1, ((android.widget.TextView) main.TitleView().getRg().getChildAt(child)).getLineCount());
		}
		PullToRefreshListView friends = feed(main, DynamicInsideFragment.class);
		assertEquals("圈" + a, text(row(friends.getRefreshableView(), 0), R.id.inspect_talk_content));
		// This post is made after the feed loaded, so it can only reach row 0 through the pull's
		// refresh.
		api("api", "issue_friend_circle", "uid", a, "content", "又一条" + a);
		pull(friends);
		waitFor("refreshed feed", () -> text(row(friends.getRefreshableView(), 0), R.id.inspect_talk_content).equals("又一条" + a));

		tab(main, 2);
		assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.dynamic_vp)).getCurrentItem());
		assertEquals("约" + a, text(row(feed(main, DynamicInsideFragment2.class).getRefreshableView(), 0), R.id.inspect_talk_content));
		tab(main, 4);
		assertEquals("换" + a, text(row(feed(main, DynamicInsideFragment3.class).getRefreshableView(), 0), R.id.inspect_talk_hk_name));
		click(main, R.id.imagebutton_title_right_layout);
		AddDynamicActivity add = next(main, AddDynamicActivity.class);
		assertEquals(View.VISIBLE, add.findViewById(R.id.add_aynamic_hk).getVisibility());
		// The la extra must be MainActivity.latitude turned into a string.
		assertEquals("" + MainActivity.latitude, add.getIntent().getExtras().getString("la"));
		// Switching back and forth checks that the radio state, the page and the kind of the +
		// button follow every switch, and that the camera icon comes back on child 0.
		assertEquals("pyq", kindAfter(main, 0, 0));
		assertEquals(R.drawable.home_top_camera, titleIcon(main));
		assertEquals("date", kindAfter(main, 2, 1));
		assertEquals("pyq", kindAfter(main, 0, 0));
	}

	@Test
	public void postToFriendCircleWithPickedAndDraggedPhotos() throws Exception {
		String a = newUser(), b = newUser();
		api("api", "attention", "gid", b, "bid", a);
		// The gallery gets pictures of widths 2, 3 and 5; places 0 and 1 pick the first two.
		Gallery.paths.addAll(Arrays.asList(picture(2, 4).getPath(), picture(3, 4).getPath(), picture(5, 4).getPath()));
		MainActivity main = dynamicTab(a);
		click(main, R.id.imagebutton_title_right_layout);
		AddDynamicActivity add = next(main, AddDynamicActivity.class);
		setText(add, R.id.add_aynamic_pyq_et, "晒晒" + a);
		pick(add, R.id.add_aynamic_pyq_gv, SelectPhotoActivityPyq.class, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Picked paths are appended in pick order, ahead of the end tile.
		assertEquals(Arrays.asList(Gallery.paths.get(0), Gallery.paths.get(1), "end"), AddDynamicActivity.mSelectedImage);
		// Dragging cell 0 onto cell 1 swaps them, so the server later sees widths 3 then 2.
		move((GridView) add.findViewById(R.id.add_aynamic_pyq_gv), 0, 1);
		assertEquals(Arrays.asList(Gallery.paths.get(1), Gallery.paths.get(0), "end"), AddDynamicActivity.mSelectedImage);
		send(add);
		waitFor("sent", add::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The post is read from follower b's feed, so it must also reach a follower.
		Map<String, Object> post = rows("api", "my_attention_friend_circle", "uid", b).get(0);
		assertEquals("晒晒" + a, post.get("content"));
		assertEquals(Arrays.asList(3, 2), widths(post));
	}

	@Test
	public void postExchangeListingWithPhoto() throws Exception {
		String a = newUser();
		// One picture of width 7 is the only item the picker can offer.
		Gallery.paths.add(picture(7, 4).getPath());
		MainActivity main = dynamicTab(a);
		tab(main, 4);
		click(main, R.id.imagebutton_title_right_layout);
		AddDynamicActivity add = next(main, AddDynamicActivity.class);
		setText(add, R.id.add_aynamic_hk_title, "九成新自行车");
		setText(add, R.id.add_aynamic_hk_content, "换一台台灯");
		setText(add, R.id.add_aynamic_address_et, "人民路1号");
		pick(add, R.id.add_aynamic_hk_gv, SelectPhotoActivityHk.class, 0);
		send(add);
		waitFor("sent", add::isFinishing);
		Map<String, Object> post = rows("api", "my_exchange_guest", "uid", a).get(0);
		assertEquals(Arrays.asList("九成新自行车", "换一台台灯", "人民路1号"), Arrays.asList(post.get("title"), post.get("content"), post.get("site")));
		assertEquals(Arrays.asList(7), widths(post));
	}

	@Test
	public void postEngagement() throws Exception {
		String a = newUser();
		MainActivity main = dynamicTab(a);
		tab(main, 2);
		click(main, R.id.imagebutton_title_right_layout);
		AddDynamicActivity add = next(main, AddDynamicActivity.class);
		setText(add, R.id.add_aynamic_yh_et, "周六爬山");
		setText(add, R.id.add_aynamic_address_et, "香山");
		send(add);
		waitFor("sent", add::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> post = rows("api", "my_engagement", "uid", a).get(0);
		assertEquals(Arrays.asList("周六爬山", "香山"), Arrays.asList(post.get("content"), post.get("site")));
	}

	/** D2, D3: what each kind checks before it sends, and the add tile kept through a refusal. */
	@Test
	public void postChecks() throws Exception {
		String a = newUser();
		signIn(a);
		// addScreen builds the posting screen straight from an intent, so each kind is checked
		// without the main tab.
		AddDynamicActivity pyq = addScreen("pyq");
		send(pyq);
		assertEquals("请添加内容或图片", ShadowToast.getTextOfLatestToast());
		// The path is inserted at index 0, ahead of the end tile, as a pick would place it; the
		// post then has a photo and no text.
		AddDynamicActivity.mSelectedImage.add(0, picture(6, 4).getPath());
		send(pyq);
		waitFor("photo only post", pyq::isFinishing);
		assertEquals(Arrays.asList(6), widths(rows("api", "my_friend_circle", "uid", a).get(0)));

		AddDynamicActivity hk = addScreen("hk");
		setText(hk, R.id.add_aynamic_hk_title, "标题");
		send(hk);
		assertEquals("请添加标题和内容", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) hk.findViewById(R.id.add_aynamic_hk_gv);
		// The refused send must leave the grid with only the end tile.
		assertEquals(1, grid.getCount());
		assertEquals("end", grid.getItemAtPosition(0));
		assertTrue(rows("api", "my_exchange_guest", "uid", a).isEmpty());

		AddDynamicActivity date = addScreen("date");
		// Two spaces must count as empty, so the content is judged after trimming.
		setText(date, R.id.add_aynamic_yh_et, "  ");
		send(date);
		assertEquals("请添加内容", ShadowToast.getTextOfLatestToast());
		assertTrue(rows("api", "my_engagement", "uid", a).isEmpty());
	}

	static AddDynamicActivity addScreen(String type) {
		// type picks the form; site, la and lo get empty or zero values.
		Intent i = new Intent(JApplication.getInstance(), AddDynamicActivity.class).putExtra("type", type).putExtra("site", "").putExtra("la", "0").putExtra("lo", "0");
		return Robolectric.buildActivity(AddDynamicActivity.class, i).setup().get();
	}

	/** D6: the avatar of 个人动态 and of its rows; two posts deleted before the first reply both go. */
	@Test
	public void myPostsListAndDelete() throws Exception {
		String a = newUser();
		// The upload gives a an avatar, so both the page header and the rows have an image to
		// load.
		ok(upload(new UpdataUserInfoRequest("up_user_info", a, picture(8, 4), "", "")));
		// Each kind gets an older and a newer post; the newer one is expected at row 0 of each
		// list.
		api("api", "issue_friend_circle", "uid", a, "content", "旧动态");
		api("api", "issue_exchange_guest", "uid", a, "title", "旧换客", "content", "旧书");
		api("api", "issue_engagement", "uid", a, "content", "旧约会", "site", "");
		api("api", "issue_friend_circle", "uid", a, "content", "我的动态");
		api("api", "issue_exchange_guest", "uid", a, "title", "我的换客", "content", "旧书");
		api("api", "issue_engagement", "uid", a, "content", "我的约会", "site", "");
		MainActivity main = dynamicTab(a);
		click(main, R.id.iv_menu_2);
		waitFor("mine loaded", () -> ((ImageView) main.findViewById(R.id.f_mine_img)).getDrawable() != null);

		click(main, R.id.f_mine_my_dyna);
		MyDynamicActivity mine = next(main, MyDynamicActivity.class);
		View r = row(listOf(mine), 0);
		assertEquals("我的动态", text(r, R.id.inspect_talk_content));
		waitFor("avatars", () -> ((ImageView) mine.findViewById(R.id.my_dyna_img)).getDrawable() != null
				&& ((ImageView) r.findViewById(R.id.inspect_talk_icon)).getDrawable() != null);
		// r1 is taken before any delete, so both taps land on the original rows, not on rows
		// shifted by a reload.
		View r1 = row(listOf(mine), 1);
		r.findViewById(R.id.inspect_talk_del).performClick();
		r1.findViewById(R.id.inspect_talk_del).performClick();
		waitFor("deleted posts", () -> listOf(mine).getCount() == 0);
		assertTrue(rows("api", "my_friend_circle", "uid", a).isEmpty());

		// Per list: the mine view to click, the delete button, the text view, the expected newest
		// text and the server list that must end up empty.
		Object[][] lists = { { R.id.linearlayout_hk, R.id.dynamic_hk_del, R.id.inspect_talk_hk_name, "我的换客", "my_exchange_guest" },
				{ R.id.linearlayout_date, R.id.inspect_talk_del, R.id.inspect_talk_content, "我的约会", "my_engagement" } };
		for (Object[] l : lists) {
			click(main, (Integer) l[0]);
			OnlyListViewActivity list = next(main, OnlyListViewActivity.class);
			ListView lv = listOf(list);
			View t = row(lv, 0), t1 = row(lv, 1);
			assertEquals(l[3], text(t, (Integer) l[2]));
			t.findViewById((Integer) l[1]).performClick();
			// Cancelling the dialog must leave both rows in place.
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_out_cancel).performClick();
			assertEquals(2, lv.getCount());
			t.findViewById((Integer) l[1]).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_out_sure).performClick();
			// The second delete is confirmed right after the first, before the list has updated.
			t1.findViewById((Integer) l[1]).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_out_sure).performClick();
			waitFor("deleted", () -> lv.getCount() == 0);
			assertTrue(rows("api", (String) l[4], "uid", a).isEmpty());
		}
	}

	@Test
	public void userPageFollowChatCallAndShop() throws Exception {
		String a = newUser(), b = newUser();
		// User 1 posts first, so with a's later post on top, row 0 is a's and row 1 is the shop's.
		api("api", "issue_engagement", "uid", "1", "content", "小店活动", "site", "");
		api("api", "issue_friend_circle", "uid", a, "content", "圈" + a);
		api("api", "issue_engagement", "uid", a, "content", "约" + a, "site", "");
		MainActivity main = dynamicTab(b);
		tab(main, 2);
		ListView feed = feed(main, DynamicInsideFragment2.class).getRefreshableView();
		row(feed, 0).findViewById(R.id.inspect_talk_icon).performClick();
		ShopDynamicActivity user = next(main, ShopDynamicActivity.class);
		View r = row(listOf(user), 0);
		assertEquals("圈" + a, text(r, R.id.inspect_talk_content));
		// The page title is the tapped row's name followed by 的动态.
		assertEquals(text(row(feed, 0), R.id.inspect_talk_name) + "的动态", text(user, R.id.shop_dynamic_name));
		assertEquals("关注TA", text(user, R.id.shop_dynamic_back_shop));
		click(user, R.id.shop_dynamic_back_shop);
		waitFor("followed", () -> text(user, R.id.shop_dynamic_back_shop).equals("取消关注"));
		// After the follow, b's attention list holds a's uid.
		assertEquals(a, rows("api", "my_attention", "uid", b).get(0).get("uid"));
		click(user, R.id.shop_dynamic_back_shop);
		waitFor("unfollowed", () -> text(user, R.id.shop_dynamic_back_shop).equals("关注TA"));
		assertTrue(rows("api", "my_attention", "uid", b).isEmpty());
		click(user, R.id.shop_dynamic_chat);
		Intent chat = shadowOf(user).getNextStartedActivity();
		assertEquals(a, chat.getStringExtra("userId"));

		row(feed, 1).findViewById(R.id.inspect_talk_icon).performClick();
		ShopDynamicActivity shop = next(main, ShopDynamicActivity.class);
		// The title fills in after the shop loads, so it is polled for the shop's name.
		waitFor("shop page", () -> text(shop, R.id.shop_dynamic_name).equals("街角小店的动态"));
		click(shop, R.id.shop_details_call);
		assertEquals("tel:010-6000-1234", shadowOf(shop).getNextStartedActivity().getData().toString());
		click(shop, R.id.shop_dynamic_back_shop);
		// The back-to-shop button passes the shop's id 1 as mid.
		assertEquals("1", shadowOf(shop).getNextStartedActivity().getStringExtra("mid"));
	}

	/** D7: a pull on a user's page whose details did not load (the server refused them). */
	@Test
	public void userPagePulledWithoutItsDetails() throws Exception {
		signIn(newUser());
		Intent i = new Intent(JApplication.getInstance(), ShopDynamicActivity.class).putExtra("type", 1).putExtra("userId", "no-such-user");
		ShopDynamicActivity user = Robolectric.buildActivity(ShopDynamicActivity.class, i).setup().get();
		// The sleep gives the request time to come back before idle runs its result on the main
		// looper.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView p = (PullToRefreshListView) user.findViewById(R.id.pulltorefresh_product);
		pull(p);
		// Child 0 must keep a zero layout height after the pull.
		assertEquals(0, p.getChildAt(0).getLayoutParams().height);
	}

	@Test
	public void photoViewerOpensAtTappedPhotoAndPages() throws Exception {
		String a = newUser();
		// One post with pictures of widths 2, 3 and 5 lets each viewer page be told apart by
		// width.
		ok(upload(new PYQ("issue_friend_circle", a, picture(2, 4), picture(3, 4), picture(5, 4), null, null, null, "三张")));
		MainActivity main = dynamicTab(a);
		GridView photos = (GridView) row(feed(main, DynamicInsideFragment.class).getRefreshableView(), 0).findViewById(R.id.inspect_talk_gv);
		waitFor("photos", () -> photos.getChildCount() == 3);
		// Tapping item 2 must open the viewer at page 2, the width 5 picture.
		photos.performItemClick(photos.getChildAt(2), 2, 2);
		ActivityShowPhoto show = next(main, ActivityShowPhoto.class);
		HackyViewPager vp = (HackyViewPager) show.findViewById(R.id.vp);
		assertEquals(2, vp.getCurrentItem());
		assertEquals(5, shownWidth(show, vp));
		// A 250 pixel rightward drag goes back one page, to the width 3 picture.
		drag(vp, 50, 200, 300, 200, false);
		assertEquals(1, vp.getCurrentItem());
		assertEquals(3, shownWidth(show, vp));
	}

	/** Width of the picture on the viewer's current page, once loaded. */
	static int shownWidth(ActivityShowPhoto show, HackyViewPager vp) throws Exception {
		// The tag follows the android:switcher:<pager id>:<position> form that
		// FragmentPagerAdapter gives its fragments, so this finds the page shown now.
		Fragment f = show.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + vp.getCurrentItem());
		ImageView v = (ImageView) f.getView().findViewById(R.id.photoview);
		waitFor("picture", () -> v.getDrawable() != null);
		return ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	/** The long-press drag of the friend-circle photos: both ways, never onto or with the add tile. */
	@Test
	public void dragReorderKeepsTheAddTileLast() throws Exception {
		signIn(newUser());
		AddDynamicActivity add = addScreen("pyq");
		List<String> l = AddDynamicActivity.mSelectedImage;
		// Three fake paths go ahead of the end tile; notifyDataSetChanged and idle lay out the
		// four cells.
		l.addAll(0, Arrays.asList("p1", "p2", "p3"));
		GridView g = (GridView) add.findViewById(R.id.add_aynamic_pyq_gv);
		((android.widget.BaseAdapter) g.getAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		move(g, 0, 2);
		// The moved item is taken out and reinserted, so p1 p2 p3 becomes p2 p3 p1, not a swap of
		// p1 and p3.
		assertEquals(Arrays.asList("p2", "p3", "p1", "end"), l);
		move(g, 2, 0);
		assertEquals(Arrays.asList("p1", "p2", "p3", "end"), l);
		// Cell 3 is the add tile, so dropping onto it changes nothing.
		move(g, 1, 3);
		assertEquals(Arrays.asList("p1", "p2", "p3", "end"), l);
		// Dragging the add tile itself changes nothing either.
		move(g, 3, 0);
		assertEquals(Arrays.asList("p1", "p2", "p3", "end"), l);
	}

	/** A drag the parent takes over (a cancel) ends as a release does: a later plain swipe moves nothing. */
	@Test
	public void cancelledDragEndsTheDrag() throws Exception {
		signIn(newUser());
		for (String type : new String[] { "pyq", "hk" }) {
			AddDynamicActivity add = addScreen(type);
			List<String> l = AddDynamicActivity.mSelectedImage;
			l.addAll(0, Arrays.asList("p1", "p2", "p3"));
			GridView g = (GridView) add.findViewById(type.equals("pyq") ? R.id.add_aynamic_pyq_gv : R.id.add_aynamic_hk_gv);
			((android.widget.BaseAdapter) g.getAdapter()).notifyDataSetChanged();
			shadowOf(Looper.getMainLooper()).idle();
			View a = g.getChildAt(0), b = g.getChildAt(2);
			float x = a.getLeft() + a.getWidth() / 2, y = a.getTop() + a.getHeight() / 2;
			long t = SystemClock.uptimeMillis();
			// Down plus a second of looper time starts the long-press drag; the cancel must end
			// it, so the plain drag that follows moves nothing.
			g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, x, y, 0));
			drag(g, x, y, b.getLeft() + b.getWidth() / 2, b.getTop() + b.getHeight() / 2, false);
			// type is the assertion message, so a failure shows which grid broke.
			assertEquals(type, Arrays.asList("p1", "p2", "p3", "end"), l);
		}
	}

	/** D4, D5: a recycled row of a post without a place hides the address line. */
	@Test
	public void addressLineFollowsTheRowItIsReusedFor() throws Exception {
		String a = newUser();
		// Newest first, so row 0 is the post with no site and row 1 the one at 西湖.
		api("api", "issue_engagement", "uid", a, "content", "有地址", "site", "西湖");
		api("api", "issue_engagement", "uid", a, "content", "无地址", "site", "");
		MainActivity main = dynamicTab(a);
		tab(main, 2);
		ListView feed = feed(main, DynamicInsideFragment2.class).getRefreshableView();
		row(feed, 1);
		Intent i = new Intent(main, OnlyListViewActivity.class).putExtra("type", "我发布的约会").putExtra("name", "我").putExtra("header", "").putExtra("sex", "1");
		ListView mine = listOf(Robolectric.buildActivity(OnlyListViewActivity.class, i).setup().get());
		row(mine, 1);
		for (ListView list : new ListView[] { feed, mine }) {
			// getView(1, null) builds a fresh row that shows the address; passing that row back as
			// convertView for position 0 checks that the adapter hides the line again instead of
			// keeping the reused state.
			View v = list.getAdapter().getView(1, null, list);
			assertEquals(View.VISIBLE, v.findViewById(R.id.dynamic_address_lin).getVisibility());
			assertEquals(View.GONE, list.getAdapter().getView(0, v, list).findViewById(R.id.dynamic_address_lin).getVisibility());
		}
	}
}
