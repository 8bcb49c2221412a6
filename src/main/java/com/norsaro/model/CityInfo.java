package com.norsaro.model;

/**
 * 城市列表项
 *
 * One row of a city picker: either a group title (group true, groupName is the letter or
 * "常用") or a city under the group named by groupName.
 */
public class CityInfo {

    /** 是否为分组标题 */
    private boolean group;
    /** 分组名称 */
    private String groupName;
    /** 城市名称 */
    private String cityName;
    /** 城市ID */
    private long cityCode;
    /** 预售天数 */
    private Integer preDate;

    public CityInfo() {
    }

    /**
     * When true, the row is a title and only groupName matters. cityName stays null and cityCode
     * stays 0 unless they are set.
     */
    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * This is a primitive long, so a row whose code was never set reads 0, not null.
     */
    public long getCityCode() {
        return cityCode;
    }

    public void setCityCode(long cityCode) {
        this.cityCode = cityCode;
    }

    public void setPreDate(Integer preDate) {
        this.preDate = preDate;
    }
}
