/*
 * Holds one record from a server list as plain strings. fastjson fills it through the setters,
 * pairing JSON keys with property names such as depart_time and apply_num. toString prints every
 * field for logging.
 */
package com.wellatro.lanmall;

import com.alibaba.fastjson.annotation.JSONField;

public class GroupGo {
	private String id;
	private String depart_time;
	private String group_num;
	private String is_t;
	private String title;
	private String name;
	private String apply_num;
	/**
	 * The JSON key "class" is a Java keyword, so this annotation maps it to mClass, which the
	 * getmClass and setmClass accessors expose.
	 */
	@JSONField(name = "class")
	private String mClass;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getmClass() {
		return mClass;
	}

	public void setmClass(String mClass) {
		this.mClass = mClass;
	}

	public String getDepart_time() {
		return depart_time;
	}

	public void setDepart_time(String depart_time) {
		this.depart_time = depart_time;
	}

	public String getGroup_num() {
		return group_num;
	}

	public void setGroup_num(String group_num) {
		this.group_num = group_num;
	}

	public String getIs_t() {
		return is_t;
	}

	public void setIs_t(String is_t) {
		this.is_t = is_t;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApply_num() {
		return apply_num;
	}

	public void setApply_num(String apply_num) {
		this.apply_num = apply_num;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "GroupGo [id=" + id + ", depart_time=" + depart_time
				+ ", group_num=" + group_num + ", is_t=" + is_t + ", title="
				+ title + ", name=" + name + ", apply_num=" + apply_num
				+ ", mClass=" + mClass + "]";
	}

}
