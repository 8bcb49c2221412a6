// Stand-in for the Baidu map SDK's BaiduMap: keeps overlays, info window, camera and own location; draws nothing.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state without a renderer. Nothing is drawn and nobody can touch it, so a test stands
 * in for the user's taps with {@link #clickMarker(Marker)} and {@link InfoWindow#click()}.
 */
public class BaiduMap {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus mapStatus;
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap(MapStatus mapStatus) {
        this.mapStatus = mapStatus != null ? mapStatus : new MapStatus.Builder().build();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /** @return the overlays on the map, in the order they were added */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        infoWindow = null;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    /** @return the info window on show, or null */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    /** Moves the camera at once: there is no animation without a renderer. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** There is no own-location dot to draw. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * The data is dropped, unlike the real map, which moves its own-location dot to it.
     */
    public void setMyLocationData(MyLocationData data) {
    }

    /** No map tile or poi can be tapped here, so this listener is never called. */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Stands for a tap on the marker: hands it to the marker click listener.
     *
     * @return whether the listener took the click
     */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** There is nothing to load, so the callback comes on the main looper right away. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }
}
