/*
 * Carries the StationEntity chosen as a via station; the setter can replace it after the event has
 * been created.
 */
package com.norsaro.event;

import com.norsaro.model.StationEntity;

/**
 * Description: 选择路过站时的事件
 */
public class SelectViaEvent {

    private StationEntity mStationEntity;

    public SelectViaEvent(StationEntity stationEntity) {
        mStationEntity = stationEntity;
    }

    public StationEntity getStationEntity() {
        return mStationEntity;
    }

    public void setStationEntity(StationEntity stationEntity) {
        mStationEntity = stationEntity;
    }
}
