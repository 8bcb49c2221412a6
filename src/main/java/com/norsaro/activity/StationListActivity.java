/*
 * Shows a searchable list of stations, each row with a name, first image, address, bus routes,
 * phone and evaluation count. onCreate takes a search term and an already fetched station list
 * from the launching intent. If that list is absent or empty it queries the server with the term
 * through loadData; otherwise it fills the adapter directly. A search click replaces the term and
 * queries again, and each response replaces listStation and reloads the adapter with it, so row
 * positions match listStation indices for onItemClick. The map button hands the current term and
 * list to the map screen and closes this one.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.model.Station;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sz12308.R;

import java.util.ArrayList;
import java.util.List;

public class StationListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, TextWatcher {
	private EditText stationName;
	private ImageButton imgBtnDel;
	private ListView list;
	private Adapter mAdapter;
	private TextView tvSearch;
	/**
	 * Term of the last query; it changes only when a search is clicked, not while the user types.
	 */
	private String station;
	/**
	 * Stations shown in the list, either passed in or from the last response; item clicks index it
	 * by row position.
	 */
	private ArrayList<Station> listStation;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stationlist);
		netErrorLisenterTag = "StationListActivity";
		bindLoadingViews();
		bindTitleViews();
		mTvTitle.setText(R.string.station_list);
		mTvRight.setVisibility(View.GONE);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setImageResource(R.drawable.btn_map);
		bindViews();
		Intent intent = getIntent();
		if(intent == null){
			finish();
		}
		station=intent.getStringExtra("station");
		listStation = intent.getParcelableArrayListExtra("stationList");
		// A null or empty list from the intent means nothing was fetched yet, so the term is
		// queried; with no term, loadData shows the error view instead.
		if(listStation==null || listStation.size() == 0){
			loadData();
		}
		else{
			layout_loading.setVisibility(View.GONE);
			mAdapter.reload(listStation);
		}
		// Setting the text fires afterTextChanged, which also makes the delete button visible.
		if(!StringUtils.isNullOrEmpty(station)){
			stationName.setText(station);
		}
	}

	private void bindViews() {
		stationName = (EditText) findViewById(R.id.stationName);
		imgBtnDel = (ImageButton) findViewById(R.id.imgBtnDel);
		stationName.addTextChangedListener(this);
		imgBtnDel.setOnClickListener(this);
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		mAdapter = new Adapter(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgBtnDel:
			// Clearing the field fires afterTextChanged with an empty string; station keeps its
			// last value, so the map button still passes the last searched term.
			stationName.setText("");
			imgBtnDel.setVisibility(View.INVISIBLE);
			break;
		case R.id.tvSearch:
			// When this check holds, only a toast is shown and neither station nor the list
			// changes.
			if (StringUtils.isNullOrEmpty(stationName)) {
				CommonUtil.showToast(this, R.string.station_name_required);
			} else {
				station=stationName.getText().toString();
				loadData();
			}
			break;
		// Switches to the map screen with the last term and list; since that screen only queries
		// when the list is empty, it can show these results without a new request. Finishing here
		// keeps the two screens from stacking.
		case R.id.layout_right:
			Intent intent = new Intent(this,StationMapListActivity.class);
			intent.putExtra("station", station);
			intent.putParcelableArrayListExtra("stationList", listStation);
			startActivityWithAnim(intent);
			finish();
			break;
		}
	}
	/**
	 * Retries the query with the last searched term.
	 */
	@Override
	public void clickReload() {
		loadData();
	}

	@SuppressLint("HandlerLeak")
	protected void loadData() {
		// Without a term no request is made and the error view asks for one.
		if(!StringUtils.isNullOrEmpty(station)){
			layout_loading.setVisibility(View.VISIBLE);
			new WebAPI().getBlurStation(station,netErrorLisenterTag, new ResponseFactory<List<Station>>(new TypeReference<WebResult<List<Station>>>(){}){
				@Override
				public void parseResponse(WebResult<List<Station>> response) {
					layout_loading.setVisibility(View.GONE);
					// listStation is replaced on every response, so a failed result code leaves
					// the list empty behind the error view; a success with a null object also
					// yields an empty list.
					listStation = new ArrayList<Station>();
					// "0000" is the result code treated as success.
					if ("0000".equals(response.getResultCode())) {
						if (response.getObject() != null) {
							listStation.addAll(response.getObject());
						}
					} else {
						showErrorOrNoData(R.string.query_station_fail,R.string.click_return,R.drawable.tip1);
					}
					mAdapter.reload(listStation);
				}
			});
		}else{
			showErrorOrNoData(R.string.query_station_required,R.string.click_return,R.drawable.tip1);
		}
	}
	/**
	 * position is an index into listStation, valid because the adapter was reloaded with that same
	 * list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, StationDetailsActivity.class);
		intent.putExtra("Station",listStation.get(position));
		startActivityWithAnim(intent);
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
		// The delete button is visible only while the field holds text.
		if (StringUtils.isNullOrEmpty(s.toString())) {
			imgBtnDel.setVisibility(View.INVISIBLE);
		} else {
			imgBtnDel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Backs the ListView with the list handed to reload and binds each row through a ViewHolder
	 * kept in the row's tag.
	 */
	private class Adapter extends BaseAdapter {
		private List<Station> list = new ArrayList<Station>();
		private Context context;
		private DisplayImageOptions options;
		public Adapter(Context context) {
			this.context = context;
			// Every image uses the default station drawable while loading, for an empty URI and on
			// failure; loading starts after a 1000 ms delay, skips the memory cache but uses the
			// disk cache, decodes as RGB_565 and draws with corners rounded at radius 20.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.station_default)
					.showImageForEmptyUri(R.drawable.station_default)
					.showImageOnFail(R.drawable.station_default)
					.resetViewBeforeLoading(false)
					.delayBeforeLoading(1000)
					.cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.displayer(new RoundedBitmapDisplayer(20))
					.cacheOnDisk(true).build();
		}

		/**
		 * Empties the list it held, then keeps datas itself rather than a copy; a null datas makes
		 * getCount return 0.
		 */
		public void reload(List<Station> datas) {
			if (list != null)
				list.clear();
			list = datas;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Station getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse their ViewHolder, so findViewById runs only when a row is first
		 * inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_station_list, parent, false);
				holder = new ViewHolder();
				holder.tvStationName = (TextView) convertView
						.findViewById(R.id.tvStationName);
				holder.imgStation = (ImageView)convertView
						.findViewById(R.id.imgStation);
				holder.tvAddress = (TextView)convertView
						.findViewById(R.id.tvAddress);
				holder.tvBus = (TextView)convertView
						.findViewById(R.id.tvBus);
				holder.tvTel = (TextView)convertView
						.findViewById(R.id.tvTel);
				holder.tvEvaluationCount = (TextView)convertView
						.findViewById(R.id.tvEvaluationCount);
				holder.tvLatLng = (TextView)convertView
						.findViewById(R.id.tvLatLng);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Station station = getItem(position);
			holder.tvStationName.setText(station.getName());
			if(station.getStationImageList()!=null && station.getStationImageList().size()>0){
				ImageLoader.getInstance().displayImage(station.getStationImageList().get(0).getUrl(),holder.imgStation,options);
			}else{
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.station_default,holder.imgStation,options);
			}
			holder.tvAddress.setText(station.getAddress());
			// Both format strings take one argument, the bus route text here and the evaluation
			// count below.
			holder.tvBus.setText(String.format(getString(R.string.station_bus), station.getPublicBusRoute()));
			holder.tvTel.setText(station.getTel());
			holder.tvEvaluationCount.setText(String.format(getString(R.string.evaluation_count), station.getTotalEvaluationCount()));
			// A fresh listener is set on every bind so a recycled row opens the map for the
			// station it now shows, not the one it was created for.
			holder.tvLatLng.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StationListActivity.this,MapActivity.class);
					intent.putExtra("STATION",station);
					startActivityWithAnim(intent);
				}
			});
			return convertView;
		}
		private class ViewHolder {
			private TextView tvStationName;
			private ImageView imgStation;
			private TextView tvAddress;
			private TextView tvBus;
			private TextView tvTel;
			private TextView tvEvaluationCount;
			private TextView tvLatLng;
		}
	}
}
