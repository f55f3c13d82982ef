/*
 * Wraps a list of ShopProduct on top of HttpBaseResult; toString prints that list.
 */
package com.wellatro.lanmall.result;

import java.util.ArrayList;

public class ShopProductResult extends HttpBaseResult {

	public ArrayList<ShopProduct> data;

	@Override
	public String toString() {
		return "OrderProductResult [data=" + data + "]";
	}
	
	
	
	
}
