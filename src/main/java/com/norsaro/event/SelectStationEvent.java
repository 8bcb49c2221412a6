/*
 * Carries one int index, stored at construction and returned unchanged by getPosition.
 */
package com.norsaro.event;

/**
 * Description: 筛选车站的事件，position 为车站列表中的下标，0 为不限
 */
public class SelectStationEvent {

    private int position;

    public SelectStationEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
