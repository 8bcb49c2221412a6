/*
 * Wraps a list of time-range option maps and stores the reference as given, so later changes to
 * that list show through getList.
 */
package com.norsaro.event;

import java.util.HashMap;
import java.util.List;

/**
 * Description: 筛选发车时间段的事件，列表每项含 "title" 和 "selected"
 */
public class SelectTimeEvent {

    private List<HashMap<String, Object>> list;

    public SelectTimeEvent(List<HashMap<String, Object>> list) {
        this.list = list;
    }

    public List<HashMap<String, Object>> getList() {
        return list;
    }
}
