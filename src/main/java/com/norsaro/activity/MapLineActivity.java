/*
 * Draws the stations of a line, passed as the "StationEntityList" extra, as markers on a Baidu map
 * and lets the user pick one. onCreate keeps only stations with usable coordinates. It stores each
 * station and its marker at the same index of stations and markers, and centres the map on the box
 * around them. onMarkerClick maps a tapped marker back to its station by that index and opens a
 * popup. Tapping the popup posts SelectViaEvent with that station and closes the activity.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.norsaro.event.SelectViaEvent;
import com.norsaro.model.StationEntity;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 在地图上显示线路的途经站点；点击站点显示名称和时间，再点击提示框选择该站为上车点或下车点
 */
public class MapLineActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener {
    private MapView mapView;
    private BaiduMap baiduMap;
    // 有坐标的站点和它们的标记，下标一一对应
    private ArrayList<StationEntity> stations = new ArrayList<StationEntity>();
    /**
     * Both lists are appended together and only in onCreate, which keeps their indexes aligned for
     * onMarkerClick.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_line);
        bindTitleViews();
        mTvRight.setVisibility(View.GONE);

        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        baiduMap.setOnMarkerClickListener(this);

        ArrayList<StationEntity> list = getIntent().getParcelableArrayListExtra("StationEntityList");
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // A missing list is handled like an empty one and ends in the toast below.
        if (list != null) {
            for (StationEntity s : list) {
                LatLng ll = getLatLng(s);
                if (ll == null) {
                    continue;
                }
                // 起点、终点用不同的图标
                int icon = R.drawable.icon_gcoding;
                // viaType "0" gets the start icon, "2" the end icon, and any other value,
                // including null, the plain icon; calling equals on the literal keeps null
                // harmless.
                if ("0".equals(s.getViaType())) {
                    icon = R.drawable.icon_st;
                } else if ("2".equals(s.getViaType())) {
                    icon = R.drawable.icon_en;
                }
                Marker marker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(ll)
                        .icon(BitmapDescriptorFactory.fromResource(icon)).title(s.getName()));
                stations.add(s);
                markers.add(marker);
                builder.include(ll);
            }
        }
        if (markers.size() > 0) {
            // Only the centre of the bounds is applied and the zoom is left unchanged; for
            // example, stations at latitude 22.5 and 22.7 on the same longitude give a centre at
            // 22.6.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(builder.build().getCenter()));
        } else {
            CommonUtil.showToast(this, "暂无站点的位置信息");
        }
    }

    /**
     * 经纬度是文字，为空、不是数字或为0时没有坐标
     */
    private LatLng getLatLng(StationEntity s) {
        // Examples: "22.5" and "114.1" give a point, while "", "abc" or "0" in either field gives
        // null, and onCreate then skips the station.
        if (StringUtils.isNullOrEmpty(s.getLatitude()) || StringUtils.isNullOrEmpty(s.getLongitude())) {
            return null;
        }
        try {
            double lat = Double.parseDouble(s.getLatitude());
            double lng = Double.parseDouble(s.getLongitude());
            if (lat == 0 || lng == 0) {
                return null;
            }
            return new LatLng(lat, lng);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker that is not in the list gives -1, and the tap is then reported as unhandled.
        int index = markers.indexOf(marker);
        if (index < 0) {
            return false;
        }
        final StationEntity station = stations.get(index);
        // 与班次详情的上车站列表相同：类型"0"且不是终点的为上车点，其余为下车点
        boolean boarding = "0".equals(station.getType()) && !"2".equals(station.getViaType());
        StringBuilder text = new StringBuilder(station.getName());
        if (!StringUtils.isNullOrEmpty(station.getStartTime())) {
            text.append("\n时间：").append(station.getStartTime());
        }
        text.append(boarding ? "\n点此设为上车点" : "\n点此设为下车点");

        Button button = new Button(getApplicationContext());
        button.setTextColor(getResources().getColor(R.color.c_333333));
        button.setTextSize(14);
        button.setGravity(Gravity.LEFT);
        button.setMaxWidth(CommonUtil.dip2px(this, 260));
        button.setBackgroundResource(R.drawable.popup);
        button.setText(text.toString());
        // A single tap on the popup completes the selection: the station is posted and this screen
        // closes.
        baiduMap.showInfoWindow(new InfoWindow(BitmapDescriptorFactory.fromView(button), marker.getPosition(), -94,
                new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        EventBus.getDefault().post(new SelectViaEvent(station));
                        finish();
                    }
                }));
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // No null check is needed here because onCreate always assigns mapView before any early
        // exit could occur.
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
