/*
 * Checks chat under Robolectric: the chat screen opened from products, shops and user pages, the
 * messages list and the mine tab's badge. Messages go through EMChatManager, and signIn switches
 * accounts inside one process, so one account's message shows up in the other's list after
 * switching. Rows are read through list adapters, and the messages list's result is handed back to
 * the mine tab by hand.
 */
package com.wellatro.lanmall;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.wellatro.lanmall.activity.ChatActivity;
import com.wellatro.lanmall.activity.HeaderPhotoActivity;
import com.wellatro.lanmall.activity.MainActivity;
import com.wellatro.lanmall.activity.MessageActivity;
import com.wellatro.lanmall.activity.ProductDetailsActivity;
import com.wellatro.lanmall.activity.ShopDetailsActivity;
import com.wellatro.lanmall.activity.ShopDynamicActivity;
import com.wellatro.lanmall.fragment.FragmentMine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat through the in-process chat stand-in: the chat screen, the messages list and the mine tab's badge. */
public class ChatTest extends AppTest {

	/** The texts the chat screen's rows show, oldest first. */
	private static List<String> chatRows(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		// Builds every row from the adapter with no recycled view, so rows off screen are counted
		// too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(rowText(list, i, R.id.tv_chatcontent));
		return rows;
	}

	private static String rowText(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		click(chat, R.id.btn_send);
	}

	private static boolean badgeOn() {
		// Reads the static view FragmentMine holds, that is, the mine tab created last.
		return FragmentMine.idea_alert.getVisibility() == View.VISIBLE;
	}

	/** The messages list opened from the mine tab's 消息 (for a result). */
	private static ActivityController<MessageActivity> messages(MainActivity main) {
		click(main, R.id.f_mine_idea);
		// Builds the activity from the intent the mine tab started, so it carries that request.
		return Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** Leaves the messages list back to the mine tab, which gets its result. */
	private static void back(MainActivity main, MessageActivity m) {
		m.finish();
		// Hands the list's result code, with no data, to the mine tab; after this the badge is off
		// in messagesListAndBadge.
		shadowOf(main).receiveResult(m.getIntent(), shadowOf(m).getResultCode(), null);
	}

	/** The row of the conversation with uid in the messages list. */
	private static int row(MessageActivity m, String uid) {
		ListAdapter a = ((ListView) m.findViewById(R.id.list)).getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (((EMConversation) a.getItem(i)).getUserName().equals(uid)) return i;
		// Fails the test when no conversation with uid is listed.
		throw new AssertionError("no conversation with " + uid);
	}

	/** Taps the row of the conversation with uid; returns the chat it opens. */
	private static ChatActivity openRow(MessageActivity m, String uid) {
		ListView list = (ListView) m.findViewById(R.id.list);
		int i = row(m, uid);
		// Clicks with a built row view because the list's children are not laid out.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return next(m, ChatActivity.class);
	}

	@Test
	public void chatFromProductDetails() throws Exception {
		signIn(newUser());
		ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
				new Intent().putExtra("id", "32")).setup().get();
		waitFor("product", () -> text(details, R.id.product_details_name).equals("街角小店"));
		click(details, R.id.product_details_talk_lin);
		ChatActivity chat = next(details, ChatActivity.class);
		assertEquals("街角小店", text(chat, R.id.textview_title_mid));
		// Whitespace only is refused with a toast and adds no row.
		send(chat, "   ");
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, chatRows(chat).size());
		send(chat, "这个还有货吗");
		assertEquals("[这个还有货吗]", chatRows(chat).toString());
		// Sending clears the input.
		assertEquals("", text(chat, R.id.et_sendmessage));
	}

	@Test
	public void messagesListAndBadge() throws Exception {
		String me = newUser(), other = newUser();
		signIn(other);
		// Sent as other, so me later sees one conversation holding two unread messages, the newer
		// one as preview.
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("你好", me));
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("在吗", me));
		signIn(me);
		MainActivity main = mineTab();
		assertTrue(badgeOn());
		ActivityController<MessageActivity> c = messages(main);
		ListView list = (ListView) c.get().findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(other, rowText(list, 0, R.id.name));
		assertEquals("在吗", rowText(list, 0, R.id.message));
		assertEquals("2", rowText(list, 0, R.id.unread_msg_number));
		// Paused while the chat is open and resumed after, so the list reloads and hides the
		// unread count.
		c.pause();
		ChatActivity chat = openRow(c.get(), other);
		assertEquals("[你好, 在吗]", chatRows(chat).toString());
		chat.finish();
		c.resume();
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.unread_msg_number).getVisibility());
		back(main, c.get());
		assertTrue(!badgeOn());
	}

	@Test
	public void twoAccountsOnOneDevice() throws Exception {
		String a = newUser();
		signIn(a);
		// Builds the main screen as a before a contacts shop 1.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the mine tab's user info", () -> true);
		ShopDetailsActivity shop = Robolectric.buildActivity(ShopDetailsActivity.class,
				new Intent().putExtra("type", 1).putExtra("mid", "1")).setup().get();
		waitFor("shop", () -> text(shop, R.id.textview_title_mid).equals("街角小店"));
		click(shop, R.id.shop_details_contact);
		send(next(shop, ChatActivity.class), "可以送货吗");

		// Shop 1 sees one unread message from a, listed and titled with a's nickname.
		signIn("1");
		MainActivity main = mineTab();
		assertTrue(badgeOn());
		MessageActivity m = messages(main).get();
		ListView list = (ListView) m.findViewById(R.id.list);
		assertEquals("1", rowText(list, row(m, a), R.id.unread_msg_number));
		assertEquals(userInfo(a).get("nickname"), rowText(list, row(m, a), R.id.name));
		ChatActivity chat = openRow(m, a);
		assertEquals(userInfo(a).get("nickname"), text(chat, R.id.textview_title_mid));
		send(chat, "可以");
		assertEquals("[可以送货吗, 可以]", chatRows(chat).toString());

		// Back as a, the shop's reply is listed under the shop name with one unread.
		signIn(a);
		m = messages(mineTab()).get();
		list = (ListView) m.findViewById(R.id.list);
		assertEquals("街角小店", rowText(list, row(m, "1"), R.id.name));
		assertEquals("可以", rowText(list, row(m, "1"), R.id.message));
		assertEquals("1", rowText(list, row(m, "1"), R.id.unread_msg_number));
	}

	@Test
	public void profileNicknameNamesMyMessages() throws Exception {
		String a = newUser(), c = newUser();
		signIn(a);
		MainActivity main = mineTab();
		// Taps again until a started activity is recorded.
		waitFor("profile", () -> {
			FragmentMine.f_mine_img.performClick();
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		HeaderPhotoActivity profile = next(main, HeaderPhotoActivity.class);
		// The nickname field is filled with one starting with "用户" before it is replaced.
		waitFor("nickname", () -> text(profile, R.id.personal_information_name).startsWith("用户"));
		((EditText) profile.findViewById(R.id.personal_information_name)).setText("小林");
		click(profile, R.id.imagebutton_title_right_layout);
		// The profile screen closes once the nickname is saved.
		waitFor("saved", profile::isFinishing);

		ShopDynamicActivity page = Robolectric.buildActivity(ShopDynamicActivity.class,
				new Intent().putExtra("type", 1).putExtra("userId", c)).setup().get();
		waitFor("page", () -> page.findViewById(R.id.shop_dynamic_chat).getVisibility() == View.VISIBLE);
		click(page, R.id.shop_dynamic_chat);
		send(next(page, ChatActivity.class), "周末换吗");

		// c answers on the same device: its message carries its own name, not the one a saved
		signIn(c);
		MessageActivity m = messages(mineTab()).get();
		// c sees a under the new nickname 小林.
		assertEquals("小林", rowText((ListView) m.findViewById(R.id.list), row(m, a), R.id.name));
		send(openRow(m, a), "换");
		signIn(a);
		m = messages(mineTab()).get();
		// a sees c's reply under c's own nickname.
		assertEquals(userInfo(c).get("nickname"), rowText((ListView) m.findViewById(R.id.list), row(m, c), R.id.name));
	}
}
