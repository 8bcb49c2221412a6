/*
 * Bundles a CityInfo with the ints titleId and schedule_type, all fixed at construction; the ints
 * pass through unchanged, so receivers compare them with the values the sender used.
 */
package com.norsaro.event;

import com.norsaro.model.CityInfo;

/**
 * Description: 选择城市后的事件；titleId 为选择页面的标题（出发地、目的地等），schedule_type 为线路类型
 */
public class GetCityInfoEvent {

    private CityInfo mCityInfo;
    private int titleId;
    private int schedule_type;

    public GetCityInfoEvent(CityInfo cityInfo, int titleId, int schedule_type) {
        mCityInfo = cityInfo;
        this.titleId = titleId;
        this.schedule_type = schedule_type;
    }

    public CityInfo getCityInfo() {
        return mCityInfo;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getSchedule_type() {
        return schedule_type;
    }
}
