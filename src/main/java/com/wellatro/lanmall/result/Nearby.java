/*
 * Holds one nearby entry as twelve String fields, each empty until assigned, all of them printed
 * by toString. It is Serializable with serialVersionUID fixed at 1, so the stream id stays the
 * same when fields change.
 */
package com.wellatro.lanmall.result;

import java.io.Serializable;

public class Nearby implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String uid = "";
	public String cs = "";
	public String nickname = "";
	public String sex = "";
	public String header = "";
	public String shop_name = "";
	public String s_header = "";
	public String s_phone = "";
	/**
	 * latitude and longitude are kept as strings, so any arithmetic on them needs parsing first.
	 */
	public String latitude = "";
	public String longitude = "";
	public String meter = "";
	public String total_score = "";
	@Override
	public String toString() {
		return "Nearby [uid=" + uid + ", cs=" + cs + ", nickname=" + nickname
				+ ", sex=" + sex + ", header=" + header + ", shop_name="
				+ shop_name + ", s_header=" + s_header + ", s_phone=" + s_phone
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", meter=" + meter + ", total_score=" + total_score + "]";
	}
	
	
	
}
