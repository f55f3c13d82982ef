package com.wellatro.lanmall.result;

/**
 * Common part of every reply: s is 0 on success, e the error text.
 */
public class HttpBaseResult {
	public int s;
	public String e = "";

	public int getS() {
		return s;
	}
}
