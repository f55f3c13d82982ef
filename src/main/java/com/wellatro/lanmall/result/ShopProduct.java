package com.wellatro.lanmall.result;

import java.io.Serializable;

/**
 * A product of the cart. count and isChecked are the cart's own state: one piece, checked.
 */
public class ShopProduct implements Serializable {
	public String id = "";
	public String mid = "";
	public String shop_name = "";
	public String s_header = "";
	public String name = "";
	public String price = "";
	public String postage = "";
	public String img = "";
	public String dateline = "";

	public int count = 1;
	public boolean isChecked = true;
}
