/*
 * Holds one city name string, set in the constructor and returned unchanged.
 */
package com.norsaro.event;

/**
 * Description: 选择港澳线出发城市的事件
 */
public class GangaoCityEvent {

    private String cityName;

    public GangaoCityEvent(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }
}
