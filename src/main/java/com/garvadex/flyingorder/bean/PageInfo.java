/*
 * Holds one page of rows as unparsed JSON text.
 */
package com.garvadex.flyingorder.bean;

/**
 * 分页数据：rows 为列表的 JSON 文本。
 */
public class PageInfo {
	private String rows;

	public String getRows() {
		return rows;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}
}
