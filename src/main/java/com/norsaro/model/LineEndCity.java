/*
 * A plain bean for one destination of an intercity line, read from JSON with unknown properties
 * ignored and stored as a table row through its full constructor and setters. The start city is
 * kept only by name, with no id, while the destination carries full pinyin, simple pinyin and an
 * index letter.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 城际专线到达城市
 *
 * Comes from the server per line start city and is cached in table LINE_END_CITY.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LineEndCity {

    /** 主键ID */
    private Long id;
    /** 出发城市名称 */
    private String startCityName;
    /** 到达城市名称 */
    private String endCityName;
    /** 到达城市全拼 */
    private String endCityFullPinYin;
    /** 索引首字母 */
    private String shoupin;
    /** 到达城市简拼 */
    private String endCitySimplePinYin;
    /** 班次类型 */
    private Integer scheduleType;

    public LineEndCity() {
    }

    /**
     * Takes every column in declaration order; five of the arguments are Strings in a row, so
     * swapping two of them still compiles but stores the values in the wrong columns.
     */
    public LineEndCity(Long id, String startCityName, String endCityName, String endCityFullPinYin, String shoupin,
            String endCitySimplePinYin, Integer scheduleType) {
        this.id = id;
        this.startCityName = startCityName;
        this.endCityName = endCityName;
        this.endCityFullPinYin = endCityFullPinYin;
        this.shoupin = shoupin;
        this.endCitySimplePinYin = endCitySimplePinYin;
        this.scheduleType = scheduleType;
    }

    /**
     * id is a boxed Long, so it is null until a value is assigned or read from JSON.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStartCityName() {
        return startCityName;
    }

    public void setStartCityName(String startCityName) {
        this.startCityName = startCityName;
    }

    public String getEndCityName() {
        return endCityName;
    }

    public void setEndCityName(String endCityName) {
        this.endCityName = endCityName;
    }

    public String getEndCityFullPinYin() {
        return endCityFullPinYin;
    }

    public void setEndCityFullPinYin(String endCityFullPinYin) {
        this.endCityFullPinYin = endCityFullPinYin;
    }

    public String getShoupin() {
        return shoupin;
    }

    public void setShoupin(String shoupin) {
        this.shoupin = shoupin;
    }

    public String getEndCitySimplePinYin() {
        return endCitySimplePinYin;
    }

    public void setEndCitySimplePinYin(String endCitySimplePinYin) {
        this.endCitySimplePinYin = endCitySimplePinYin;
    }

    /**
     * scheduleType is a boxed Integer and stays null when the JSON lacks it; unboxing the result
     * into an int would then throw a NullPointerException.
     */
    public Integer getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(Integer scheduleType) {
        this.scheduleType = scheduleType;
    }
}
