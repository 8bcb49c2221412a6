// Stand-in for the Baidu map SDK's overlayutil WalkingRouteOverlay: shows a walking route as its start and end markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlay extends OverlayManager {
    private WalkingRouteLine routeLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (routeLine != null) {
            options.add(new MarkerOptions().position(routeLine.getStarting()).icon(getStartMarker()));
            options.add(new MarkerOptions().position(routeLine.getTerminal()).icon(getTerminalMarker()));
        }
        return options;
    }

    /** @return the start marker's icon; null leaves the map's default */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** @return the end marker's icon; null leaves the map's default */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /** The route's markers do nothing of their own when tapped. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
