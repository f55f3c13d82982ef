/*
 * Stand-in for the Easemob chat SDK 2.x chat manager (com.easemob.chat), written from this app's
 * callers: an in-process chat service. Login always succeeds and records the current user; all
 * messages sent between users live in one static in-memory list (EMMessage: from, to, text, time,
 * unread), so each is seen by both sides; the unread count is that of the current user's unread
 * incoming messages. login switches the current user, and with it the nick (kept per user);
 * sendMessage stores a message;
 * getConversation / getAllConversations (newest activity first) give EMConversation views of it.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	static final List<EMMessage> messages = new ArrayList<EMMessage>();
	String currentUser;
	private final Map<String, String> nicks = new HashMap<String, String>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		currentUser = username;
		callback.onSuccess();
	}

	/** Messages are held in memory already: nothing to load. */
	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		nicks.put(currentUser, nick);
		return true;
	}

	/** The nick the current user last gave updateCurrentUserNick; null when none. */
	public String getCurrentUserNick() {
		return nicks.get(currentUser);
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		synchronized (messages) {
			for (EMMessage m : messages)
				if (m.unread && m.to.equals(currentUser)) count++;
		}
		return count;
	}

	public void sendMessage(EMMessage message) {
		synchronized (messages) {
			messages.add(message);
		}
	}

	public EMConversation getConversation(String username) {
		return new EMConversation(username);
	}

	/** The current user's conversations, keyed by the other user, newest activity first. */
	public Map<String, EMConversation> getAllConversations() {
		Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
		if (currentUser == null) return conversations;
		synchronized (messages) {
			for (int i = messages.size() - 1; i >= 0; i--) {
				EMMessage m = messages.get(i);
				String other = currentUser.equals(m.from) ? m.to : currentUser.equals(m.to) ? m.from : null;
				if (other != null && !conversations.containsKey(other))
					conversations.put(other, new EMConversation(other));
			}
		}
		return conversations;
	}
}
