/*
 * Stand-in for the Easemob chat SDK 2.x chat manager (com.easemob.chat), written from this app's
 * callers: an in-process chat service. Login always succeeds and records the current user; all
 * messages sent between users live in one static in-memory list (EMMessage: from, to, text, time,
 * unread), so each is seen by both sides; the unread count is that of the current user's unread
 * incoming messages.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	static final List<EMMessage> messages = new ArrayList<EMMessage>();
	String currentUser;
	String currentUserNick;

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
		currentUserNick = nick;
		return true;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		synchronized (messages) {
			for (EMMessage m : messages)
				if (m.unread && m.to.equals(currentUser)) count++;
		}
		return count;
	}
}
