/*
 * Holds one order and one of its detail records as received, mostly as strings and boxed numbers
 * with plain getters and setters. Dates are kept as ready-made strings. The only derived value is
 * getOrderDetailStatusName, which turns the detail status code and the payment status name into a
 * display label.
 */
package com.garvadex.flyingorder.bean;

import android.text.TextUtils;

/**
 * 订单实体类
 */
public class OrderInfo {
	
	//订单id
	private Integer id;
	
	//提货地点名称
	private String pickUpAddressName;
	
	//卸货地点名称
	private String getDownAddressName;
	
	//车种类型名称
	private String containerTypeName;
	
	//总取柜数
	private Integer totalCount;
	
	//未完成单数
	private Integer missedCount;
	
	//订单完成或者未完成单数(公共)
	private Integer receivedCount;
	
	//订单价格
	private Double price;
	
	//已付价格
	private Double paid;
	
	//订单状态
	private String status;
	
	//创建人, 下单人
	private String creator;
	
	//货物需求
	private String demand;
	
	//预约单上传地址
	private String reservationListUrl;
	
	//创建日期（订单）
	private String createDateStr;
	
	//更改日期(订单)
	private String modifyDateStr;
	
	//提货开始日期
	private String startDateStr;
	
	//提货结束日期
	private String endDateStr;
	
	//取柜开始日期
	private String cStartDateStr;
	
	//取柜结束日期
	private String cEndDateStr;
	
	//司机id
	private String driverId;
	
	//支付日期
	private String payDateStr;
	
	//公司简称
	private String companyShortName;
	
	//订单详情状态, 1:正常，	  2:取消，  3:完成，  其他:无
	private int orderDetailStatus;
	
	//回单地址
	private String receiptUrl;
	
	//派送时间（订单详情）
	private String orderDetailCreateDateStr;

	//公司电话
	private String companyPhone;
	
	private Integer orderDetailId;
	
	/**
	 * Set on its own; nothing here derives it from status.
	 */
	private String statusName;
	//订单运价
	private Double orderDetailDeliveryCost;
	
	//支付状态名称
	private String payStatusName;
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPickUpAddressName() {
		return pickUpAddressName;
	}

	public void setPickUpAddressName(String pickUpAddressName) {
		this.pickUpAddressName = pickUpAddressName;
	}

	public String getGetDownAddressName() {
		return getDownAddressName;
	}

	public void setGetDownAddressName(String getDownAddressName) {
		this.getDownAddressName = getDownAddressName;
	}

	public String getContainerTypeName() {
		return containerTypeName;
	}

	public void setContainerTypeName(String containerTypeName) {
		this.containerTypeName = containerTypeName;
	}

	/**
	 * Boxed counts and prices may be null, and unboxing a null into int or double throws
	 * NullPointerException.
	 */
	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getMissedCount() {
		return missedCount;
	}

	/**
	 * Like the other counts, set independently; no code checks missed against totalCount.
	 */
	public void setMissedCount(Integer missedCount) {
		this.missedCount = missedCount;
	}

	public Integer getReceivedCount() {
		return receivedCount;
	}

	public void setReceivedCount(Integer receivedCount) {
		this.receivedCount = receivedCount;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	/**
	 * Stored apart from price; no method compares the two or computes what remains owed.
	 */
	public Double getPaid() {
		return paid;
	}

	public void setPaid(Double paid) {
		this.paid = paid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getDemand() {
		return demand;
	}

	public void setDemand(String demand) {
		this.demand = demand;
	}

	public String getReservationListUrl() {
		return reservationListUrl;
	}

	public void setReservationListUrl(String reservationListUrl) {
		this.reservationListUrl = reservationListUrl;
	}

	public String getCreateDateStr() {
		return createDateStr;
	}

	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}

	public String getModifyDateStr() {
		return modifyDateStr;
	}

	public void setModifyDateStr(String modifyDateStr) {
		this.modifyDateStr = modifyDateStr;
	}

	public String getStartDateStr() {
		return startDateStr;
	}

	public void setStartDateStr(String startDateStr) {
		this.startDateStr = startDateStr;
	}

	public String getEndDateStr() {
		return endDateStr;
	}

	public void setEndDateStr(String endDateStr) {
		this.endDateStr = endDateStr;
	}

	/**
	 * The lowercase c after get matches the field name. Under JavaBeans rules, getCStartDateStr
	 * would yield the property CStartDateStr instead, so reflection-based mapping would see a
	 * different name.
	 */
	public String getcStartDateStr() {
		return cStartDateStr;
	}

	public void setcStartDateStr(String cStartDateStr) {
		this.cStartDateStr = cStartDateStr;
	}

	public String getcEndDateStr() {
		return cEndDateStr;
	}

	public void setcEndDateStr(String cEndDateStr) {
		this.cEndDateStr = cEndDateStr;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getPayDateStr() {
		return payDateStr;
	}

	public void setPayDateStr(String payDateStr) {
		this.payDateStr = payDateStr;
	}

	public String getCompanyShortName() {
		return companyShortName;
	}

	public void setCompanyShortName(String companyShortName) {
		this.companyShortName = companyShortName;
	}

	/**
	 * Primitive int, so an order whose status was never set reads 0 and falls into the 无 label.
	 */
	public int getOrderDetailStatus() {
		return orderDetailStatus;
	}

	public void setOrderDetailStatus(int orderDetailStatus) {
		this.orderDetailStatus = orderDetailStatus;
	}

	public String getReceiptUrl() {
		return receiptUrl;
	}

	public void setReceiptUrl(String receiptUrl) {
		this.receiptUrl = receiptUrl;
	}

	public String getOrderDetailCreateDateStr() {
		return orderDetailCreateDateStr;
	}

	public void setOrderDetailCreateDateStr(String orderDetailCreateDateStr) {
		this.orderDetailCreateDateStr = orderDetailCreateDateStr;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}

	public Integer getOrderDetailId() {
		return orderDetailId;
	}

	public void setOrderDetailId(Integer orderDetailId) {
		this.orderDetailId = orderDetailId;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	
	
	/**
	 * Builds the label from orderDetailStatus: 1 gives 正常, 2 gives 取消, 3 gives 完成, and any other
	 * value keeps the default 无. Only the finished case adds payment text; for example, status 3
	 * with payStatusName P yields 完成-P, while status 1 ignores payStatusName entirely.
	 */
	public String getOrderDetailStatusName() {
		String str = "无";
		if(orderDetailStatus == 1) {
			str = "正常";
		} else if(orderDetailStatus == 2) {
			str = "取消";
		} else if (orderDetailStatus == 3){
			str = "完成";
			// TextUtils.isEmpty is true for null as well as empty, so a missing payment name
			// leaves just 完成 with no trailing dash.
			if(!TextUtils.isEmpty(payStatusName)) {
				str += "-" + payStatusName;
			}
		}
		return str;
	}

	/**
	 * Separate from price; nothing here ties the detail's cost to the order price or to paid.
	 */
	public Double getOrderDetailDeliveryCost() {
		return orderDetailDeliveryCost;
	}

	public void setOrderDetailDeliveryCost(Double orderDetailDeliveryCost) {
		this.orderDetailDeliveryCost = orderDetailDeliveryCost;
	}

	public String getPayStatusName() {
		return payStatusName;
	}

	/**
	 * Only read by getOrderDetailStatusName, and only when the detail status is 3.
	 */
	public void setPayStatusName(String payStatusName) {
		this.payStatusName = payStatusName;
	}
	
	
}
