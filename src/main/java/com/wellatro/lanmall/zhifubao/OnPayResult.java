package com.wellatro.lanmall.zhifubao;

/**
 * Result of an Alipay payment, called on the UI thread.
 */
public interface OnPayResult {
	void payOk();

	void payFail(String code, String msg);
}
