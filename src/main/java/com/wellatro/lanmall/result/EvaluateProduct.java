/*
 * Holds one evaluation entry as String fields that start empty; toString prints every field except
 * uid.
 */
package com.wellatro.lanmall.result;

public class EvaluateProduct {
	public String score = "";
	public String content = "";
	public String dateline = "";
	public String nickname = "";
	public String header = "";
	public String sex = "";
	public String uid = "";
	
	@Override
	public String toString() {
		return "EvaluateProduct [score=" + score + ", content=" + content
				+ ", dateline=" + dateline + ", nickname=" + nickname
				+ ", header=" + header + ", sex=" + sex + "]";
	}
	
}
