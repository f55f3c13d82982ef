/*
 * Holds one image reference with its width and height; img is null and both sizes are 0 until
 * assigned.
 */
package com.wellatro.lanmall.result;

import java.io.Serializable;

public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String img;
	public int width;
	public int height;
	@Override
	public String toString() {
		return "Photo [img=" + img + ", width=" + width + ", height=" + height
				+ "]";
	}
	
	
}
