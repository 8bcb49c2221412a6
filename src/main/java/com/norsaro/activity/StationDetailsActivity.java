/*
 * Shows the details of one station passed in through the Intent: its name, rating, review count,
 * address, bus routes, phone and first image. Taps on the review count, phone row and address row
 * open the review list, the dialer and the map for that station.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norsaro.model.Station;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sz12308.R;

public class StationDetailsActivity extends BaseActivity {
	private ImageView stationImag;
	private TextView station_name, comment, address, tel, bus, simple_content;
	private RatingBar stationStar;
	private LinearLayout addressLayout, telLayout;
	private Station mStation;
	/**
	 * Display options for the station image, built once in onCreate and used by bindViews.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stationdetails);
		bindTitleViews();
		mTvTitle.setText(R.string.station_details);
		mTvRight.setVisibility(View.GONE);
		// A station placeholder is shown while loading, for an empty URL and on failure. Loading
		// waits 1000 ms, uses the disk cache but not the memory cache, decodes as RGB_565 and
		// draws with corner radius 20.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.station_default).showImageForEmptyUri(R.drawable.station_default)
		        .showImageOnFail(R.drawable.station_default).resetViewBeforeLoading(false).delayBeforeLoading(1000).cacheInMemory(false)
		        .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
		        .displayer(new RoundedBitmapDisplayer(20)).build();
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		// May be null; bindViews then leaves the labels empty and never attaches the review click.
		mStation = intent.getParcelableExtra("Station");
		bindViews();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.comment:
				Intent intent = new Intent(this, CommonListActivity.class);
				// Reached only when a station exists, since the review label gets its listener
				// only then.
				intent.putExtra("StationId", mStation.getStationId());
				startActivityWithAnim(intent);
				break;
			case R.id.telLayout:
				try {
					// Multiple numbers are separated by "、" and only the first is dialed, with
					// hyphens and parentheses removed; for example, "(0755)1234-5678、..." dials
					// "075512345678". Any exception here is caught and nothing happens.
					String[] phone_num = mStation.getTel().split("、");
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_num[0].replaceAll("-|\\(|\\)", "")));
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
				}
				break;
			case R.id.addressLayout:
				// The whole station object is handed to the map screen.
				intent = new Intent(this, MapActivity.class);
				intent.putExtra("STATION", mStation);
				startActivityWithAnim(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Must run after setContentView, since it looks up views in the loaded layout.
	 */
	private void bindViews() {
		stationImag = (ImageView) findViewById(R.id.stationImag);
		station_name = (TextView) findViewById(R.id.station_name);
		stationStar = (RatingBar) findViewById(R.id.stationStar);
		comment = (TextView) findViewById(R.id.comment);
		addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
		addressLayout.setOnClickListener(this);
		telLayout = (LinearLayout) findViewById(R.id.telLayout);
		telLayout.setOnClickListener(this);
		address = (TextView) findViewById(R.id.address);
		tel = (TextView) findViewById(R.id.tel);
		bus = (TextView) findViewById(R.id.bus);
		simple_content = (TextView) findViewById(R.id.simple_content);
		if (mStation != null) {
			// Only the first image in the station's list is loaded.
			if (mStation.getStationImageList() != null && mStation.getStationImageList().size() > 0) {
				ImageLoader.getInstance().displayImage(mStation.getStationImageList().get(0).getUrl(), stationImag,
				        options);
			}
			station_name.setText(mStation.getName());
			stationStar.setRating(mStation.getTotalEvaluationStarNum());
			comment.setText(String.format(getString(R.string.comment), mStation.getTotalEvaluationCount()));
			address.setText(mStation.getAddress());
			bus.setText(mStation.getPublicBusRoute());
			tel.setText(mStation.getTel());

			comment.setOnClickListener(this);
		}
	}
}
