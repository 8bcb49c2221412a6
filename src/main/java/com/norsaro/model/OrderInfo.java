/*
 * Carries the detail of one ticket order, filled by Jackson with unknown properties skipped and
 * then only read through getters. Most money values arrive as strings for display, while halfPrice
 * is a double and the ticket and insurance counts are ints. passengerInfo packs every passenger
 * into one string that has to be split again to show them. Several status codes share one stage,
 * as the field note lists, so code that checks the status must cover each code of a stage.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 车票订单详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderInfo {

    /** 订单ID */
    private String orderId;
    /** 订单号 */
    private String orderNo;
    /** 订单状态：1 待支付，2/7 出票中，3 已出票，4/5 已关闭，9 退票中，11 已退票 */
    private int status;
    /** 应付金额，单位元 */
    private String shouldPayMoney;
    /** 剩余支付时间，单位秒 */
    private long payLeaveTime;
    /** 下单时间，"yyyy-MM-dd HH:mm:ss" */
    private String makeDate;
    /** 出发城市 */
    private String startCityName;
    /** 出发站 */
    private String startStationName;
    /** 到达城市 */
    private String endCityName;
    /** 到达站 */
    private String endStationName;
    /** 发车日期，"yyyy-MM-dd" */
    private String startDate;
    /** 发车时间，"HH:mm" */
    private String startTime;
    /** 车型 */
    private String vehicleTypeName;
    /** 全价票价 */
    private String price;
    /** 半价票价，0 表示无半价票 */
    private double halfPrice;
    /** 全价票张数 */
    private int count;
    /** 半价票张数 */
    private int halfCount;
    /** 携童张数 */
    private int childCount;
    /** 保险份数 */
    private int contractCount;
    /** 保险总额 */
    private int totalContract;
    /** 优惠券抵扣金额 */
    private String userCouponMoney;
    /** 服务费 */
    private String totalFee;
    /** 联系人 */
    private String userName;
    /** 联系电话 */
    private String mobilePhone;
    /** 乘客信息，记录以 ";" 分隔，见 Passenger#toString(boolean, int) */
    private String passengerInfo;
    /** 订单状态说明 */
    private String text;

    public OrderInfo() {
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getStatus() {
        return status;
    }

    /**
     * shouldPayMoney, price, userCouponMoney and totalFee stay the strings the server sent; any
     * arithmetic on them needs parsing first, and a missing value is null rather than 0.
     */
    public String getShouldPayMoney() {
        return shouldPayMoney;
    }

    public long getPayLeaveTime() {
        return payLeaveTime;
    }

    public String getMakeDate() {
        return makeDate;
    }

    public String getStartCityName() {
        return startCityName;
    }

    public String getStartStationName() {
        return startStationName;
    }

    public String getEndCityName() {
        return endCityName;
    }

    public String getEndStationName() {
        return endStationName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public String getPrice() {
        return price;
    }

    /**
     * A double where 0, also what an absent field gives, marks that there is no half fare; that 0
     * is exact, so comparing it with == 0 is reliable.
     */
    public double getHalfPrice() {
        return halfPrice;
    }

    public int getCount() {
        return count;
    }

    public int getHalfCount() {
        return halfCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public int getContractCount() {
        return contractCount;
    }

    public int getTotalContract() {
        return totalContract;
    }

    public String getUserCouponMoney() {
        return userCouponMoney;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    /**
     * In the format of Passenger#toString(boolean, int): String.split(";") drops the empty piece
     * after the final ";", each record then splits on "," into name, phone, certificate number,
     * fee and units, and the name must be URL-decoded with UTF-8.
     */
    public String getPassengerInfo() {
        return passengerInfo;
    }

    public String getText() {
        return text;
    }
}
