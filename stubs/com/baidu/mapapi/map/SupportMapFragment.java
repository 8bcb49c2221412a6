// Stand-in for the Baidu map SDK's SupportMapFragment: a support-library fragment showing a MapView.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The map belongs to the fragment, so it can be had before the view is made. A fragment rebuilt by
 * the system has lost its options and starts from the default camera.
 */
public class SupportMapFragment extends Fragment {
    private BaiduMap baiduMap;
    private MapView mapView;

    public static SupportMapFragment newInstance(BaiduMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.baiduMap = new BaiduMap(options.mapStatus);
        return fragment;
    }

    public BaiduMap getBaiduMap() {
        if (baiduMap == null) {
            baiduMap = new BaiduMap(null);
        }
        return baiduMap;
    }

    /** @return the map view, or null before the fragment made its view */
    public MapView getMapView() {
        return mapView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity(), getBaiduMap());
        return mapView;
    }
}
