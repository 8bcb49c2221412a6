/*
 * Wraps a list of option maps and stores the reference as given, so later changes to that list
 * show through getList.
 */
package com.norsaro.event;

import java.util.HashMap;
import java.util.List;

/**
 * Description: 排序方式的事件，列表每项含 "title" 和 "selected"
 */
public class SelectSortEvent {

    private List<HashMap<String, Object>> list;

    public SelectSortEvent(List<HashMap<String, Object>> list) {
        this.list = list;
    }

    public List<HashMap<String, Object>> getList() {
        return list;
    }
}
