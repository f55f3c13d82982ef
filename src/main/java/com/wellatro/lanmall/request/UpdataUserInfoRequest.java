package com.wellatro.lanmall.request;

import java.io.File;

/**
 * Profile update, sent as multipart; pic is left out when null.
 */
public class UpdataUserInfoRequest implements HttpParams {

	private String api;
	private String uid;
	private File pic;
	private String name;
	private String sex;

	public UpdataUserInfoRequest(String api, String uid, File pic, String name, String sex) {
		this.api = api;
		this.uid = uid;
		this.pic = pic;
		this.name = name;
		this.sex = sex;
	}
}
