// Stand-in for the Baidu map SDK's OverlayOptions: the description from which the map makes an overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
