/*
 * Wraps a page of ProDetails with an int total on top of HttpBaseResult; toString prints only
 * data.
 */
package com.wellatro.lanmall.result;

import java.util.ArrayList;

public class ProDetailsListResult extends HttpBaseResult {

	public ArrayList<ProDetails> data;
	
	public int total; 

	@Override
	public String toString() {
		return "ProDetailsResult [data=" + data + "]";
	}
	
}
