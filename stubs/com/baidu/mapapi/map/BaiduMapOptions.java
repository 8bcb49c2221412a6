// Stand-in for the Baidu map SDK's BaiduMapOptions: the starting camera of a map fragment.
package com.baidu.mapapi.map;

/**
 * The compass and zoom buttons would be drawn by a renderer, so those settings are accepted and not
 * kept.
 */
public class BaiduMapOptions {
    MapStatus mapStatus;

    public BaiduMapOptions mapStatus(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
        return this;
    }

    public BaiduMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}
