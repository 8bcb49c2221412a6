/*
 * Carries one chartered-bus order as a mutable bean that Jackson fills from JSON through its
 * setters and reads back through its getters. It has no logic beyond storing and returning values.
 * Because the class-level annotation ignores unknown properties, JSON keys with no matching setter
 * are dropped instead of failing the parse. Jackson derives property names from the accessor
 * names, so renaming a setter or getter changes which JSON key fills or emits that field.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 包车订单
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RentBusOrder implements Serializable {

	/**
	 * Money, count and id fields are plain ints with no unit conversion here. When a key is absent
	 * from the JSON the field keeps 0, so a stored 0 cannot tell a missing value from a real zero.
	 */
	private int allmoney;
	/**
	 * String fields stay null when their key is absent from the JSON, so readers of the getters
	 * should expect null.
	 */
	private String busCompanyCode;
	private int count;
	private int customerId;
	private int driverId;
	private String endCity;
	private String endStationName;
	/**
	 * isBack is kept as text rather than a boolean, so Jackson copies whatever string the JSON
	 * supplies and nothing here checks or converts it.
	 */
	private String isBack;
	private String mobilePhone;
	private int orderId;
	private String orderNo;
	private int payLeaveTime;
	private int payMoney;
	private int payStatus;
	private int payType;
	private int price;
	private String remark;
	private String rentBus;
	private String scheduleType;
	/**
	 * No relation among allmoney, shouldPayMoney, payMoney, userCouponMoney and
	 * useVirtualAccountMoney is computed or enforced here; each is set independently.
	 */
	private int shouldPayMoney;
	private String source;
	private String startCity;
	/**
	 * Date and time stay as unparsed strings and no format is checked here, so a malformed value
	 * is stored as is.
	 */
	private String startDate;
	private int startPlaceId;
	private String startStationName;
	private String startTime;
	private int status;
	private int useVirtualAccountMoney;
	private String userCouponCode;
	private int userCouponMoney;
	private int userId;
	private String userName;
	/**
	 * Setters are the path Jackson uses to fill the fields, since the fields are private and carry
	 * no annotations.
	 */
	public void setAllmoney(int allmoney) {
		this.allmoney = allmoney;
	}
	public void setBusCompanyCode(String busCompanyCode) {
		this.busCompanyCode = busCompanyCode;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}
	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}
	public void setEndStationName(String endStationName) {
		this.endStationName = endStationName;
	}
	public void setIsBack(String isBack) {
		this.isBack = isBack;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public void setPayLeaveTime(int payLeaveTime) {
		this.payLeaveTime = payLeaveTime;
	}
	public void setPayMoney(int payMoney) {
		this.payMoney = payMoney;
	}
	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setRentBus(String rentBus) {
		this.rentBus = rentBus;
	}
	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}
	public void setShouldPayMoney(int shouldPayMoney) {
		this.shouldPayMoney = shouldPayMoney;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public void setStartPlaceId(int startPlaceId) {
		this.startPlaceId = startPlaceId;
	}
	public void setStartStationName(String startStationName) {
		this.startStationName = startStationName;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setUseVirtualAccountMoney(int useVirtualAccountMoney) {
		this.useVirtualAccountMoney = useVirtualAccountMoney;
	}
	public void setUserCouponCode(String userCouponCode) {
		this.userCouponCode = userCouponCode;
	}
	public void setUserCouponMoney(int userCouponMoney) {
		this.userCouponMoney = userCouponMoney;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Getters are what Jackson serializes, and they return the stored value unchanged. setAllmoney
	 * and getAllmoney map to the key allmoney, not allMoney.
	 */
	public int getAllmoney() {
		return allmoney;
	}
	public String getBusCompanyCode() {
		return busCompanyCode;
	}
	public int getCount() {
		return count;
	}
	public int getCustomerId() {
		return customerId;
	}
	public int getDriverId() {
		return driverId;
	}
	public String getEndCity() {
		return endCity;
	}
	public String getEndStationName() {
		return endStationName;
	}
	/**
	 * getIsBack maps to the JSON key isBack, matching setIsBack, because it is a String getter
	 * rather than a boolean is-style accessor.
	 */
	public String getIsBack() {
		return isBack;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public int getOrderId() {
		return orderId;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public int getPayLeaveTime() {
		return payLeaveTime;
	}
	public int getPayMoney() {
		return payMoney;
	}
	public int getPayStatus() {
		return payStatus;
	}
	public int getPayType() {
		return payType;
	}
	public int getPrice() {
		return price;
	}
	public String getRemark() {
		return remark;
	}
	public String getRentBus() {
		return rentBus;
	}
	public String getScheduleType() {
		return scheduleType;
	}
	public int getShouldPayMoney() {
		return shouldPayMoney;
	}
	public String getSource() {
		return source;
	}
	public String getStartCity() {
		return startCity;
	}
	public String getStartDate() {
		return startDate;
	}
	public int getStartPlaceId() {
		return startPlaceId;
	}
	public String getStartStationName() {
		return startStationName;
	}
	public String getStartTime() {
		return startTime;
	}
	public int getStatus() {
		return status;
	}
	public int getUseVirtualAccountMoney() {
		return useVirtualAccountMoney;
	}
	public String getUserCouponCode() {
		return userCouponCode;
	}
	public int getUserCouponMoney() {
		return userCouponMoney;
	}
	public int getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}

}
