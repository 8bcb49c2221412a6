/*
 * Carries a picked date as three numeric strings plus a tag; RentCarFrag, for one, parses each
 * string with Integer.parseInt and uses the tag to decide which of its dates the pick updates.
 */
package com.norsaro.event;

/**
 * Description: 选择日期后的事件；月份从1开始，tag 为打开日期页面时传入的标识（可为空）
 */
public class SelectDayEvent {

    private String year;
    private String month;
    private String day;
    private String tag;

    public SelectDayEvent(String year, String month, String day, String tag) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.tag = tag;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getTag() {
        return tag;
    }
}
