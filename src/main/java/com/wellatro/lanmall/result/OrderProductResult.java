/*
 * Wraps a list of OrderProduct records plus an int indent_num on top of HttpBaseResult; toString
 * prints only data.
 */
package com.wellatro.lanmall.result;

import java.util.ArrayList;

public class OrderProductResult extends HttpBaseResult {

	public ArrayList<OrderProduct> data;
	
	public int indent_num;

	@Override
	public String toString() {
		return "OrderProductResult [data=" + data + "]";
	}
	
}
