/*
 * Holds one item line as String fields that default to empty and three int fields that default to
 * 0, and it is the element type of the nested list in OrderProduct. It is Serializable without a
 * serialVersionUID, so the JVM derives one from the class shape. toString prints every field
 * except commodity_num and shop_name.
 */
package com.wellatro.lanmall.result;

import java.io.Serializable;

public class Product implements Serializable {
	public String id = "";
	public String info = "";
	public String num = "";
	public String mid = "";
	public String money = "";
	public String state = "";
	public String name = "";
	public String price = "";
	public String inventory = "";
	public String img = "";
	public String postage = "";
	public String describe = "";
	public String sales = "";
	public String dateline = "";
	public String dateline_s = "";
	public String content = "";
	public String commodity_num = "";
	public int width;
	public int height;
	public int score;
	public String shop_name = "";	
	
	
	@Override
	public String toString() {
		return "Product [id=" + id + ", mid=" + mid + ", money=" + money
				+ ", state=" + state + ", name=" + name + ", price=" + price
				+ ", inventory=" + inventory + ", img=" + img + ", info="
				+ info + ", num=" + num + ", postage=" + postage
				+ ", describe=" + describe + ", sales=" + sales + ", dateline="
				+ dateline + ", dateline_s=" + dateline_s + ", content="
				+ content + ", width=" + width + ", height=" + height
				+ ", score=" + score + "]";
	}
}
