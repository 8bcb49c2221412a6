/*
 * Holds one bus schedule, filled by Jackson from JSON with unknown keys ignored, and carries it
 * between Android components as a Parcelable. Jackson builds it through the no-arg constructor and
 * the setters. CREATOR rebuilds it from a Parcel through the protected constructor, which must
 * read values in exactly the order writeToParcel writes them. The label and via-station lists
 * travel as typed lists, so they depend on LabelEntity.CREATOR and StationEntity.CREATOR. The
 * expiry flag travels as a single byte.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 车次实体类
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BusSchedule implements Parcelable{
	/**
	 * 到达地点
	 */
	private String arrivalPlace;
	/**
	 * 购买车票限制数量
	 */
	private int count;
	/**
	 * 数据创建时间
	 */
	private String createTime;
	/**
	 * 客运企业ID
	 */
	private int customerId;
	/**
	 * 客运类型
	 */
	private String customerType;
	/**
	 * 客运线的里程
	 */
	private int distance;
	/**
	 * 主驾驶员姓名
	 */
	private String driver;
	/**
	 * 主驾驶员ID
	 */
	private int driverId;
	/**
	 * 到达城市
	 */
	private String endCity;
	/**
	 * 到达城市拼音
	 */
	private String endCityPinyin;
	/**
	 * 到达城市简写拼音
	 */
	private String endCitySimplePinyin;
	/**
	 * 是否返程
	 */
	private String isBack;
	/**
	 * 剩余座位
	 */
	private int leaveSeat;
	/**
	 * 数据来源
	 */
	private String lineSource;
	/**
	 * 联系电话
	 */
	private String mobilePhone;
	/**
	 * 订单数据
	 */
	private int orderCount;
	/**
	 * 车牌号
	 */
	private String plateNumber;
	/**
	 * 车票价格
	 */
	private String price;
	/**
	 * 所在省份
	 */
	private String province;
	/**
	 * 班车备注
	 */
	private String remark;
	/**
	 * 班次号
	 */
	private String scheduleCode;
	/**
	 * 班次ID
	 */
	private int scheduleId;
	/**
	 * 发车类型
	 */
	private String scheduleType;
	/**
	 * 出发城市名称
	 */
	private String startCity;
	/**
	 * 出发城市拼音
	 */
	private String startCityPinyin;
	/**
	 * 出发城市简写拼音
	 */
	private String startCitySimplePinyin;
	/**
	 * 发车日期
	 */
	private String startDate;
	/**
	 * 发车站点ID
	 */
	private int startPlaceId;
	/**
	 * 班次状态
	 */
	private int status;
	/**
	 * 车辆类型
	 */
	private String vehicleType;
	/**
	 * 标签列表
	 */
	private List<LabelEntity> busLabelList;
	/**
	 * 是否过期，默认为未过期
	 */
	private boolean isExpire = false;
	
	/**
	 * 途经中站信息
	 */
	private ArrayList<StationEntity> viaStationList;
	/**
	 * 发车时间
	 */
	private String startTime;
	/**
	 * Jackson needs this constructor: it creates an empty instance and then calls the setters.
	 * isExpire starts false, and every other field starts at its Java default, either null or 0.
	 */
	public BusSchedule(){}
	 
	 
	public String getArrivalPlace() {
		return arrivalPlace;
	}
	public void setArrivalPlace(String arrivalPlace) {
		this.arrivalPlace = arrivalPlace;
	}
	/**
	 * count is a plain int, so when the JSON omits this key the value stays 0 rather than null.
	 * The same holds for every int field in this class.
	 */
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getCustomerId() {
		return customerId;
	}
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	public String getCustomerType() {
		return customerType;
	}
	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public String getDriver() {
		return driver;
	}
	public void setDriver(String driver) {
		this.driver = driver;
	}
	public int getDriverId() {
		return driverId;
	}
	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}
	public String getEndCity() {
		return endCity;
	}
	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}
	public String getEndCityPinyin() {
		return endCityPinyin;
	}
	public void setEndCityPinyin(String endCityPinyin) {
		this.endCityPinyin = endCityPinyin;
	}
	public String getEndCitySimplePinyin() {
		return endCitySimplePinyin;
	}
	public void setEndCitySimplePinyin(String endCitySimplePinyin) {
		this.endCitySimplePinyin = endCitySimplePinyin;
	}
	/**
	 * isBack is kept as the raw string from the JSON and is never read as a boolean here.
	 */
	public String getIsBack() {
		return isBack;
	}
	public void setIsBack(String isBack) {
		this.isBack = isBack;
	}
	public int getLeaveSeat() {
		return leaveSeat;
	}
	public void setLeaveSeat(int leaveSeat) {
		this.leaveSeat = leaveSeat;
	}
	public String getLineSource() {
		return lineSource;
	}
	public void setLineSource(String lineSource) {
		this.lineSource = lineSource;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public int getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}
	/**
	 * price is stored as the string received; no numeric parsing or rounding happens in this
	 * class.
	 */
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getScheduleCode() {
		return scheduleCode;
	}
	public void setScheduleCode(String scheduleCode) {
		this.scheduleCode = scheduleCode;
	}
	public int getScheduleId() {
		return scheduleId;
	}
	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}
	public String getScheduleType() {
		return scheduleType;
	}
	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}
	public String getStartCity() {
		return startCity;
	}
	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}
	public String getStartCityPinyin() {
		return startCityPinyin;
	}
	public void setStartCityPinyin(String startCityPinyin) {
		this.startCityPinyin = startCityPinyin;
	}
	public String getStartCitySimplePinyin() {
		return startCitySimplePinyin;
	}
	public void setStartCitySimplePinyin(String startCitySimplePinyin) {
		this.startCitySimplePinyin = startCitySimplePinyin;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public int getStartPlaceId() {
		return startPlaceId;
	}
	public void setStartPlaceId(int startPlaceId) {
		this.startPlaceId = startPlaceId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getVehicleType() {
		return vehicleType;
	}
	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}
	/**
	 * Returns the stored reference, so changes a caller makes to the list change this schedule.
	 * The value is null if the JSON had no label list, and writeTypedList and createTypedArrayList
	 * carry that null across a Parcel.
	 */
	public List<LabelEntity> getBusLabelList() {
		return busLabelList;
	}
	public void setBusLabelList(List<LabelEntity> busLabelList) {
		this.busLabelList = busLabelList;
	}
	/**
	 * Returns the stored ArrayList itself, not a copy.
	 */
	public ArrayList<StationEntity> getViaStationList() {
		return viaStationList;
	}
	public void setViaStationList(ArrayList<StationEntity> viaStationList) {
		this.viaStationList = viaStationList;
	}
	/**
	 * Jackson derives the property name expire from isExpire() and setExpire(). A JSON key spelled
	 * any other way is dropped silently by ignoreUnknown, and the flag then keeps its default of
	 * false.
	 */
	public boolean isExpire() {
		return isExpire;
	}
	public void setExpire(boolean isExpire) {
		this.isExpire = isExpire;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	/**
	 * Entry point the framework uses to unparcel. createFromParcel delegates to the Parcel
	 * constructor, and newArray returns an array of the requested size with every slot null.
	 */
	public static final Parcelable.Creator<BusSchedule> CREATOR = new Parcelable.Creator<BusSchedule>() {
		@Override
		public BusSchedule createFromParcel(Parcel source) {
			return new BusSchedule(source);
		}

		@Override
		public BusSchedule[] newArray(int size) {
			return new BusSchedule[size];
		}
	};

	/**
	 * Reads 34 values in the same order writeToParcel wrote them. A Parcel stores no field names,
	 * so adding, removing or reordering a read without the matching write shifts every later value
	 * into the wrong field or type.
	 */
	protected BusSchedule(Parcel in) {
	    this.arrivalPlace = in.readString();
	    this.count = in.readInt();
	    this.createTime = in.readString();
	    this.customerId = in.readInt();
	    this.customerType = in.readString();
	    this.distance = in.readInt();
	    this.driver = in.readString();
	    this.driverId = in.readInt();
	    this.endCity = in.readString();
	    this.endCityPinyin = in.readString();
	    this.endCitySimplePinyin = in.readString();
	    this.isBack = in.readString();
	    this.leaveSeat = in.readInt();
	    this.lineSource = in.readString();
	    this.mobilePhone = in.readString();
	    this.orderCount = in.readInt();
	    this.plateNumber = in.readString();
	    this.price = in.readString();
	    this.province = in.readString();
	    this.remark = in.readString();
	    this.scheduleCode = in.readString();
	    this.scheduleId = in.readInt();
	    this.scheduleType = in.readString();
	    this.startCity = in.readString();
	    this.startCityPinyin = in.readString();
	    this.startCitySimplePinyin = in.readString();
	    this.startDate = in.readString();
	    this.startPlaceId = in.readInt();
	    this.status = in.readInt();
	    this.vehicleType = in.readString();
	    // startTime is read right after vehicleType, although it is declared last among the
	    // fields, because writeToParcel writes it at that position.
	    this.startTime = in.readString();
		// createTypedArrayList rebuilds each LabelEntity through its CREATOR and returns an
		// ArrayList. The -1 size that writeTypedList writes for a null list comes back as null.
		this.busLabelList = in.createTypedArrayList(LabelEntity.CREATOR);
		// Any nonzero byte means expired; writeToParcel writes only 1 for true and 0 for false.
		this.isExpire = in.readByte() != 0;
		this.viaStationList = in.createTypedArrayList(StationEntity.CREATOR);
	}

	/**
	 * Returns 0 because no file descriptors are written into the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in the fixed order the Parcel constructor reads them; flags is ignored.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.arrivalPlace);
		dest.writeInt(this.count);
		dest.writeString(this.createTime);
		dest.writeInt(this.customerId);
		dest.writeString(this.customerType);
		dest.writeInt(this.distance);
		dest.writeString(this.driver);
		dest.writeInt(this.driverId);
		dest.writeString(this.endCity);
		dest.writeString(this.endCityPinyin);
		dest.writeString(this.endCitySimplePinyin);
		dest.writeString(this.isBack);
		dest.writeInt(this.leaveSeat);
		dest.writeString(this.lineSource);
		dest.writeString(this.mobilePhone);
		dest.writeInt(this.orderCount);
		dest.writeString(this.plateNumber);
		dest.writeString(this.price);
		dest.writeString(this.province);
		dest.writeString(this.remark);
		dest.writeString(this.scheduleCode);
		dest.writeInt(this.scheduleId);
		dest.writeString(this.scheduleType);
		dest.writeString(this.startCity);
		dest.writeString(this.startCityPinyin);
		dest.writeString(this.startCitySimplePinyin);
		dest.writeString(this.startDate);
		dest.writeInt(this.startPlaceId);
		dest.writeInt(this.status);
		dest.writeString(this.vehicleType);
		dest.writeString(this.startTime);
		// Writes the list size, then each LabelEntity's own parcel data. A null list becomes a -1
		// size marker.
		dest.writeTypedList(this.busLabelList);
		// Encodes the boolean as one byte, 1 for true and 0 for false, which the reader decodes
		// with a != 0 test.
		dest.writeByte(this.isExpire ? (byte) 1 : (byte) 0);
		// Must remain the last write, because the constructor reads viaStationList last.
		dest.writeTypedList(this.viaStationList);
	}



}
