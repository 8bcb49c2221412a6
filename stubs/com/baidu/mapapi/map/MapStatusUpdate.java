// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the camera, here a new centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }

    /** A missing centre (such as the centre of empty bounds) leaves the camera where it is. */
    MapStatus applyTo(MapStatus status) {
        if (target == null) {
            return status;
        }
        return new MapStatus.Builder(status).target(target).build();
    }
}
