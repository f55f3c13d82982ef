/*
 * Holds one coupon record as public String fields, each starting as the empty string so an unset
 * field reads as "" rather than null. toString joins all thirteen fields into one line, and the
 * class is not Serializable.
 */
package com.wellatro.lanmall.result;

public class Coupon {
	public String id = "";
	public String mid = "";
	public String did = "";
	public String money = "";
	public String full = "";
	public String limit = "";
	public String begin_date = "";
	public String end_date = "";
	public String dateline = "";
	
	public String shop_name = "";
	public String already_get = "";
	public String already_use = "";
	
	
	public String is_y = "";

	@Override
	public String toString() {
		return "Coupon [id=" + id + ", mid=" + mid + ", did=" + did
				+ ", money=" + money + ", full=" + full + ", limit=" + limit
				+ ", begin_date=" + begin_date + ", end_date=" + end_date
				+ ", dateline=" + dateline + ", shop_name=" + shop_name
				+ ", already_get=" + already_get + ", already_use=" + already_use
				+ ", is_y=" + is_y + "]";
	}

	
	
	
	
}
