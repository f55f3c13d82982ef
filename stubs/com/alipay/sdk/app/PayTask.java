/*
 * Billing stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app), written from this
 * app's caller (zhifubao.Alipay): there is no payment service, so pay always answers unpaid
 * (resultStatus 6001). Only a test (a Robolectric shadow in src/test) may make it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={unpaid: no payment service};result={}";
	}
}
