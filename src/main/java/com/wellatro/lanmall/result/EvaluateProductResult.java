/*
 * Wraps a list of EvaluateProduct entries on top of HttpBaseResult.
 */
package com.wellatro.lanmall.result;

import java.util.ArrayList;

public class EvaluateProductResult extends HttpBaseResult {

	public ArrayList<EvaluateProduct> data;

	@Override
	public String toString() {
		// Calls data.toString() directly, so data must be non-null here.
		return "EvaluateProductResult [data=" + data.toString() + "]";
	}
	
	
	
}
