package com.wellatro.lanmall.http;

/**
 * Outcome of a multipart post, delivered on the main thread: the reply body, or a message to show.
 */
public interface HttpCallback {
	void success(String result);

	void fail(String result);
}
