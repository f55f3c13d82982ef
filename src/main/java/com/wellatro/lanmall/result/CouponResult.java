/*
 * Wraps a list of Coupon records and an int total on top of HttpBaseResult.
 */
package com.wellatro.lanmall.result;

import java.util.ArrayList;

public class CouponResult extends HttpBaseResult {

	public ArrayList<Coupon> data;
	
	public int total;

	@Override
	public String toString() {
		return "CouponResult [data=" + data + ", total=" + total + "]";
	}
	
}
