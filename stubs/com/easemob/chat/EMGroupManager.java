/*
 * Stand-in for the Easemob chat SDK 2.x group manager (com.easemob.chat), written from this app's
 * callers: the in-process chat stand-in has no groups, so loadAllGroups does nothing.
 */
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
