/*
 * Carries one display label of a bus schedule, read from JSON with unknown properties skipped and
 * passed between Android components as a Parcelable whose whole content is that single string.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 巴士班次标签
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LabelEntity implements Parcelable {

    /** 标签文字 */
    private String label;

    public LabelEntity() {
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single string is all the Parcel constructor reads back, so any new field must be
        // added to both.
        dest.writeString(this.label);
    }

    public static final Parcelable.Creator<LabelEntity> CREATOR = new Parcelable.Creator<LabelEntity>() {
        @Override
        public LabelEntity createFromParcel(Parcel source) {
            return new LabelEntity(source);
        }

        @Override
        public LabelEntity[] newArray(int size) {
            return new LabelEntity[size];
        }
    };

    private LabelEntity(Parcel in) {
        this.label = in.readString();
    }
}
