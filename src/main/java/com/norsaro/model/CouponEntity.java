/*
 * Holds one coupon as Jackson reads it from JSON, skipping unknown properties, and lets it travel
 * between Android components as a Parcelable. Money and dates stay the strings the server sent;
 * nothing here parses them, so any field missing from the JSON is null, or 0 for status and
 * couponType. A Parcel is read back by position, so writeToParcel and the private Parcel
 * constructor must handle the fields in exactly the same order.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 优惠券
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponEntity implements Parcelable {

    /** 优惠券编码 */
    private String couponCode;
    /** 优惠金额，单位元 */
    private String price;
    /** 满多少元可用 */
    private String limitUsePrice;
    /** 有效期开始 */
    private String useStartTime;
    /** 有效期结束 */
    private String useEndTime;
    /** 使用平台：ALL、APP、WX */
    private String usePlatform;
    /** 状态：1 可用，2 已使用，其它已过期 */
    private int status;
    /** 优惠券类型 */
    private int couponType;

    /**
     * Jackson needs a no-argument constructor to create the object before filling it; with no
     * setters it fills the private fields that sit behind the getters.
     */
    public CouponEntity() {
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getPrice() {
        return price;
    }

    public String getLimitUsePrice() {
        return limitUsePrice;
    }

    public String getUseStartTime() {
        return useStartTime;
    }

    public String getUseEndTime() {
        return useEndTime;
    }

    public String getUsePlatform() {
        return usePlatform;
    }

    public int getStatus() {
        return status;
    }

    public int getCouponType() {
        return couponType;
    }

    /**
     * 0 tells Android the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.couponCode);
        dest.writeString(this.price);
        dest.writeString(this.limitUsePrice);
        dest.writeString(this.useStartTime);
        dest.writeString(this.useEndTime);
        dest.writeString(this.usePlatform);
        // The two ints follow the six strings; a new field has to be written and read at the same
        // position in both places, or every later value is read into the wrong field.
        dest.writeInt(this.status);
        dest.writeInt(this.couponType);
    }

    public static final Parcelable.Creator<CouponEntity> CREATOR = new Parcelable.Creator<CouponEntity>() {
        @Override
        public CouponEntity createFromParcel(Parcel source) {
            // Android calls this to rebuild a coupon on the receiving side, and it hands the
            // Parcel to the private constructor.
            return new CouponEntity(source);
        }

        @Override
        public CouponEntity[] newArray(int size) {
            // Returns an array of the given size with every slot null, as the Creator contract
            // asks.
            return new CouponEntity[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes.
     */
    private CouponEntity(Parcel in) {
        this.couponCode = in.readString();
        this.price = in.readString();
        this.limitUsePrice = in.readString();
        this.useStartTime = in.readString();
        this.useEndTime = in.readString();
        this.usePlatform = in.readString();
        this.status = in.readInt();
        this.couponType = in.readInt();
    }
}
