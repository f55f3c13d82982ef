/*
 * Holds the details of one item as String fields that start empty, plus a list of Photo images. It
 * is Serializable with serialVersionUID fixed at 1, and Photo also fixes its id, so the nested
 * list serializes with it. toString prints only a subset of the fields.
 */
package com.wellatro.lanmall.result;

import java.io.Serializable;
import java.util.ArrayList;

public class ProDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String id = "";
	public String uid = "";
	public String mid = "";
	public String cs = "";
	public String nickname = "";
	public String header = "";
	public String state = "";
	public String name = "";
	public String price = "";
	public String inventory = "";
	public String postage = "";
	public String describe = "";
	public String sales = "";
	public String dateline = "";
	public String shop_name = "";
	public String s_header = "";
	public String total_score = "";
	public String commodity_num = "";
	public String content = "";
	public String site = "";
	public String sex = "";
	public String title = ""; 
	/**
	 * Starts null; toString calls img.toString(), so it must be assigned before the object is
	 * logged.
	 */
	public ArrayList<Photo> img;
	
	@Override
	public String toString() {
		return "ProDetails [id=" + id + ", mid=" + mid + ", state=" + state
				+ ", name=" + name + ", price=" + price + ", inventory="
				+ inventory + ", postage=" + postage + ", describe="
				+ describe + ", sales=" + sales + ", dateline=" + dateline
				+ ", shop_name=" + shop_name + ", s_header=" + s_header
				+ ", total_score=" + total_score + ", commodity_num="
				+ commodity_num + ", img=" + img.toString() + "]";
	}
	
	
	
	
}
