/*
 * Carries a payment result by type. Each constructor fills a different subset of the fields, and
 * the fields it leaves unset keep Java defaults.
 */
package com.norsaro.event;

/**
 * 支付返回后的结果事件，用于异步返回支付结果
 * 
 */
public class PayResultEvent {
	private String payType;
	private int paycode;
	private int errcode;
	private String payResult;

	/**
	 * Sets only type and result text; paycode and errcode stay 0.
	 */
	public PayResultEvent(String payType, String payResult) {
		this.payType = payType;
		this.payResult = payResult;
	}

	/**
	 * Sets only type and errcode; for example ("x", 5) gives paycode 0 and payResult null.
	 */
	public PayResultEvent(String payType, int errcode) {
		this.payType = payType;
		this.errcode = errcode;
	}

	/**
	 * Leaves payResult null.
	 */
	public PayResultEvent(String payType, int paycode, int errcode) {
		this.payType = payType;
		this.paycode = paycode;
		this.errcode = errcode;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public int getPaycode() {
		return paycode;
	}

	public void setPaycode(int paycode) {
		this.paycode = paycode;
	}

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getPayResult() {
		return payResult;
	}

	public void setPayResult(String payResult) {
		this.payResult = payResult;
	}
}
