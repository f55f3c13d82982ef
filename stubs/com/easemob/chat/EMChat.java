/*
 * Stand-in for the Easemob chat SDK 2.x entry class (com.easemob.chat), written from this app's
 * callers: the in-process chat stand-in has no debug output to switch, so setDebugMode does nothing.
 */
package com.easemob.chat;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
	}
}
