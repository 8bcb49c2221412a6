// Stand-in for the Baidu map SDK's InfoWindow: a popup over a map point that reports taps to its listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    private final OnInfoWindowClickListener listener;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    /**
     * Only the listener is kept; the view, position and offset are dropped, unlike the real
     * window, which is drawn from them.
     */
    public InfoWindow(BitmapDescriptor view, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.listener = listener;
    }

    /** Stands for a tap on the window. */
    public void click() {
        if (listener != null) {
            listener.onInfoWindowClick();
        }
    }
}
