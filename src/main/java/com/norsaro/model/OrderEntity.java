/*
 * Holds one entry of the user's order list as Jackson reads it, skipping unknown properties; with
 * getters only, nothing in the app changes it after parsing. Ticket and bus orders share this one
 * shape, told apart by orderType, and any field missing from the JSON stays null, or 0 for the
 * numeric ones.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 我的订单列表项
 *
 * One row of the user's order list; orderType "0" is a ticket order, other values bus orders.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderEntity {

    /** 订单ID */
    private String orderId;
    /** 订单号 */
    private String orderNo;
    /** 订单类型："0" 车票，其它为巴士 */
    private String orderType;
    /** 订单状态 */
    private int status;
    /** 状态说明 */
    private String reason;
    /** 出发站 */
    private String startStationName;
    /** 到达站 */
    private String endStationName;
    /** 到达城市 */
    private String endCityName;
    /** 发车日期，"yyyy-MM-dd" */
    private String startDate;
    /** 发车时间 */
    private String startTime;
    /** 订单金额 */
    private String totalPrice;
    /** 剩余支付时间，单位秒 */
    private long payLeaveTime;
    /** 取票二维码内容 */
    private String ticketCode;
    /** 取票条形码内容 */
    private String barCode;
    /** 班次编码 */
    private String scheduleCode;
    /** 下单用户ID */
    private int userId;

    public OrderEntity() {
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * orderType is a string, so test it with "0".equals(orderType); that comparison also returns
     * false instead of throwing when the value is missing.
     */
    public String getOrderType() {
        return orderType;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getStartStationName() {
        return startStationName;
    }

    public String getEndStationName() {
        return endStationName;
    }

    public String getEndCityName() {
        return endCityName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    /**
     * A missing value also reads as 0 seconds here, so 0 alone cannot tell an order whose pay time
     * ran out from one that sent no countdown.
     */
    public long getPayLeaveTime() {
        return payLeaveTime;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getScheduleCode() {
        return scheduleCode;
    }

    /**
     * An int, so an absent userId reads as 0.
     */
    public int getUserId() {
        return userId;
    }
}
