/*
 * Carries one request's values (api, a user id, a picture file, s_phone and is_p), set together by
 * the constructor and exposed through unchecked getters and setters. As an HttpParams it is
 * Serializable, and its String and File fields serialize as well.
 */
package com.wellatro.lanmall.request;

import java.io.File;

public class UpdataShopInfoRequest implements HttpParams {
	
	private String api;
	private String uid;
	private File pic;
	private String s_phone;
	private String is_p;
	
	
	
	public String getIs_p() {
		return is_p;
	}
	public void setIs_p(String is_p) {
		this.is_p = is_p;
	}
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
	public String getS_phone() {
		return s_phone;
	}
	public void setS_phone(String s_phone) {
		this.s_phone = s_phone;
	}
	
	
	/**
	 * is_p comes last here even though its getter and setter are listed first.
	 */
	public UpdataShopInfoRequest(String api, String uid, File pic, String s_phone, String is_p) {
		super();
		this.api = api;
		this.uid = uid;
		this.pic = pic;
		this.s_phone = s_phone;
		this.is_p = is_p;
	}
	
	
	
	
	
}
