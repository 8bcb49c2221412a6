/*
 * Shows a walking route on a map from the device's current position to a destination passed in the
 * launching intent. The destination comes from the "latitude"/"longitude" extras, or, if either is
 * zero, from geocoding the "posEnd" address within "stCity". Location fixes arrive in
 * onReceiveLocation about every five seconds. Each fix moves the my-location dot and stores the
 * start point, and the first fix also recentres the map. Once both endpoints are known,
 * searchButtonProcess issues one walking search and marks the destination. The result comes back
 * in onGetWalkingRouteResult, which draws the first route line with custom start and end icons and
 * zooms the map to fit it.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

public class MapRouteActivity extends BaseActivity implements View.OnClickListener, OnGetRoutePlanResultListener,
		BaiduMap.OnMapLoadedCallback {

	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Created in onCreate, which also sets this activity as its result listener; destroyed in
	 * onDestroy.
	 */
	static RoutePlanSearch search = null; // 路线搜索模块
	/**
	 * Start point: the latest location fix, replaced on every fix. It stays null until the first
	 * fix arrives, so no search can start before then.
	 */
	LatLng latLng = null;
	/**
	 * Destination: set in onCreate from the extras, or later by the geocode listener; null until
	 * one of them supplies it.
	 */
	LatLng latEnd = null;
	RouteLine routeLine = null;
	/**
	 * Holds the overlay of the route currently drawn; assigned in onGetWalkingRouteResult.
	 */
	OverlayManager routeOverlayManager = null;
	public String posEnd;
	String city = null;

	/**
	 * Reset to -1 each time a route result is drawn.
	 */
	int nodeIndex = -1; // 节点索引
	private InfoWindow mInfoWindow;
	private GeoCoder mSearch;
	private int level = 16;
	/**
	 * Set once a walking search has been issued. All three callers of searchButtonProcess check
	 * it, so at most one search starts and a failed search is not retried by later fixes.
	 */
	boolean isLoad = false;
	/**
	 * Only the first location fix animates the map to the device position; later fixes just move
	 * the dot.
	 */
	boolean isFirst = true;
	/**
	 * Zero in either coordinate means "no coordinate given" for the check below.
	 */
	double latitude = 0;
	double longitude = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_map);

		bindTitleViews();
		mTvTitle.setText("找车路线");
		mTvRight.setVisibility(View.GONE);

		mapView = (MapView) findViewById(R.id.map_view);
		baiduMap = mapView.getMap();
		baiduMap.setOnMapClickListener(onMapClickListener);
		baiduMap.setOnMapLoadedCallback(this);

		search = RoutePlanSearch.newInstance();
		search.setOnGetRoutePlanResultListener(this);

		// 读取终点信息，没有坐标时按地址进行地理编码
		Bundle bundle = getIntent().getExtras();
		posEnd = bundle.getString("posEnd");
		city = bundle.getString("stCity");
		latitude = bundle.getDouble("latitude");
		longitude = bundle.getDouble("longitude");
		// Both values must be non-zero. A destination at latitude 0.0 and longitude 114.0, for
		// example, is treated as missing and goes to geocoding instead.
		if (latitude != 0 && longitude != 0) {
			latEnd = new LatLng(latitude, longitude);
		} else {
			// 编码
			mSearch = GeoCoder.newInstance();
			// With an empty address no geocode is sent, so latEnd stays null and
			// searchButtonProcess never gets past its null check.
			if (!StringUtils.isNullOrEmpty(posEnd)) {
				// The result arrives asynchronously in the listener. latEnd may still be null when
				// the first location fix arrives; the search then waits for the result.
				mSearch.geocode(new GeoCodeOption().city(city).address(posEnd));
			}
			mSearch.setOnGetGeoCodeResultListener(listener);
		}

		// Five-second scan span gives periodic fixes; bd09ll asks for coordinates of the type this
		// map's LatLng values use, so the start point and the destination match.
		LocationClientOption option = new LocationClientOption();
		option.setScanSpan(5000);
		option.setCoorType("bd09ll");
		mLocationClient.setLocOption(option);
		mLocationClient.requestLocation();
	}

	/**
	 * 增加一个唯一标志物
	 * 
	 * @param ll 位置
	 * @param title 标题
	 * @return 标志物，失败时为 null
	 */
	private Marker loadMarker(LatLng ll, String title) {
		// Adds the destination marker with the end icon at z-index 1000, takes over marker clicks
		// and opens the title popup. Any exception along the way yields null, and the caller does
		// not use the returned marker.
		Marker marker = null;
		try {
			OverlayOptions overlayoption = new MarkerOptions().position(ll)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en)).title(title).zIndex(1000);

			if (overlayoption != null && baiduMap != null) {
				marker = (Marker) baiduMap.addOverlay(overlayoption);
			}

			// Replaced by the route overlay once a route is drawn in onGetWalkingRouteResult.
			baiduMap.setOnMarkerClickListener(markerClickListener);

			showInfo(title, ll);

		} catch (Exception e) {
			marker = null;
		}

		return marker;
	}

	/**
	 * Tapping a marker reopens the popup for its own title and position. Returning true reports
	 * the click as handled.
	 */
	BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
		public boolean onMarkerClick(Marker marker) {
			showInfo(marker.getTitle(), marker.getPosition());
			return true;
		}
	};

	/**
	 * 发起步行路线规划搜索
	 */
	public void searchButtonProcess() {

		// Waits for a location fix and a destination. onMapLoaded, onReceiveLocation and the
		// geocode listener all call this, and whichever comes last with both starts the search.
		if (latLng != null && latEnd != null) {
			routeLine = null;
			// 设置起终点信息
			PlanNode stNode = PlanNode.withLocation(latLng);
			PlanNode enNode = PlanNode.withLocation(latEnd);

			if (stNode != null && enNode != null) {
				search.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));

				// Set right after the request is sent, before any result. Fixes that arrive while
				// the search runs therefore cannot start a second one.
				isLoad = true;

				// Dismissed at the top of onGetWalkingRouteResult, whether the search succeeded or
				// failed.
				mDialog.showProgressDialog(R.string.do_line_searching);

				loadMarker(latEnd, posEnd);
			} 
		}
	}

	@SuppressWarnings("deprecation")
	private void showInfo(String title, LatLng ll) {
		Button button = new Button(getApplicationContext());
		button.setTextColor(getResources().getColor(R.color.c_333333));
		button.setTextSize(14);
		button.setBackgroundResource(R.drawable.popup);

		if (!StringUtils.isNullOrEmpty(title)) {
			button.setText(title);

			InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
				public void onInfoWindowClick() {
					baiduMap.hideInfoWindow();
				}
			};

			mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -96, listener);
			baiduMap.showInfoWindow(mInfoWindow);
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Dismissed before the result is checked, so a failed search also clears the progress
		// dialog.
		if (mDialog != null) {
			mDialog.dissmissDialog();
		}

		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}

		// 直接显示
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// 重置节点索引
			nodeIndex = -1;
			// Only the first route line is kept and drawn, even if the search returned several.
			routeLine = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(baiduMap);
			// The overlay becomes the marker click listener, replacing the one loadMarker set.
			baiduMap.setOnMarkerClickListener(overlay);
			routeOverlayManager = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	/**
	 * Draws the walking route with this app's start icon and the same end icon as the destination
	 * marker.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
	}

	@Override
	public void onMapLoaded() {
		// Lets a map that finishes loading after both endpoints are known start the search.
		if (!isLoad) {
			searchButtonProcess();
		}
	}

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				CommonUtil.showToast(MapRouteActivity.this, "亲,没有找哦");
			} else {
				double latitude = result.getLocation().latitude;
				double longitude = result.getLocation().longitude;
				// A successful geocode supplies the destination; the search starts here if a
				// location fix is already held.
				latEnd = new LatLng(latitude, longitude);
				if (!isLoad) {
					searchButtonProcess();
				}
			}
		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		}
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// The route search and geocoder modules are released here. mapView is nulled afterwards so
		// a late location callback returns early in onReceiveLocation.
		baiduMap.setMyLocationEnabled(false);
		search.destroy();
		if (mSearch != null) {
			mSearch.destroy();
		}
		// Must run before mapView is nulled, since onDestroy is called on this view.
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	BaiduMap.OnMapClickListener onMapClickListener = new BaiduMap.OnMapClickListener() {

		@Override
		public boolean onMapPoiClick(MapPoi arg0) {
			return false;
		}

		@Override
		public void onMapClick(LatLng arg0) {
			// 隐藏infowindow
			baiduMap.hideInfoWindow();
		}
	};

	@Override
	public void onReceiveLocation(BDLocation location) {
		// mapView is null after onDestroy, so fixes that arrive after teardown are dropped here.
		if (location == null || mapView == null)
			return;
		double lat = location.getLatitude();
		double lng = location.getLongitude();

		// Accuracy comes from the fix radius; the heading is fixed at 100 rather than taken from
		// the fix.
		MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
				.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
		baiduMap.setMyLocationData(locData);

		// Stored on every fix, but after the search has started, later changes do not alter the
		// drawn route.
		latLng = new LatLng(lat, lng);
		if (isFirst) {

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			baiduMap.animateMapStatus(u);
			isFirst = false;
		}

		if (!isLoad) {
			searchButtonProcess();
		}
	}
}
