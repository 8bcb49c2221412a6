/*
 * Describes one bus station with its contact details, position, rating and photos, filled from
 * JSON and passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor handle the same ten fields in the same order, and the photo list is nested through
 * StationImage's own Parcelable form. There are only getters, so no setter changes a value after
 * parsing.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 车站信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Station implements Parcelable {

    /** 车站ID */
    private long stationId;
    /** 车站名称 */
    private String name;
    /** 地址 */
    private String address;
    /** 电话，多个号码以“、”分隔 */
    private String tel;
    /** 公交线路 */
    private String publicBusRoute;
    /** 纬度，0 表示未知 */
    private double latitude;
    /** 经度，0 表示未知 */
    private double longitude;
    /** 评论数 */
    private int totalEvaluationCount;
    /** 评分（星数） */
    private float totalEvaluationStarNum;
    /** 车站图片 */
    private List<StationImage> stationImageList;

    public Station() {
    }

    public long getStationId() {
        return stationId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getPublicBusRoute() {
        return publicBusRoute;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getTotalEvaluationCount() {
        return totalEvaluationCount;
    }

    public float getTotalEvaluationStarNum() {
        return totalEvaluationStarNum;
    }

    public List<StationImage> getStationImageList() {
        return stationImageList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // stationId and the two coordinates are primitives, so a value missing from the JSON
        // arrives here as 0, which the field comments treat as unknown for the coordinates.
        dest.writeLong(this.stationId);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.tel);
        dest.writeString(this.publicBusRoute);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.totalEvaluationCount);
        dest.writeFloat(this.totalEvaluationStarNum);
        // A null list is written as null and read back as null.
        dest.writeTypedList(this.stationImageList);
    }

    /**
     * Public static field that Android looks up by the name CREATOR to rebuild a Station; newArray
     * only allocates.
     */
    public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel source) {
            return new Station(source);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes.
     */
    private Station(Parcel in) {
        this.stationId = in.readLong();
        this.name = in.readString();
        this.address = in.readString();
        this.tel = in.readString();
        this.publicBusRoute = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.totalEvaluationCount = in.readInt();
        this.totalEvaluationStarNum = in.readFloat();
        // createTypedArrayList rebuilds each photo with StationImage.CREATOR, so StationImage's
        // own write and read order must stay consistent for this list to come back intact.
        this.stationImageList = in.createTypedArrayList(StationImage.CREATOR);
    }
}
