/*
 * Shows one station from the "STATION" intent extra on a Baidu map, centred on it with a marker
 * and a popup of its name and address. onCreate chooses the point. It uses the stored latitude and
 * longitude when both are non-zero. Otherwise it runs a GeoCoder lookup of the address, and that
 * lookup's callback, geoListener, ends in the same showStation call. showStation adds the marker,
 * centres the map and opens the popup through showInfo, which marker taps reuse.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.norsaro.model.Station;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

/**
 * 在地图上显示一个站点（名称和地址），地图以站点为中心
 */
public class MapActivity extends BaseActivity {
    private MapView mapView;
    private BaiduMap baiduMap;
    private Station station;
    private GeoCoder mSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        bindTitleViews();
        mTvRight.setVisibility(View.GONE);

        // Without a station nothing can be drawn, so the activity closes before mapView is
        // assigned; this is why onResume and onDestroy check mapView for null.
        station = getIntent().getParcelableExtra("STATION");
        if (station == null) {
            finish();
            return;
        }
        mTvTitle.setText(station.getName());
        ((TextView) findViewById(R.id.tvStationName)).setText(station.getName());
        ((TextView) findViewById(R.id.tvAddress)).setText(station.getAddress());

        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        // Tapping the marker reopens the popup at the marker's position, for example after a tap
        // on the popup has hidden it; returning true marks the tap as handled.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showInfo(marker.getPosition());
                return true;
            }
        });

        // 经纬度为0表示没有坐标，这时按地址在当前城市查找
        if (station.getLatitude() != 0 && station.getLongitude() != 0) {
            showStation(new LatLng(station.getLatitude(), station.getLongitude()));
        } else if (!StringUtils.isNullOrEmpty(station.getAddress())) {
            // The geocoder answers asynchronously, so the map shows no marker until geoListener
            // runs; the lookup is limited to the city taken from mLocalInfo.
            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(geoListener);
            mSearch.geocode(new GeoCodeOption().city(mLocalInfo.getCity()).address(station.getAddress()));
        } else {
            CommonUtil.showToast(this, "暂无该站点的位置信息");
        }
    }

    private OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // A null result or any error code other than NO_ERROR gets the same toast as a station
            // with no coordinates and no address.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                CommonUtil.showToast(MapActivity.this, "暂无该站点的位置信息");
            } else {
                showStation(result.getLocation());
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        }
    };

    /**
     * 加上站点标记，移到地图中心并弹出名称和地址
     */
    private void showStation(LatLng ll) {
        // onCreate reaches showStation at most once, either directly or through geoListener, so
        // the map holds a single station marker.
        baiduMap.addOverlay(new MarkerOptions().position(ll)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
                .title(station.getName()));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
        showInfo(ll);
    }

    /**
     * Renders a Button into a bitmap to serve as the popup: the name on the first line and the
     * address on the second, which stays empty when the address is null. The width is capped at
     * 260 dp converted to pixels. Tapping the popup only hides it, and the marker listener can
     * show it again.
     */
    private void showInfo(LatLng ll) {
        Button button = new Button(getApplicationContext());
        button.setTextColor(getResources().getColor(R.color.c_333333));
        button.setTextSize(14);
        button.setGravity(Gravity.LEFT);
        button.setMaxWidth(CommonUtil.dip2px(this, 260));
        button.setBackgroundResource(R.drawable.popup);
        button.setText(station.getName() + "\n" + (station.getAddress() == null ? "" : station.getAddress()));
        baiduMap.showInfoWindow(new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -94,
                new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        baiduMap.hideInfoWindow();
                    }
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view must get the activity's resume call; it is null only when onCreate finished
        // early.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before super.onDestroy, and skipped when onCreate returned
        // before creating it.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
