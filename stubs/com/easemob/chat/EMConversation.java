/*
 * Stand-in for the Easemob chat SDK 2.x conversation (com.easemob.chat), written from this app's
 * chat screens: a view of EMChatManager's in-memory store, namely the messages between the
 * current user and one other user (getUserName), read afresh at each call. getAllMessages is
 * oldest first; getUnreadMsgCount and markAllMessagesAsRead concern the other user's messages
 * to the current user; getLastMessage is null when there are none.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EMConversation {
	private final String username;

	EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	public List<EMMessage> getAllMessages() {
		String me = EMChatManager.getInstance().currentUser;
		List<EMMessage> list = new ArrayList<EMMessage>();
		synchronized (EMChatManager.messages) {
			for (EMMessage m : EMChatManager.messages)
				if (Objects.equals(m.from, me) && Objects.equals(m.to, username)
						|| Objects.equals(m.from, username) && Objects.equals(m.to, me)) list.add(m);
		}
		return list;
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage m : getAllMessages())
			if (m.unread && Objects.equals(m.from, username)) count++;
		return count;
	}

	public void markAllMessagesAsRead() {
		for (EMMessage m : getAllMessages())
			if (Objects.equals(m.from, username)) m.unread = false;
	}

	public EMMessage getLastMessage() {
		List<EMMessage> list = getAllMessages();
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}
}
