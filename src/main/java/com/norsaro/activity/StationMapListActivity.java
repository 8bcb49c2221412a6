/*
 * Shows the stations of a search as markers on a Baidu map, together with the user's live
 * location. onCreate reads the term and list from the intent, queries the server when the list is
 * empty, and adds the map fragment in bindViews. onResume takes the map from the fragment, starts
 * a location client and draws markers through loadInfo, which does nothing useful until mBaiduMap
 * is set, so a response handled before that only fills listStation and its markers appear on the
 * next resume. markers maps listStation indices to drawn markers, and a marker click looks its
 * station up by that key to show an info window. The list button passes the term and list back to
 * the list screen.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.norsaro.model.Station;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import java.util.ArrayList;
import java.util.List;

public class StationMapListActivity extends BaseActivity implements
TextWatcher {
	private EditText stationName;
	private ImageButton imgBtnDel;
	private TextView tvSearch;
	/**
	 * Term of the last query, updated only on a search click.
	 */
	private String searchText;
	private ArrayList<Station> listStation;

	private SupportMapFragment map;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private LatLng myLatLng=null;
	/**
	 * Keys are indices into listStation; only stations with nonzero coordinates whose marker was
	 * added get an entry.
	 */
	private SparseArray<Marker> markers;
	private LocationClient mLocClient;
	private BitmapDescriptor bitmap;
	private ArrayList<LatLng> latlngs;
	private com.baidu.mapapi.map.InfoWindow mInfoWindow;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stationmaplist);
		netErrorLisenterTag = "StationMapListActivity";
		bindLoadingViews();
		bindTitleViews();
		mTvTitle.setText(R.string.station_list);
		mTvRight.setVisibility(View.GONE);
		imgRight.setVisibility(View.VISIBLE);
		bindViews();
		Intent intent = getIntent();
		if(intent == null){
			finish();
		}
		searchText=intent.getStringExtra("station");
		listStation = intent.getParcelableArrayListExtra("stationList");

		if(listStation==null || listStation.size() == 0){
			loadData();
		}else{
			layout_loading.setVisibility(View.GONE);
		}
		mLocationClient.requestLocation();
		if(!StringUtils.isNullOrEmpty(searchText)){
			stationName.setText(searchText);
		}

		bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
	}

	private void bindViews() {
		stationName = (EditText) findViewById(R.id.stationName);
		imgBtnDel = (ImageButton) findViewById(R.id.imgBtnDel);
		stationName.addTextChangedListener(this);
		imgBtnDel.setOnClickListener(this);
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(this);

		final BaiduMapOptions bo = new BaiduMapOptions();
		// Initial map state is tilted with overlook -20 at zoom 11.
		MapStatus ms = new MapStatus.Builder().overlook(-20).zoom(11).build();
		bo.mapStatus(ms).compassEnabled(true).zoomControlsEnabled(true);
		map = SupportMapFragment.newInstance(bo);
		FragmentManager manager = getSupportFragmentManager();
		manager.beginTransaction().add(R.id.map, map, "map_fragment").commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		mBaiduMap = map.getBaiduMap();
		mMapView = map.getMapView();
		mBaiduMap.setMyLocationEnabled(true);
		// A new client is created and started on every resume, with a fix requested every 1000 ms
		// in bd09ll coordinates to match the map; onPause stops it.
		mLocClient = new LocationClient(this);
		// The activity itself receives each fix in onReceiveLocation.
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);

		mLocClient.start();
		// Markers drawn at an earlier resume are cleared before loadInfo adds them again.
		mBaiduMap.clear();
		loadInfo();
		mBaiduMap
		.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {
				// A new Button is built on every marker click and turned into the info window's
				// bitmap.
				Button button = new Button(getApplicationContext());
				button.setTextColor(getResources().getColor(R.color.c_333333));
				button.setTextSize(14);
				button.setBackgroundResource(R.drawable.popup);

				// Each entry is compared by identity with the clicked marker to recover its list
				// index.
				for (int i = 0; i < markers.size(); i++) {
					int key = markers.keyAt(i);
					if (marker == markers.get(key)) {
						// markers are keyed by their index in listStation
						final Station station  = listStation.get(key);
						button.setText(station.getName());
						InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
							public void onInfoWindowClick() {
								LatLng ll = marker.getPosition();
								// Clicking the info window shifts the marker 0.005 degrees north
								// and east, e.g. from (22.540, 114.050) to (22.545, 114.055), then
								// hides the window.
								LatLng llNew = new LatLng(ll.latitude + 0.005,
										ll.longitude + 0.005);
								marker.setPosition(llNew);
								mBaiduMap.hideInfoWindow();
							}
						};
						LatLng ll = marker.getPosition();
						// The y offset of -47 lifts the window above the marker's point.
						mInfoWindow = new com.baidu.mapapi.map.InfoWindow(
								BitmapDescriptorFactory.fromView(button), ll, -47, listener);

						mBaiduMap.showInfoWindow(mInfoWindow);
					}
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	/**
	 * Rebuilds markers and latlngs from listStation and recenters the map; a null or empty list
	 * leaves the map as it is.
	 */
	private void loadInfo() {
		if (listStation==null || listStation.size()<=0) {
			return;
		} else {
			markers = new SparseArray<Marker>();
			latlngs = new ArrayList<LatLng>();
			int i;
			for (i = 0; i < listStation.size(); i++) {
				// Stations with a latitude or longitude of 0 are skipped.
				if (listStation.get(i).getLatitude() == 0
						|| listStation.get(i).getLongitude() == 0)
					continue;
				Marker m = loadMarker(listStation.get(i));
				if (m != null) {
					markers.put(i, m);
					latlngs.add(new LatLng(listStation.get(i).getLatitude(),
							listStation.get(i).getLongitude()));
				}
			}
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (i = 0; i < latlngs.size(); i++) {
				builder.include(latlngs.get(i));
			}
			LatLngBounds bounds = builder.build();
			// Only the center moves; the zoom stays. For stations at (22.50, 113.90) and (22.70,
			// 114.10) the bounds center is (22.60, 114.00).
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds.getCenter());
			// Any exception from setting the map status is caught and ignored.
			try {
				if (mBaiduMap != null) {
					mBaiduMap.setMapStatus(u);
				}
			} catch (Exception e){
			}
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgBtnDel:
			stationName.setText("");
			imgBtnDel.setVisibility(View.INVISIBLE);
			break;
		case R.id.tvSearch:
			if (StringUtils.isNullOrEmpty(stationName)) {
				CommonUtil.showToast(this, R.string.station_name_required);
			} else {
				// Old markers are removed at once, so the map stays empty until the response
				// arrives.
				mBaiduMap.clear();
				searchText=stationName.getText().toString();
				loadData();
			}
			break;
		case R.id.layout_right:
			Intent intent = new Intent(this,StationListActivity.class);
			intent.putExtra("station", searchText);
			intent.putParcelableArrayListExtra("stationList", listStation);
			startActivityWithAnim(intent);
			finish();
			break;
		}
	}
	@Override
	public void clickReload() {
		loadData();
	}

	@SuppressLint("HandlerLeak")
	protected void loadData() {
		if(!StringUtils.isNullOrEmpty(searchText)){
			// Unlike the list screen, this uses the mWebAPI field and does not show the loading
			// view before the request.
			mWebAPI.getBlurStation(searchText,netErrorLisenterTag, new ResponseFactory<List<Station>>(new TypeReference<WebResult<List<Station>>>(){}){
				@Override
				public void parseResponse(WebResult<List<Station>> response) {
					layout_loading.setVisibility(View.GONE);
					listStation = new ArrayList<Station>();
					if ("0000".equals(response.getResultCode())) {
						if (response.getObject() != null) {
							listStation.addAll(response.getObject());
							// Markers are drawn only after a successful, non-null response and
							// once onResume has set mBaiduMap.
							if (mBaiduMap != null) {
								loadInfo();
							}
						}
					} else {
						showErrorOrNoData(R.string.query_station_fail,R.string.click_return,R.drawable.tip1);
					}
				}
			});
		}else{
			showErrorOrNoData(R.string.query_station_required,R.string.click_return,R.drawable.tip1);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	@Override
	public void afterTextChanged(Editable s) {
		if (StringUtils.isNullOrEmpty(s.toString())) {
			imgBtnDel.setVisibility(View.INVISIBLE);
		} else {
			imgBtnDel.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onReceiveLocation(BDLocation location) {
		// Fixes are ignored until onResume has taken the map view from the fragment.
		if (location == null || mMapView == null)
			return;
		// Direction is fixed at 100; accuracy comes from the fix's radius.
		MyLocationData locData = new MyLocationData.Builder()
		.accuracy(location.getRadius()).direction(100)
		.latitude(location.getLatitude())
		.longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
	}

	public void onReceivePoi(BDLocation poiLocation) {
	}

	@Override
	public void onPause() {
		// Stops the client started in onResume; the next resume builds a new one.
		mLocClient.stop();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mBaiduMap.setMyLocationEnabled(false);
		super.onDestroy();
	}

	/**
	 * Adds a marker with the shared icon at the station's coordinates; returns null when the map
	 * is not ready or adding fails, and loadInfo then leaves that station out of markers and
	 * latlngs.
	 */
	private Marker loadMarker(final Station st) {
		Marker marker = null;
		try {
			LatLng point = new LatLng(st.getLatitude(), st.getLongitude());
			OverlayOptions overlayoption = new MarkerOptions().position(point)
					.icon(bitmap);
			if (overlayoption != null) {
				if (mBaiduMap != null) {
					marker = (Marker) mBaiduMap.addOverlay(overlayoption);
				}
			}
		} catch (Exception e) {
		}
		return marker;
	}
}
