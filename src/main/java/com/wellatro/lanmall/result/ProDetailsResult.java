/*
 * Wraps a single ProDetails; toString requires data to be non-null.
 */
package com.wellatro.lanmall.result;

public class ProDetailsResult extends HttpBaseResult {

	public ProDetails data;

	@Override
	public String toString() {
		return "ProDetailsResult [data=" + data.toString() + "]";
	}
	
}
