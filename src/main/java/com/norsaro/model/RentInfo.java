/*
 * Holds rental settings (two ints and a phone string) as a Jackson bean that ignores unknown JSON
 * keys; absent ints stay 0.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RentInfo implements Serializable {

	/**
	 * beforeHour and orderMin carry no unit or range check here.
	 */
	private int beforeHour;
	private int orderMin;
	private String phone;
	public void setBeforeHour(int beforeHour) {
		this.beforeHour = beforeHour;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getBeforeHour() {
		return beforeHour;
	}

	public int getOrderMin() {
		return orderMin;
	}

	public void setOrderMin(int orderMin) {
		this.orderMin = orderMin;
	}

	public String getPhone() {
		return phone;
	}
}
