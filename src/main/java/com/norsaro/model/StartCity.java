/*
 * Carries one departure city through three forms: parsed from JSON with unknown keys skipped,
 * built field by field through the twelve-argument constructor, and passed between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must touch the
 * twelve fields in the same order and with matching read and write calls, since a Parcel stores
 * values by position only. The boxed startCityId and orderby can hold null, while preDate,
 * contractStatus and baoXianFee are primitives that stay 0 when JSON omits them. Every field has
 * both a getter and a setter.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 出发城市
 *
 * Comes from the server's start-city list, is cached in table START_CITY (keyed by startCityId),
 * travels between screens as a Parcelable and is kept inside QueryCondition as JSON, so every
 * field has a getter and goes through all three forms.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartCity implements Parcelable {

    /** 出发城市ID，主键 */
    private Long startCityId;
    /** 城市名称 */
    private String name;
    /** 城市全拼 */
    private String pinyin;
    /** 城市简拼 */
    private String simplepy;
    /** 索引首字母，由简拼首字母得出 */
    private String shoupin;
    /** 排序号 */
    private Integer orderby;
    /** 省份名称 */
    private String provinceName;
    /** 预售天数 */
    private int preDate;
    /** 服务费（每份保险），单位元 */
    private String serviceFee;
    /** 签约状态，1 已签约（赠送保险） */
    private int contractStatus;
    /** 保险费，单位元 */
    private int baoXianFee;
    /** 保险公司 */
    private String insuranceCompany;

    /**
     * The no-argument constructor lets Jackson create the object before filling its fields.
     */
    public StartCity() {
    }

    /**
     * Takes the twelve values in field order, so callers must pass them in exactly this order;
     * swapping two String arguments such as pinyin and simplepy still compiles but stores each in
     * the other's field.
     */
    public StartCity(Long startCityId, String name, String pinyin, String simplepy, String shoupin, Integer orderby,
            String provinceName, int preDate, String serviceFee, int contractStatus, int baoXianFee,
            String insuranceCompany) {
        this.startCityId = startCityId;
        this.name = name;
        this.pinyin = pinyin;
        this.simplepy = simplepy;
        this.shoupin = shoupin;
        this.orderby = orderby;
        this.provinceName = provinceName;
        this.preDate = preDate;
        this.serviceFee = serviceFee;
        this.contractStatus = contractStatus;
        this.baoXianFee = baoXianFee;
        this.insuranceCompany = insuranceCompany;
    }

    public Long getStartCityId() {
        return startCityId;
    }

    public void setStartCityId(Long startCityId) {
        this.startCityId = startCityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSimplepy() {
        return simplepy;
    }

    public void setSimplepy(String simplepy) {
        this.simplepy = simplepy;
    }

    public String getShoupin() {
        return shoupin;
    }

    public void setShoupin(String shoupin) {
        this.shoupin = shoupin;
    }

    public Integer getOrderby() {
        return orderby;
    }

    public void setOrderby(Integer orderby) {
        this.orderby = orderby;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public int getPreDate() {
        return preDate;
    }

    public void setPreDate(int preDate) {
        this.preDate = preDate;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(String serviceFee) {
        this.serviceFee = serviceFee;
    }

    public int getContractStatus() {
        return contractStatus;
    }

    public void setContractStatus(int contractStatus) {
        this.contractStatus = contractStatus;
    }

    public int getBaoXianFee() {
        return baoXianFee;
    }

    public void setBaoXianFee(int baoXianFee) {
        this.baoXianFee = baoXianFee;
    }

    public String getInsuranceCompany() {
        return insuranceCompany;
    }

    public void setInsuranceCompany(String insuranceCompany) {
        this.insuranceCompany = insuranceCompany;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // startCityId and orderby may be null, so they go through writeValue.
        dest.writeValue(this.startCityId);
        // writeString carries a null String through, and readString gives it back as null.
        dest.writeString(this.name);
        dest.writeString(this.pinyin);
        dest.writeString(this.simplepy);
        dest.writeString(this.shoupin);
        dest.writeValue(this.orderby);
        dest.writeString(this.provinceName);
        dest.writeInt(this.preDate);
        dest.writeString(this.serviceFee);
        dest.writeInt(this.contractStatus);
        dest.writeInt(this.baoXianFee);
        dest.writeString(this.insuranceCompany);
    }

    /**
     * Android finds the creator through this public static field named CREATOR; newArray only
     * allocates the array and createFromParcel hands the Parcel to the private constructor.
     */
    public static final Parcelable.Creator<StartCity> CREATOR = new Parcelable.Creator<StartCity>() {
        @Override
        public StartCity createFromParcel(Parcel source) {
            return new StartCity(source);
        }

        @Override
        public StartCity[] newArray(int size) {
            return new StartCity[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes.
     */
    private StartCity(Parcel in) {
        // readValue hands back what writeValue stored, including null, and the cast must match the
        // boxed type written in that slot.
        this.startCityId = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.pinyin = in.readString();
        this.simplepy = in.readString();
        this.shoupin = in.readString();
        this.orderby = (Integer) in.readValue(Integer.class.getClassLoader());
        this.provinceName = in.readString();
        // From here the reads mirror the writes one for one; adding a field means inserting it at
        // the same position in both writeToParcel and this constructor.
        this.preDate = in.readInt();
        this.serviceFee = in.readString();
        this.contractStatus = in.readInt();
        this.baoXianFee = in.readInt();
        this.insuranceCompany = in.readString();
    }
}
