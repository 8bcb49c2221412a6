package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 定位信息
 *
 * Filled from the location fix and kept under the "LOCATIONINFO" setting; the app reads back only
 * the city.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalInfo {

    /** 所在城市，不带“市” */
    private String city;
    /** 所在省份 */
    private String province;
    /** 纬度 */
    private double latitude;
    /** 经度 */
    private double longitude;

    public LocalInfo() {
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Province has no getter, so Jackson does not write it. The same holds for the coordinates,
     * which leaves only city in the stored JSON.
     */
    public void setProvince(String province) {
        this.province = province;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
