/*
 * Holds one request's values as plain fields: api, a user id, a picture file and six text fields,
 * all set together by the constructor and then read or replaced through getters and setters.
 * Through HttpParams it is Serializable, and its String and java.io.File fields serialize too, so
 * a whole instance can be written out. Nothing is checked, so any field may be null.
 */
package com.wellatro.lanmall.request;

import java.io.File;

public class MerchantAttenRequest implements HttpParams {
	
	private String api;
	private String uid;
	/**
	 * Only the File reference is kept; the file is not opened or read here.
	 */
	private File pic;
	private String shop_name;
	private String true_name;
	private String identity;
	private String bank_num;
	private String weixin_num;
	
	
	public String getApi() {
		return api;
	}
	public void setApi(String api) {
		this.api = api;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public File getPic() {
		return pic;
	}
	public void setPic(File pic) {
		this.pic = pic;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public String getTrue_name() {
		return true_name;
	}
	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public String getBank_num() {
		return bank_num;
	}
	public void setBank_num(String bank_num) {
		this.bank_num = bank_num;
	}
	public String getWeixin_num() {
		return weixin_num;
	}
	public void setWeixin_num(String weixin_num) {
		this.weixin_num = weixin_num;
	}
	
	
	/**
	 * Sets all eight fields in one call in field order, so neighbouring String arguments can be
	 * swapped without any compile error.
	 */
	public MerchantAttenRequest(String api, String uid, File pic,
			String shop_name, String true_name, String identity,
			String bank_num, String weixin_num) {
		super();
		this.api = api;
		this.uid = uid;
		this.pic = pic;
		this.shop_name = shop_name;
		this.true_name = true_name;
		this.identity = identity;
		this.bank_num = bank_num;
		this.weixin_num = weixin_num;
	}
	
	
	
	
	
}
