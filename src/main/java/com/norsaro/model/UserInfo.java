package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 用户信息
 *
 * Returned by login and register and kept whole under the "USERINFO" setting, so every field
 * with a getter survives the JSON round trip.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {

    /** 用户ID */
    private String userId;
    /** 用户名（手机号或昵称） */
    private String userName;
    /** 登录令牌，每个请求放在 accToken 头里 */
    private String accToken;
    /** 头像地址 */
    private String photo;
    /** 真实姓名，URL 编码后保存 */
    private String realName;
    /** 身份证号 */
    private String certificateNo;
    /** 地址，URL 编码后保存 */
    private String address;
    /** 登录方式：0 手机，1 微信，2 QQ空间，3 微博 */
    private int type;
    /** 注册时间，"yyyy-MM-dd HH:mm:ss" */
    private String registerTime;
    /** 是否有包车订单状态提醒 */
    private boolean rentState;

    /**
     * Jackson builds the object both from server replies and from the saved "USERINFO" text
     * through this constructor.
     */
    public UserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccToken() {
        return accToken;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Only photo, realName, certificateNo and address have setters. A change lasts across restarts
     * only if the object is saved again under "USERINFO".
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRealName() {
        return realName;
    }

    /**
     * Takes the URL-encoded form, the same form the field holds.
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public boolean isRentState() {
        return rentState;
    }
}
