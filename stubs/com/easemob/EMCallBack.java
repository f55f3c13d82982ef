/*
 * Stand-in for the Easemob chat SDK 2.x callback interface (com.easemob), written from this app's
 * callers (SplashActivity's login).
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
