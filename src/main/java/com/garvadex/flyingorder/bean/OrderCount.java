/*
 * Holds three order counts (finished, total and unfinished) with plain getters and setters.
 */
package com.garvadex.flyingorder.bean;

public class OrderCount {
	// 完成
	private int finishCount;
	// 总单量
	private int totalCount;
	// 未完成
	private int unfinishCount;

	public int getFinishCount() {
		return finishCount;
	}
	
	public void setFinishCount(int finishCount) {
		this.finishCount = finishCount;
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
	/**
	 * Setters are independent, so nothing keeps the total equal to the other two added up.
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
	public int getUnfinishCount() {
		return unfinishCount;
	}
	
	public void setUnfinishCount(int unfinishCount) {
		this.unfinishCount = unfinishCount;
	}
}
