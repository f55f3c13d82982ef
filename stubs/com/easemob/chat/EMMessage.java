/*
 * Stand-in for the Easemob chat SDK 2.x message (com.easemob.chat), written from this app's
 * callers: one text message of the in-process chat stand-in, kept once in EMChatManager's store
 * and seen by both users (sender and receiver); unread is true until the receiver reads it.
 */
package com.easemob.chat;

public class EMMessage {
	final String from;
	final String to;
	final String text;
	final long time;
	boolean unread = true;

	EMMessage(String from, String to, String text, long time) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.time = time;
	}
}
