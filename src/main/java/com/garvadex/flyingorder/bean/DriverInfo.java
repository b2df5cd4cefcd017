/*
 * Plain data holder for a driver: an id, name, phone, car number and car photo path, each with a
 * getter and setter.
 */
package com.garvadex.flyingorder.bean;

/**
 * 司机信息
 */
public class DriverInfo {
	/**
	 * A boxed Integer, so an id that is absent stays null instead of becoming 0.
	 */
	private Integer id;
	private String name;
	private String phone;
	private String carNumber;
	// 车辆照片，相对 upload 目录
	private String carPhotoUrl;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getCarPhotoUrl() {
		return carPhotoUrl;
	}

	public void setCarPhotoUrl(String carPhotoUrl) {
		this.carPhotoUrl = carPhotoUrl;
	}
}
