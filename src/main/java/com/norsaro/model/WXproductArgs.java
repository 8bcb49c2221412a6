package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 微信支付参数
 *
 * The prepay arguments the server signs for one order, copied one to one into the WeChat pay
 * request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WXproductArgs {

    /** 应用ID */
    private String appid;
    /** 商户号 */
    private String partnerid;
    /** 预支付交易会话ID */
    private String prepayid;
    /** 随机字符串 */
    private String noncestr;
    /** 时间戳 */
    private String timestamp;
    /**
     * 扩展字段. The JSON key is "package", which is a Java keyword and cannot name the field.
     */
    @JsonProperty("package")
    private String packageValue;
    /** 签名 */
    private String sign;

    /**
     * Jackson builds the object through this constructor.
     */
    public WXproductArgs() {
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackage() {
        return packageValue;
    }

    /**
     * The signature covers the other values as received, so they must reach the pay request
     * unchanged.
     */
    public String getSign() {
        return sign;
    }
}
