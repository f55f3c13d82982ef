/*
 * Wraps a list of Nearby entries on top of HttpBaseResult.
 */
package com.wellatro.lanmall.result;

import java.util.ArrayList;

public class NearbyListResult extends HttpBaseResult {

	public ArrayList<Nearby> data;

	@Override
	public String toString() {
		// data.toString() is called directly, so data must be non-null.
		return "ProDetailsResult [data=" + data.toString() + "]";
	}
	
}
