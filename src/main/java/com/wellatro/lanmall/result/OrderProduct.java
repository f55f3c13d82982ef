/*
 * Holds one order record: order_sn, price and total fields, the s_ delivery fields and the display
 * fields shop_name, s_header and img, all Strings starting empty, plus a nested list of Product
 * lines. It is Serializable, and Product is too, so the nested list serializes with it. No
 * serialVersionUID is declared, so the JVM derives one from the class structure and adding or
 * removing a field changes it.
 */
package com.wellatro.lanmall.result;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderProduct implements Serializable {
	/**
	 * Stays null until assigned; toString then prints it as "null".
	 */
	public ArrayList<Product> product;
	
	public String id = "";
	public String name = "";
	public String price = "";
	public String postage = "";
	public String mid = "";
	public String uid = "";
	public String order_sn = "";
	public String total_price = "";
	public String state = "";
	public String expressage = "";	
	public String expressage_num = "";	
	
	public String s_name = "";
	public String s_phone = "";
	public String s_area = "";
	public String s_address = "";
	public String dateline = "";
	public String m_dateline = "";
	public String is_e = "";
	
	public String did = "";
	
	public String shop_name = "";  // 商家名
	public String s_header = "";  // 商家头像
	public String img = "";  // 商品缩略图
	
	public String full = "";
	public String minus = "";
	/**
	 * Prints every String field in declaration order, then the product list last.
	 */
	@Override
	public String toString() {
		return "OrderProduct [id=" + id + ", name=" + name + ", price="
				+ price + ", postage=" + postage + ", mid=" + mid + ", uid="
				+ uid + ", order_sn=" + order_sn + ", total_price="
				+ total_price + ", state=" + state + ", expressage="
				+ expressage + ", expressage_num=" + expressage_num
				+ ", s_name=" + s_name + ", s_phone=" + s_phone + ", s_area="
				+ s_area + ", s_address=" + s_address + ", dateline="
				+ dateline + ", m_dateline=" + m_dateline + ", is_e=" + is_e
				+ ", did=" + did + ", shop_name=" + shop_name + ", s_header="
				+ s_header + ", img=" + img + ", full=" + full + ", minus="
				+ minus + ", Product=" + product + "]";
	}
	
	
	
	
}
