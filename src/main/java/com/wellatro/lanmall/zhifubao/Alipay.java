package com.wellatro.lanmall.zhifubao;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * Hands an order to the payment SDK on a background thread and reports its answer on the UI
 * thread: resultStatus "9000" is paid, anything else a failure with the SDK's memo.
 */
public class Alipay {
	private Activity activity;
	private OnPayResult onPayResult;

	public Alipay(Activity activity, OnPayResult onPayResult) {
		this.activity = activity;
		this.onPayResult = onPayResult;
	}

	public void pay(String subject, String body, String totalPrice, String outTradeNo) {
		final String orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + totalPrice + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				final String status = value(result, "resultStatus");
				final String memo = value(result, "memo");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(status)) onPayResult.payOk();
						else onPayResult.payFail(status, memo);
					}
				});
			}
		}).start();
	}

	/** Reads key={value} out of the SDK's answer key={..};key={..}. */
	private static String value(String result, String key) {
		for (String part : result.split(";")) {
			if (part.startsWith(key + "={") && part.endsWith("}"))
				return part.substring(key.length() + 2, part.length() - 1);
		}
		return "";
	}
}
