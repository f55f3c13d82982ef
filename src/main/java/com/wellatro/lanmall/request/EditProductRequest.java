package com.wellatro.lanmall.request;

import java.io.File;

/**
 * Edited product (id), sent as multipart with its whole image set; null files are left out.
 */
public class EditProductRequest implements HttpParams {

	private String api;
	private String id;
	private File img0;
	private File img1;
	private File img2;
	private File img3;
	private File img4;
	private String name;
	private String price;
	private String inventory;
	private String postage;
	private String describe;
	/**
	 * The only caller passes "", and nothing shows its meaning.
	 */
	private String keyword;

	public EditProductRequest(String api, String id, File img0, File img1, File img2,
			File img3, File img4, String name, String price, String inventory,
			String postage, String describe, String keyword) {
		this.api = api;
		this.id = id;
		this.img0 = img0;
		this.img1 = img1;
		this.img2 = img2;
		this.img3 = img3;
		this.img4 = img4;
		this.name = name;
		this.price = price;
		this.inventory = inventory;
		this.postage = postage;
		this.describe = describe;
		this.keyword = keyword;
	}
}
