/*
 * City record used both for JSON binding and for passing between Android components as a
 * Parcelable. Each string setter trims its argument unless StringUtils.isNullOrEmpty reports it as
 * null or empty, so values Jackson sets through these setters are trimmed. The ten-argument
 * constructor and the Parcel constructor store strings untouched. id and scheduleType are boxed,
 * so they may be null; writeValue and readValue preserve that null across a Parcel. CREATOR
 * rebuilds instances through the private Parcel constructor, whose read order must match
 * writeToParcel.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norsaro.utils.StringUtils;

/**
 * 城市实体类
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Citys implements Parcelable{

    /** 主键ID */
    private Long id;
    /** 省名称 */
    private String province;
    /** 出发城市名称 */
    private String startCityName;
    /** 省全拼 */
    private String provinceFullPinYin;
    /** 省份首拼 */
    private String provinceShouPin;
    /** 省份首拼简写 */
    private String provinceSimplePinYin;
    /** 城市全拼 */
    private String startCityFullPinYin;
    /** 城市简写全拼 */
    private String startCitySimplePinYin;
    /** 城市首拼 */
    private String startCityShouPin;
    /** 班次类型 */
    private Integer scheduleType;

    
    /**
     * Jackson uses this constructor before calling the setters; every field starts null.
     */
    public Citys() {
    }

  
    /**
     * Sets only the id; every other field stays null.
     */
    public Citys(Long id) {
        this.id = id;
    }

    /**
     * Assigns all ten values directly and skips the trimming the setters do, so strings passed
     * here keep any surrounding whitespace.
     */
    public Citys(Long id, String province, String startCityName, String provinceFullPinYin, String provinceShouPin, String provinceSimplePinYin, String startCityFullPinYin, String startCitySimplePinYin, String startCityShouPin, Integer scheduleType) {
        this.id = id;
        this.province = province;
        this.startCityName = startCityName;
        this.provinceFullPinYin = provinceFullPinYin;
        this.provinceShouPin = provinceShouPin;
        this.provinceSimplePinYin = provinceSimplePinYin;
        this.startCityFullPinYin = startCityFullPinYin;
        this.startCitySimplePinYin = startCitySimplePinYin;
        this.startCityShouPin = startCityShouPin;
        this.scheduleType = scheduleType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        // Trims only when StringUtils.isNullOrEmpty(province) is false; otherwise the argument is
        // stored unchanged. The setters for the other seven string fields follow the same pattern,
        // while setId and setScheduleType store their value as is.
        this.province = !StringUtils.isNullOrEmpty(province) ? province.trim():province;
    }

    public String getStartCityName() {
        return startCityName;
    }

    public void setStartCityName(String startCityName) {
        // Trimming here means a name with stray spaces from the source is stored without them, so
        // later equality checks on startCityName see the bare text.
        this.startCityName = !StringUtils.isNullOrEmpty(startCityName) ? startCityName.trim(): startCityName;
    }

    public String getProvinceFullPinYin() {
        return provinceFullPinYin;
    }

    public void setProvinceFullPinYin(String provinceFullPinYin) {
        this.provinceFullPinYin = !StringUtils.isNullOrEmpty(provinceFullPinYin) ? provinceFullPinYin.trim():provinceFullPinYin;
    }

    public String getProvinceShouPin() {
        return provinceShouPin;
    }

    public void setProvinceShouPin(String provinceShouPin) {
        this.provinceShouPin = !StringUtils.isNullOrEmpty(provinceShouPin) ? provinceShouPin.trim():provinceShouPin;
    }

    public String getProvinceSimplePinYin() {
        return provinceSimplePinYin;
    }

    public void setProvinceSimplePinYin(String provinceSimplePinYin) {
        this.provinceSimplePinYin = !StringUtils.isNullOrEmpty(provinceSimplePinYin) ? provinceSimplePinYin.trim():provinceSimplePinYin;
    }

    public String getStartCityFullPinYin() {
        return startCityFullPinYin;
    }

    public void setStartCityFullPinYin(String startCityFullPinYin) {
        this.startCityFullPinYin = !StringUtils.isNullOrEmpty(startCityFullPinYin) ? startCityFullPinYin.trim():startCityFullPinYin;
    }

    public String getStartCitySimplePinYin() {
        return startCitySimplePinYin;
    }

    public void setStartCitySimplePinYin(String startCitySimplePinYin) {
        this.startCitySimplePinYin = !StringUtils.isNullOrEmpty(startCitySimplePinYin) ? startCitySimplePinYin.trim():startCitySimplePinYin;
    }

    public String getStartCityShouPin() {
        return startCityShouPin;
    }

    public void setStartCityShouPin(String startCityShouPin) {
        this.startCityShouPin = !StringUtils.isNullOrEmpty(startCityShouPin) ? startCityShouPin.trim():startCityShouPin;
    }

    public Integer getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(Integer scheduleType) {
        this.scheduleType = scheduleType;
    }

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue writes a type tag before the value, so a null id survives the round trip.
		// readValue in the Parcel constructor reverses this.
		dest.writeValue(this.id);
		dest.writeString(this.province);
		dest.writeString(this.startCityName);
		dest.writeString(this.provinceFullPinYin);
		dest.writeString(this.provinceShouPin);
		dest.writeString(this.provinceSimplePinYin);
		dest.writeString(this.startCityFullPinYin);
		dest.writeString(this.startCitySimplePinYin);
		dest.writeString(this.startCityShouPin);
		// scheduleType is written with writeValue rather than writeInt so that a null Integer is
		// kept instead of causing an unboxing failure.
		dest.writeValue(this.scheduleType);
	}
	
    public static final Parcelable.Creator<Citys> CREATOR = new Parcelable.Creator<Citys>() {
        @Override
        public Citys createFromParcel(Parcel source) {
            return new Citys(source);
        }

        @Override
        public Citys[] newArray(int size) {
            return new Citys[size];
        }
    };

    /**
     * Private constructor, called from CREATOR. It reads ten values in exactly the order
     * writeToParcel wrote them, so any reordering on one side must be mirrored on the other.
     */
    private Citys(Parcel in) {
        // readValue returns Object, and the cast to Long holds because writeToParcel stored either
        // a Long or null at this position.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.province = in.readString();
        this.startCityName = in.readString();
        this.provinceFullPinYin = in.readString();
        this.provinceShouPin = in.readString();
        this.provinceSimplePinYin = in.readString();
        this.startCityFullPinYin = in.readString();
        this.startCitySimplePinYin = in.readString();
        this.startCityShouPin = in.readString();
        // The cast to Integer matches the writeValue(scheduleType) call, which is the last write.
        this.scheduleType = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
