/*
 * Holds one station name string, set in the constructor and returned unchanged by getStationName.
 */
package com.norsaro.event;

/**
 * Description: 在地图上选择车站后的事件
 */
public class SelectMapStationEvent {

    private String stationName;

    public SelectMapStationEvent(String stationName) {
        this.stationName = stationName;
    }

    public String getStationName() {
        return stationName;
    }
}
