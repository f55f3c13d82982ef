/*
 * Holds one list response: data carries the GroupGo records, total and suibian are kept as
 * strings, and the common fields come from HttpBaseResult.
 */
package com.wellatro.lanmall;

import com.wellatro.lanmall.result.HttpBaseResult;

import java.util.List;

public class GroupGoResult extends HttpBaseResult {
	private List<GroupGo> data;
	private String total;
	private String suibian;

	public String getSuibian() {
		return suibian;
	}

	public void setSuibian(String suibian) {
		this.suibian = suibian;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<GroupGo> getData() {
		return data;
	}

	public void setData(List<GroupGo> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "GroupGoResult [data=" + data + ", total=" + total
				+ ", suibian=" + suibian + "]";
	}

}
