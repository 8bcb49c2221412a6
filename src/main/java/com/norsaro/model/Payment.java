package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 支付方式
 *
 * The pay screens sort the list the server gives before showing it, by the server's sort
 * number.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Payment implements Comparable<Payment> {

    /** 支付方式标识：AliPay、WXPay、UPPay、QPay；小写后即图标名 */
    private String payKey;
    /** 名称 */
    private String payName;
    /** 说明 */
    private String payDesc;
    /** 排序序号；只在排序时读取 */
    @JsonProperty("sort")
    private int sort;

    public Payment() {
    }

    /**
     * Lowercased, this is the icon name; for example, "AliPay" becomes "alipay".
     */
    public String getPayKey() {
        return payKey;
    }

    public String getPayName() {
        return payName;
    }

    public String getPayDesc() {
        return payDesc;
    }

    /**
     * Ascending by sort number. Equal numbers (for example when the server sends none) compare
     * as equal, and Collections.sort then keeps the server's order.
     */
    @Override
    public int compareTo(Payment another) {
        // Integer.compare avoids the overflow that subtraction could cause. For example,
        // Integer.MIN_VALUE minus 1 would wrap to Integer.MAX_VALUE and sort the wrong way.
        return Integer.compare(this.sort, another.sort);
    }
}
