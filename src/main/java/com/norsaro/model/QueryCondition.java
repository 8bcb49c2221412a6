package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 车票查询条件
 *
 * The ticket search screen saves its choices here (as JSON, under "QueryCondition") when its view
 * goes away, and restores them when it is built again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryCondition {
    /** 出发城市信息 */
    private StartCity mStartCity;
    /** 出发地 */
    private String startcity;
    /** 目的地 */
    private String endcity;
    /** 目的地ID */
    private long endcityid;
    /** 出发日期 */
    private String startData;
    /** 出发日期是星期几 */
    private String weekStr;

    /**
     * Empty constructor for JSON deserialization.
     */
    public QueryCondition() {
    }

    /**
     * weekStr is stored as given, not recomputed from startData, so the two values must describe
     * the same day.
     */
    public QueryCondition(StartCity mStartCity, String startcity, String endcity, long endcityid,
            String startData, String weekStr) {
        this.mStartCity = mStartCity;
        this.startcity = startcity;
        this.endcity = endcity;
        this.endcityid = endcityid;
        this.startData = startData;
        this.weekStr = weekStr;
    }

    /**
     * The getter is named getmStartCity, so Jackson stores the property as "mStartCity". Renaming
     * the getter changes the saved key, and conditions saved earlier would then restore without a
     * start city.
     */
    public StartCity getmStartCity() {
        return mStartCity;
    }

    public String getStartcity() {
        return startcity;
    }

    public String getEndcity() {
        return endcity;
    }

    /**
     * This is a long, so a condition saved with no destination restores as 0.
     */
    public long getEndcityid() {
        return endcityid;
    }

    public String getStartData() {
        return startData;
    }

    public String getWeekStr() {
        return weekStr;
    }
}
