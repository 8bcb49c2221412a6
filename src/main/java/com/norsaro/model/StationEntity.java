package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 巴士途经站点
 *
 * One stop of a bus schedule. viaType "0" is the first boarding stop and "2" the terminal; type
 * "0" stops are for boarding and "1" stops for getting off. Coordinates come as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StationEntity implements Parcelable {

    /** 站点名称 */
    private String name;
    /** 纬度 */
    private String latitude;
    /** 经度 */
    private String longitude;
    /** 到站时间，"HH:mm" */
    private String startTime;
    /** 站点类型："0" 上车点，"1" 下车点 */
    private String type;
    /** 途经类型："0" 起点，"2" 终点，其它为途经点 */
    private String viaType;
    /** 是否为当前选中的上车点或下车点 */
    private boolean select;

    /**
     * Jackson builds the object through this constructor; select is not a server field and starts
     * false.
     */
    public StationEntity() {
    }

    public String getName() {
        return name;
    }

    /**
     * Coordinates stay text; parse them before use and expect null when the reply leaves them out.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    public String getViaType() {
        return viaType;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * select is the only field with a setter; the others come only from JSON or from the parcel.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.startTime);
        dest.writeString(this.type);
        dest.writeString(this.viaType);
        // The flag travels as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        dest.writeByte(this.select ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<StationEntity> CREATOR = new Parcelable.Creator<StationEntity>() {
        @Override
        public StationEntity createFromParcel(Parcel source) {
            return new StationEntity(source);
        }

        @Override
        public StationEntity[] newArray(int size) {
            return new StationEntity[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes.
     */
    private StationEntity(Parcel in) {
        this.name = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.startTime = in.readString();
        this.type = in.readString();
        this.viaType = in.readString();
        this.select = in.readByte() != 0;
    }
}
