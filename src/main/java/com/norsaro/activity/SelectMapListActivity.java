/*
 * Shows the stations whose names came in the launching intent as markers on a Baidu map, and
 * reports the tapped one back. onCreate reads the search text and name list, adds the map fragment
 * and sends the fuzzy station query. onResume takes the map from the fragment, starts location
 * updates and draws markers from listStation through loadInfo. The query reply and onResume can
 * arrive in either order, so both call loadInfo, and the reply path calls it only once mBaiduMap
 * is set. Tapping a marker opens an info window, and tapping that window posts a
 * SelectMapStationEvent with the station name and closes the activity.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.event.SelectMapStationEvent;
import com.norsaro.model.Station;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上显示站点列表，点击站点后返回所选站点
 */
public class SelectMapListActivity extends BaseActivity {
	// 搜索的站点
	private String searchText;
	/**
	 * Names the query results are filtered against; their order sets the order of listStation.
	 */
	private ArrayList<String> stations;
	// 地图上显示的站点
	private ArrayList<Station> listStation;
	private LatLng myLatLng = null;
	/**
	 * Marker icon, created at the end of onCreate; loadMarker reads it for every marker it adds.
	 */
	private BitmapDescriptor bitmap;
	private BaiduMap mBaiduMap;
	private SupportMapFragment map;
	private MapView mMapView;
	/**
	 * Maps a station's index in listStation to its marker, so stations without coordinates leave
	 * gaps in the keys.
	 */
	private SparseArray<Marker> markers;
	private InfoWindow mInfoWindow;
	private LocationClient mLocClient;
	/**
	 * Positions of the stations that got a marker, used only to compute the bounds for centring
	 * the map.
	 */
	private ArrayList<LatLng> latlngs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectmaplist);

		netErrorLisenterTag = "SelectMapListActivity";
		bindLoadingViews();
		bindTitleViews();
		mTvTitle.setText(R.string.station_list);
		mTvRight.setVisibility(View.GONE);
		imgRight.setVisibility(View.INVISIBLE);

		bindViews();

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			searchText = bundle.getString("station");
			stations = bundle.getStringArrayList("stationNames");
		}
		loadData();
		mLocationClient.requestLocation();

		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	}

	private void bindViews() {
		// Initial camera uses zoom 11 and a -20 overlook; loadInfo later moves only the centre, so
		// this zoom is kept.
		MapStatus ms = new MapStatus.Builder().overlook(-20).zoom(11).build();
		BaiduMapOptions bo = new BaiduMapOptions().mapStatus(ms)
				.compassEnabled(true).zoomControlsEnabled(true);
		map = SupportMapFragment.newInstance(bo);
		FragmentManager manager = getSupportFragmentManager();
		// The map and its view are read from this fragment in onResume rather than here.
		manager.beginTransaction().add(R.id.map, map, "map_fragment").commit();
	}

	/**
	 * 在onResume时初始化地图和定位
	 */
	@Override
	public void onResume() {
		super.onResume();
		mBaiduMap = map.getBaiduMap();
		mMapView = map.getMapView();
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化，onPause 时停止
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms; each fix reaches onReceiveLocation through the listener
		// registered above.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 加载站点，先清除上次 onResume 时加的标志物
		mBaiduMap.clear();
		loadInfo();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {
				// The info window content is a Button rendered to a bitmap: name and address on at
				// most two lines, ellipsized, no wider than 260 dp.
				Button button = new Button(getApplicationContext());
				button.setTextColor(getResources()
						.getColor(R.color.c_333333));
				button.setTextSize(14);
				button.setMaxLines(2);
				button.setGravity(Gravity.LEFT);
				button.setEllipsize(TextUtils.TruncateAt.END);
				button.setMaxWidth(CommonUtil.dip2px(
						SelectMapListActivity.this, 260));
				button.setBackgroundResource(R.drawable.popup);
				// Finds the tapped station by comparing marker identity; an unknown marker shows
				// nothing, but returning true still consumes the click.
				for (int i = 0; i < markers.size(); i++) {
					int key = markers.keyAt(i);
					if (marker == markers.get(key)) {
						// key 是站点在 listStation 中的下标
						final Station station = listStation.get(key);
						button.setText(listStation.get(key).getName() + "\n"
								+ station.getAddress());
						InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick() {
								EventBus.getDefault()
										.post(new SelectMapStationEvent(station
												.getName()));
								finish();
							}
						};
						LatLng ll = marker.getPosition();
						// fromView takes a snapshot of the button, so its text must be set before
						// this call.
						mInfoWindow = new InfoWindow(
								BitmapDescriptorFactory.fromView(button), ll,
								-94, listener);
						mBaiduMap.showInfoWindow(mInfoWindow);
					}
				}
				return true;
			}

		});
	}

	private void loadInfo() {
		// With no stations yet, because the query has not answered or nothing matched, nothing is
		// drawn and the map keeps its default centre.
		if (listStation != null && listStation.size() > 0) {
			markers = new SparseArray<Marker>();
			latlngs = new ArrayList<LatLng>();
			for (int i = 0; i < listStation.size(); i++) {
				// A latitude or longitude of exactly 0 counts as missing, so that station gets no
				// marker and is left out of the bounds.
				if (listStation.get(i).getLatitude() != 0
						&& listStation.get(i).getLongitude() != 0) {
					Marker m = loadMarker(listStation.get(i));
					if (m != null) {
						markers.put(i, m);
						latlngs.add(new LatLng(listStation.get(i)
								.getLatitude(), listStation.get(i)
								.getLongitude()));
					}
				}
			}
			// Centres on the middle of the box around all marked stations; stations at (22.5,
			// 113.9) and (22.7, 114.1) give a centre of (22.6, 114.0).
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// 计算所有站点的区域
			for (int i = 0; i < latlngs.size(); i++) {
				builder.include(latlngs.get(i));
			}
			LatLngBounds bounds = builder.build();
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds
					.getCenter());
			// Any error while moving the map is swallowed and leaves the current view as it was.
			try {
				if (mBaiduMap != null) {
					mBaiduMap.setMapStatus(u);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 点击重新加载
	 */
	@Override
	public void clickReload() {
		loadData();
	}

	@SuppressLint("HandlerLeak")
	protected void loadData() {
		// Without a search text or a non-empty name list there is nothing to match, so no request
		// is sent and the map stays empty.
		if (StringUtils.isNullOrEmpty(searchText)
				|| stations == null
				|| stations.size() <= 0) {
			return;
		}
		mWebAPI.getBlurStation(searchText, netErrorLisenterTag,
				new ResponseFactory<List<Station>>(
						new TypeReference<WebResult<List<Station>>>() {
						}) {

					@Override
					public void parseResponse(WebResult<List<Station>> response) {
						layout_loading.setVisibility(View.GONE);
						// Each reply replaces the list, so a reload does not duplicate stations.
						listStation = new ArrayList<Station>();
						// Only the result code "0000" fills the list; any other code shows the
						// error view instead.
						if ("0000".equals(response
								.getResultCode())) {
							if (response.getObject() != null) {
								// Keeps results whose name equals a passed name, in the order of
								// stations; a name matching two results adds both, and a name
								// listed twice adds its station twice.
								for (String s : stations) {
									for (Station station : response.getObject()) {
										if (station.getName().equals(s)) {
											listStation.add(station);
										}
									}
								}
								// If onResume has not fetched the map yet, drawing is left to
								// onResume's own loadInfo call.
								if (mBaiduMap != null) {
									loadInfo();
								}
							}
						} else {
							showErrorOrNoData(R.string.query_station_fail,
									R.string.click_return, R.drawable.tip1);
						}

					}
				});
	}

	/**
	 * 定位回调处理
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Fixes that arrive before onResume has set mMapView are dropped.
		if (location == null || mMapView == null) {
			return;
		}
		// The heading is fixed at 100 degrees rather than taken from the fix; accuracy and
		// position come from the location.
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
	}

	public void onReceivePoi(BDLocation poiLocation) {

	}

	@Override
	public void onPause() {
		// Stops the updates started in onResume, which builds a new client each time.
		mLocClient.stop();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// 退出时关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		super.onDestroy();
	}

	/**
	 * 建立站点覆盖物
	 * 
	 * @param station
	 * @return
	 */
	private Marker loadMarker(Station station) {
		// Returns null when the map is not ready or adding the overlay throws; loadInfo then
		// leaves that station out of markers and bounds.
		Marker marker = null;
		try {
			LatLng point = new LatLng(station.getLatitude(),
					station.getLongitude());
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions overlayoption = new MarkerOptions().position(point)
					.icon(bitmap);
			if (overlayoption != null && mBaiduMap != null) {
				marker = (Marker) mBaiduMap.addOverlay(overlayoption);

			}
		} catch (Exception e) {
		}
		return marker;
	}
}
