/*
 * Describes one bus schedule, filled by Jackson from JSON and passed between Android components as
 * a Parcelable. Most members simply store and return text. getFullPrice and getDistance clean
 * their stored strings and pass them through StringUtils.doubleTrans on every read, while
 * setDistance and setLeaveSeats trim on write. writeToParcel and the Parcel constructor copy the
 * raw fields and must keep the same order and types, since Parcel data carries no names. isExpire
 * is left out of the all-field constructor and changes only through setExpire or the Parcel
 * constructor.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norsaro.utils.StringUtils;

/**
 * 班次信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleInfo implements Parcelable {
    private String startTime;// 发车时间
    private String saleStates;// 售票状态
    /**
     * fullPrice starts as "0", so an object built by the no-arg constructor, or from JSON without
     * this key, still yields a price string. An explicit JSON null goes through setFullPrice and
     * replaces the default with null.
     */
    private String fullPrice = "0";// 票价,单位元
    private String startDate;// 发车日期
    private String scheduleStatus;// 班次停用状态
    private String reachStationName;// 到达站名称
    private String vehicleUnit;// 车辆单位
    private String scheduleCode;// 班次编码
    private String startCityCode;// 发车城市编码
    private String scheduleId;// 班次Id
    /**
     * Seat counts are kept as strings, so nothing here checks that they are numeric.
     */
    private String totalSeats;// 总座位数
    private String vehicleTypeName;// 车型名称
    private String fuelSurcharge;// 燃油费用
    /**
     * distance may hold unit text; getDistance strips it on read rather than on write.
     */
    private String distance;// 距离 ,单位公里
    private String endTime;// 到达时间
    private String endStationName;// 到达站名称
    private String interfaceId;// 接口Id，不用关注
    private String viaStation;// 途经站
    private String endDate;// 到达日期
    private String fromStationName;// 起始站名称
    private String routeName;// 路线名称
    private String leaveSeats;// 剩余座位
    private String endCityName;// 到达城市名称
    private String startStationCode;// 发车站编码
    private String startStationName;// 发车站名称
    private String endCityCode;// 到达城市编码
    private String startCityName;// 发车城市名称
    /**
     * halfPrice defaults to "0" like fullPrice, but its getter returns the stored text with no
     * currency-sign stripping or conversion.
     */
    private String halfPrice = "0";// 半票票价
    private String endStationCode;// 到达站编码
    /**
     * Support flags are ints rather than booleans, and nothing here checks their values.
     */
    private int isSupportChildTicket;// 是否支持儿童票
    private int isSupportHalfTicket;// 是否支持半价票
    private int isSupportRefundTikcet;// 是否支持改签/退票
    private int scheduleType;// 班次类型
    /**
     * The schedule constructor does not supply this flag, so it stays false unless setExpire or
     * the Parcel constructor changes it. Jackson maps it to the JSON key expire, derived from the
     * isExpire/setExpire accessor names, not to isExpire.
     */
    private boolean isExpire = false;//班次是否已过期

    /**
     * The no-arg constructor lets Jackson create the bean before calling setters; fullPrice and
     * halfPrice keep their "0" defaults.
     */
    public ScheduleInfo() {
    }

    /**
     * Assigns each argument straight to its field, so unlike setDistance and setLeaveSeats it does
     * not trim those two values, and isExpire keeps its false default. Arguments follow field
     * order, and with 29 strings in a row a swapped argument still compiles.
     */
    public ScheduleInfo(String startTime, String saleStates, String fullPrice, String startDate, String scheduleStatus,
            String reachStationName, String vehicleUnit, String scheduleCode, String startCityCode, String scheduleId,
            String totalSeats, String vehicleTypeName, String fuelSurcharge, String distance, String endTime,
            String endStationName, String interfaceId, String viaStation, String endDate, String fromStationName,
            String routeName, String leaveSeats, String endCityName, String startStationCode, String startStationName,
            String endCityCode, String startCityName, String halfPrice, String endStationCode, int isSupportChildTicket,
            int isSupportHalfTicket, int isSupportRefundTikcet, int scheduleType) {
        this.startTime = startTime;
        this.saleStates = saleStates;
        this.fullPrice = fullPrice;
        this.startDate = startDate;
        this.scheduleStatus = scheduleStatus;
        this.reachStationName = reachStationName;
        this.vehicleUnit = vehicleUnit;
        this.scheduleCode = scheduleCode;
        this.startCityCode = startCityCode;
        this.scheduleId = scheduleId;
        this.totalSeats = totalSeats;
        this.vehicleTypeName = vehicleTypeName;
        this.fuelSurcharge = fuelSurcharge;
        this.distance = distance;
        this.endTime = endTime;
        this.endStationName = endStationName;
        this.interfaceId = interfaceId;
        this.viaStation = viaStation;
        this.endDate = endDate;
        this.fromStationName = fromStationName;
        this.routeName = routeName;
        this.leaveSeats = leaveSeats;
        this.endCityName = endCityName;
        this.startStationCode = startStationCode;
        this.startStationName = startStationName;
        this.endCityCode = endCityCode;
        this.startCityName = startCityName;
        this.halfPrice = halfPrice;
        this.endStationCode = endStationCode;
        this.isSupportChildTicket = isSupportChildTicket;
        this.isSupportHalfTicket = isSupportHalfTicket;
        this.isSupportRefundTikcet = isSupportRefundTikcet;
        this.scheduleType = scheduleType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getSaleStates() {
        return saleStates;
    }

    public void setSaleStates(String saleStates) {
        this.saleStates = saleStates;
    }

    /**
     * Strips every "¥" from the stored text and passes the rest to StringUtils.doubleTrans,
     * recomputing on each call; a null field returns null without that call. For example, "¥45.0"
     * is handed over as "45.0". Jackson serialization uses this getter too, so output JSON carries
     * the converted value rather than the stored one.
     */
    public String getFullPrice() {
        return fullPrice != null ? StringUtils.doubleTrans(fullPrice.replaceAll("¥", "")) : null;
    }

    /**
     * Stores the text as given; cleaning is left to getFullPrice.
     */
    public void setFullPrice(String fullPrice) {
        this.fullPrice = fullPrice;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getScheduleStatus() {
        return scheduleStatus;
    }

    public void setScheduleStatus(String scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }

    public String getReachStationName() {
        return reachStationName;
    }

    public void setReachStationName(String reachStationName) {
        this.reachStationName = reachStationName;
    }

    public String getVehicleUnit() {
        return vehicleUnit;
    }

    public void setVehicleUnit(String vehicleUnit) {
        this.vehicleUnit = vehicleUnit;
    }

    public String getScheduleCode() {
        return scheduleCode;
    }

    public void setScheduleCode(String scheduleCode) {
        this.scheduleCode = scheduleCode;
    }

    public String getStartCityCode() {
        return startCityCode;
    }

    public void setStartCityCode(String startCityCode) {
        this.startCityCode = startCityCode;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getTotalSeats() {
        return totalSeats;
    }

    public void setTotalSeats(String totalSeats) {
        this.totalSeats = totalSeats;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public void setVehicleTypeName(String vehicleTypeName) {
        this.vehicleTypeName = vehicleTypeName;
    }

    public String getFuelSurcharge() {
        return fuelSurcharge;
    }

    public void setFuelSurcharge(String fuelSurcharge) {
        this.fuelSurcharge = fuelSurcharge;
    }

    /**
     * Chains three regex replacements before StringUtils.doubleTrans: it removes the kilometre
     * word, turns the not-available word into "0", and turns an adjacent pair of curly quotes into
     * "0". For example, "12.5公里" becomes "12.5" and "暂无" becomes "0". A null field returns null.
     */
    public String getDistance() {
        return distance != null ? StringUtils.doubleTrans(distance.replaceAll("公里", "").replaceAll("暂无","0").replaceAll("“”", "0")) : null;
    }

    /**
     * Trims surrounding whitespace when StringUtils.isNullOrEmpty reports the value as non-empty;
     * other input is stored unchanged. Jackson calls this setter, so JSON distances arrive
     * trimmed, but the all-field and Parcel constructors bypass it.
     */
    public void setDistance(String distance) {
        this.distance = !StringUtils.isNullOrEmpty(distance) ? distance.trim() : distance;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndStationName() {
        return endStationName;
    }

    public void setEndStationName(String endStationName) {
        this.endStationName = endStationName;
    }

    public String getInterfaceId() {
        return interfaceId;
    }

    public void setInterfaceId(String interfaceId) {
        this.interfaceId = interfaceId;
    }

    public String getViaStation() {
        return viaStation;
    }

    public void setViaStation(String viaStation) {
        this.viaStation = viaStation;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getFromStationName() {
        return fromStationName;
    }

    public void setFromStationName(String fromStationName) {
        this.fromStationName = fromStationName;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getLeaveSeats() {
        return leaveSeats;
    }

    public void setLeaveSeats(String leaveSeats) {
        // Uses the same trim rule as setDistance; leaveSeats has no conversion in its getter, so
        // callers see the trimmed text.
        this.leaveSeats = !StringUtils.isNullOrEmpty(leaveSeats) ? leaveSeats.trim() : leaveSeats;
    }

    public String getEndCityName() {
        return endCityName;
    }

    public void setEndCityName(String endCityName) {
        this.endCityName = endCityName;
    }

    public String getStartStationCode() {
        return startStationCode;
    }

    public void setStartStationCode(String startStationCode) {
        this.startStationCode = startStationCode;
    }

    public String getStartStationName() {
        return startStationName;
    }

    public void setStartStationName(String startStationName) {
        this.startStationName = startStationName;
    }

    public String getEndCityCode() {
        return endCityCode;
    }

    public void setEndCityCode(String endCityCode) {
        this.endCityCode = endCityCode;
    }

    public String getStartCityName() {
        return startCityName;
    }

    public void setStartCityName(String startCityName) {
        this.startCityName = startCityName;
    }

    public String getHalfPrice() {
        return halfPrice;
    }

    public void setHalfPrice(String halfPrice) {
        this.halfPrice = halfPrice;
    }

    public String getEndStationCode() {
        return endStationCode;
    }

    public void setEndStationCode(String endStationCode) {
        this.endStationCode = endStationCode;
    }

    public int getIsSupportChildTicket() {
        return isSupportChildTicket;
    }

    public void setIsSupportChildTicket(int isSupportChildTicket) {
        this.isSupportChildTicket = isSupportChildTicket;
    }

    public int getIsSupportHalfTicket() {
        return isSupportHalfTicket;
    }

    public void setIsSupportHalfTicket(int isSupportHalfTicket) {
        this.isSupportHalfTicket = isSupportHalfTicket;
    }

    /**
     * Jackson derives the key isSupportRefundTikcet from this accessor pair, so under
     * ignoreUnknown a JSON key spelled any other way is silently skipped.
     */
    public int getIsSupportRefundTikcet() {
        return isSupportRefundTikcet;
    }

    public void setIsSupportRefundTikcet(int isSupportRefundTikcet) {
        this.isSupportRefundTikcet = isSupportRefundTikcet;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    /**
     * Returns only what was last stored; no date comparison happens here.
     */
    public boolean isExpire() {
        return isExpire;
    }

    public void setExpire(boolean expire) {
        isExpire = expire;
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.startTime);
        dest.writeString(this.saleStates);
        dest.writeString(this.fullPrice);
        dest.writeString(this.startDate);
        dest.writeString(this.scheduleStatus);
        dest.writeString(this.reachStationName);
        dest.writeString(this.vehicleUnit);
        dest.writeString(this.scheduleCode);
        dest.writeString(this.startCityCode);
        dest.writeString(this.scheduleId);
        dest.writeString(this.totalSeats);
        dest.writeString(this.vehicleTypeName);
        dest.writeString(this.fuelSurcharge);
        dest.writeString(this.distance);
        dest.writeString(this.endTime);
        dest.writeString(this.endStationName);
        dest.writeString(this.interfaceId);
        dest.writeString(this.viaStation);
        dest.writeString(this.endDate);
        dest.writeString(this.fromStationName);
        dest.writeString(this.routeName);
        dest.writeString(this.leaveSeats);
        dest.writeString(this.endCityName);
        dest.writeString(this.startStationCode);
        dest.writeString(this.startStationName);
        dest.writeString(this.endCityCode);
        dest.writeString(this.startCityName);
        dest.writeString(this.halfPrice);
        dest.writeString(this.endStationCode);
        dest.writeInt(this.isSupportChildTicket);
        dest.writeInt(this.isSupportHalfTicket);
        dest.writeInt(this.isSupportRefundTikcet);
        dest.writeInt(this.scheduleType);
        // Encodes the flag as byte 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.isExpire ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds the object in the write order of writeToParcel. Values are assigned directly, so
     * setter trimming is not reapplied and the round trip stays exact.
     */
    protected ScheduleInfo(Parcel in) {
        this.startTime = in.readString();
        this.saleStates = in.readString();
        this.fullPrice = in.readString();
        this.startDate = in.readString();
        this.scheduleStatus = in.readString();
        this.reachStationName = in.readString();
        this.vehicleUnit = in.readString();
        this.scheduleCode = in.readString();
        this.startCityCode = in.readString();
        this.scheduleId = in.readString();
        this.totalSeats = in.readString();
        this.vehicleTypeName = in.readString();
        this.fuelSurcharge = in.readString();
        this.distance = in.readString();
        this.endTime = in.readString();
        this.endStationName = in.readString();
        this.interfaceId = in.readString();
        this.viaStation = in.readString();
        this.endDate = in.readString();
        this.fromStationName = in.readString();
        this.routeName = in.readString();
        this.leaveSeats = in.readString();
        this.endCityName = in.readString();
        this.startStationCode = in.readString();
        this.startStationName = in.readString();
        this.endCityCode = in.readString();
        this.startCityName = in.readString();
        this.halfPrice = in.readString();
        this.endStationCode = in.readString();
        this.isSupportChildTicket = in.readInt();
        this.isSupportHalfTicket = in.readInt();
        this.isSupportRefundTikcet = in.readInt();
        this.scheduleType = in.readInt();
        this.isExpire = in.readByte() != 0;
    }

    /**
     * Android looks up this public static CREATOR field for Parcelable types; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ScheduleInfo> CREATOR = new Parcelable.Creator<ScheduleInfo>() {
        @Override
        public ScheduleInfo createFromParcel(Parcel source) {
            return new ScheduleInfo(source);
        }

        @Override
        public ScheduleInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new ScheduleInfo[size];
        }
    };
}
