/*
 * Wraps the address of one station picture, filled from JSON and parcelled as a single string so
 * it can sit in a Station's typed list.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 车站图片
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StationImage implements Parcelable {

    /** 图片地址 */
    private String url;

    public StationImage() {
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
    }

    /**
     * Station reads its picture list back through this creator.
     */
    public static final Parcelable.Creator<StationImage> CREATOR = new Parcelable.Creator<StationImage>() {
        @Override
        public StationImage createFromParcel(Parcel source) {
            return new StationImage(source);
        }

        @Override
        public StationImage[] newArray(int size) {
            return new StationImage[size];
        }
    };

    /**
     * Reads back the one string writeToParcel wrote; null stays null.
     */
    private StationImage(Parcel in) {
        this.url = in.readString();
    }
}
