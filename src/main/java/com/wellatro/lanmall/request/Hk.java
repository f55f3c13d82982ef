/*
 * Holds one exchange post's fields, each set once by the constructor and never changed or read
 * here. With private fields and no getters, only reflection can read them.
 */
package com.wellatro.lanmall.request;

import java.io.File;

/**
 * Exchange ("换客") post with up to six images, sent as multipart; null files are left out.
 */
public class Hk implements HttpParams {

	private String api;
	private String uid;
	private File img0;
	private File img1;
	private File img2;
	private File img3;
	private File img4;
	private File img5;
	private String title;
	private String content;
	private String site;
	/**
	 * Coordinates are kept as text, unparsed and unchecked.
	 */
	private String longitude;
	private String latitude;

	/**
	 * Stores each argument in its field of the same name; any of img0 to img5 may be null.
	 */
	public Hk(String api, String uid, File img0, File img1, File img2, File img3,
			File img4, File img5, String title, String content, String site,
			String longitude, String latitude) {
		this.api = api;
		this.uid = uid;
		this.img0 = img0;
		this.img1 = img1;
		this.img2 = img2;
		this.img3 = img3;
		this.img4 = img4;
		this.img5 = img5;
		this.title = title;
		this.content = content;
		this.site = site;
		this.longitude = longitude;
		this.latitude = latitude;
	}
}
