/*
 * Stand-in for the Easemob chat SDK 2.x message (com.easemob.chat), written from this app's
 * callers: one text message of the in-process chat stand-in, kept once in EMChatManager's store
 * and seen by both users (sender and receiver); unread is true until the receiver reads it.
 * Members: createTxtSendMessage (from the current user), getFrom, getTo, getMsgTime (millis),
 * getText (the SDK keeps the text in a TextMessageBody; the stand-in keeps it here), and the
 * string extension attributes setAttribute / getStringAttribute.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	final String from;
	final String to;
	final String text;
	final long time;
	boolean unread = true;
	private final Map<String, String> attributes = new HashMap<String, String>();

	EMMessage(String from, String to, String text, long time) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.time = time;
	}

	/** A text message from the current user to username, stamped now; EMChatManager.sendMessage stores it. */
	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(EMChatManager.getInstance().currentUser, username, content, System.currentTimeMillis());
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return time;
	}

	public String getText() {
		return text;
	}

	public void setAttribute(String attr, String value) {
		attributes.put(attr, value);
	}

	public String getStringAttribute(String attr, String defaultValue) {
		String value = attributes.get(attr);
		return value == null ? defaultValue : value;
	}
}
