/*
 * Holds one bus order (scheduled line, tourist line or charter) with its trip, contact, driver and
 * payment details. Jackson is told to skip JSON keys that have no matching property. The object
 * can also be passed between Android components as a Parcelable: writeToParcel flattens every
 * field, and CREATOR rebuilds the object through the private Parcel constructor. Fields are
 * exposed only through getters.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 巴士（专线、旅游线、包车）订单
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BusOrder implements Parcelable {

    /** 订单号 */
    private String orderNo;
    /** 订单状态：1 待支付 */
    private int status;
    /** 应付金额，单位元 */
    private String shouldPayMoney;
    /** 订单总额 */
    private String allmoney;
    /** 人数 */
    private int count;
    /** 剩余支付时间，单位秒 */
    private long payLeaveTime;
    /** 下单时间，"yyyy-MM-dd HH:mm:ss" */
    private String makeDate;
    /** 出发城市 */
    private String startCity;
    /** 到达城市 */
    private String endCity;
    /** 上车点 */
    private String startStationName;
    /** 下车点 */
    private String endStationName;
    /** 出发日期，"yyyy-MM-dd" */
    private String startDate;
    /** 出发时间 */
    private String startTime;
    /** 联系人 */
    private String userName;
    /** 联系电话 */
    private String mobilePhone;
    /** 备注（状态说明） */
    private String remark;
    /** 司机 */
    private String driver;
    /** 车牌号 */
    private String plateNumber;
    /** 司机电话 */
    private String driverMobilePhone;
    /** 乘车码 */
    private String ticketCode;
    /** 退款状态，2 可退 */
    private int backStatus;
    /** 是否已检票，"0" 未检 */
    private String isChecked;
    /** 包车信息，JSON 文本 */
    private String rentBus;
    /** 班次编号 */
    private String scheduleCode;

    /**
     * Public no-argument constructor. The Parcel constructor is private, so this is the only way
     * for code outside the class to create an instance; every field then starts as null or zero.
     */
    public BusOrder() {
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getStatus() {
        return status;
    }

    public String getShouldPayMoney() {
        // The amount is kept as text, not as a number, so callers must parse it before doing
        // arithmetic. It may be null if it was never set.
        return shouldPayMoney;
    }

    public String getAllmoney() {
        return allmoney;
    }

    public int getCount() {
        return count;
    }

    public long getPayLeaveTime() {
        return payLeaveTime;
    }

    public String getMakeDate() {
        return makeDate;
    }

    public String getStartCity() {
        return startCity;
    }

    public String getEndCity() {
        return endCity;
    }

    public String getStartStationName() {
        return startStationName;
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

    public String getUserName() {
        return userName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getRemark() {
        return remark;
    }

    public String getDriver() {
        return driver;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getDriverMobilePhone() {
        return driverMobilePhone;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public int getBackStatus() {
        return backStatus;
    }

    public String getIsChecked() {
        // This is a string flag, so "0" must be compared with equals rather than as an int.
        return isChecked;
    }

    public String getRentBus() {
        // Returns the charter details as raw JSON text without parsing them; callers parse it
        // themselves, and it may be null for non-charter orders.
        return rentBus;
    }

    public String getScheduleCode() {
        return scheduleCode;
    }

    @Override
    public int describeContents() {
        // Returns 0 because every field is a string or a number and none is a file descriptor, so
        // no special contents flag is needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, and the private constructor reads them back in
        // exactly this order with matching types. Adding, removing or moving a field means making
        // the same change there, otherwise every later value shifts into the wrong field.
        // writeString accepts null and readString returns it as null.
        dest.writeString(this.orderNo);
        dest.writeInt(this.status);
        dest.writeString(this.shouldPayMoney);
        dest.writeString(this.allmoney);
        dest.writeInt(this.count);
        // The long must be paired with readLong on the other side; mixing it up with int reads
        // would misalign every field after it.
        dest.writeLong(this.payLeaveTime);
        dest.writeString(this.makeDate);
        dest.writeString(this.startCity);
        dest.writeString(this.endCity);
        dest.writeString(this.startStationName);
        dest.writeString(this.endStationName);
        dest.writeString(this.startDate);
        dest.writeString(this.startTime);
        dest.writeString(this.userName);
        dest.writeString(this.mobilePhone);
        dest.writeString(this.remark);
        dest.writeString(this.driver);
        dest.writeString(this.plateNumber);
        dest.writeString(this.driverMobilePhone);
        dest.writeString(this.ticketCode);
        dest.writeInt(this.backStatus);
        dest.writeString(this.isChecked);
        dest.writeString(this.rentBus);
        dest.writeString(this.scheduleCode);
    }

    /**
     * Android's Parcel unmarshalling finds this public static field by its name, so it must keep
     * the name CREATOR.
     */
    public static final Parcelable.Creator<BusOrder> CREATOR = new Parcelable.Creator<BusOrder>() {
        @Override
        public BusOrder createFromParcel(Parcel source) {
            return new BusOrder(source);
        }

        @Override
        public BusOrder[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; Android fills them
            // afterwards.
            return new BusOrder[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes.
     */
    private BusOrder(Parcel in) {
        // Every read here mirrors a write in writeToParcel, with the same type at each position.
        this.orderNo = in.readString();
        this.status = in.readInt();
        this.shouldPayMoney = in.readString();
        this.allmoney = in.readString();
        this.count = in.readInt();
        this.payLeaveTime = in.readLong();
        this.makeDate = in.readString();
        this.startCity = in.readString();
        this.endCity = in.readString();
        this.startStationName = in.readString();
        this.endStationName = in.readString();
        this.startDate = in.readString();
        this.startTime = in.readString();
        this.userName = in.readString();
        this.mobilePhone = in.readString();
        this.remark = in.readString();
        this.driver = in.readString();
        this.plateNumber = in.readString();
        this.driverMobilePhone = in.readString();
        this.ticketCode = in.readString();
        this.backStatus = in.readInt();
        this.isChecked = in.readString();
        this.rentBus = in.readString();
        this.scheduleCode = in.readString();
    }
}
