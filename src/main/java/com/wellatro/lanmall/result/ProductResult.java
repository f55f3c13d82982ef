/*
 * Wraps a Product list and an int total on top of HttpBaseResult.
 */
package com.wellatro.lanmall.result;

import java.util.ArrayList;

public class ProductResult extends HttpBaseResult {

	public ArrayList<Product> data;
	
	public int total;
}
