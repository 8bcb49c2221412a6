/*
 * Shows a city picker in one of three modes, chosen by the "titleId" extra: start city, arrival
 * city for a given start city, or line arrival city for a given line start city. Each loader
 * builds a flat list of CityInfo rows in which group header rows come before their cities, fills
 * the static letter array MyLetterView.b, and posts a message to InnerHandler, which hands the
 * list to the Adapter on the main thread. Arrival lists come from the local store, or from the web
 * when the store has none for that start city; web results are grouped on a worker thread and
 * saved. Typing in the search box hides the grouped list and runs a SearchTask, and tapping a city
 * in the grouped list posts a GetCityInfoEvent and closes the page.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.adpter.SearchCityAdapter;
import com.norsaro.dao.EndCityHelper;
import com.norsaro.dao.LineEndCityHelper;
import com.norsaro.dao.QueryHistoryHelper;
import com.norsaro.dao.StartCityHelper;
import com.norsaro.event.GetCityInfoEvent;
import com.norsaro.model.CityInfo;
import com.norsaro.model.Citys;
import com.norsaro.model.EndCity;
import com.norsaro.model.LineEndCity;
import com.norsaro.model.QueryHistory;
import com.norsaro.model.SortByGroupName;
import com.norsaro.model.StartCity;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.StringUtils;
import com.norsaro.wedgets.MyLetterView;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 城市选择页面
 * 
 */
public class CityActivity extends BaseActivity implements
		MyLetterView.OnTouchingLetterChangedListener, TextWatcher {
	private FrameLayout layout_main;
	private EditText etSearch;
	private ListView list;
	private TextView tvLetter,tvNokeyword;
	private ListView listSearch;
	private SearchCityAdapter searchAdapter;
	private Adapter mAdapter;
	private ImageButton imgBtnDel;
	Bundle bundle;
	ArrayList<String> firstCharacters;// 记录每一组的首字
	/**
	 * Rows the grouped list shows, with header rows (isGroup true) mixed in. The local loaders
	 * append to this list, while the web loaders replace it with a new one.
	 */
	ArrayList<CityInfo> citys = new ArrayList<CityInfo>();
	ArrayList<StartCity> startCityList;
	ArrayList<EndCity> endCityList;
	/**
	 * Start city for arrival mode. loadEndCityInfo, getEndCityFromWeb and SearchTask read its id
	 * or name.
	 */
	private StartCity startcity;
	/**
	 * Line start city for line arrival mode. Its start city name is the key for the local lookup,
	 * the web request and the search.
	 */
	private Citys cityline_startcity;
	/**
	 * String resource id of the page title. It also selects the mode in onCreate and SearchTask,
	 * and travels in each GetCityInfoEvent so the receiver can tell which field was picked.
	 */
	private int titleId;
	InnerHandler mHandler;
	private String tag = "CityActivity";

	private MyLetterView letterview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);

		netErrorLisenterTag = "CITYACTIVITY";

		// Created before any loader runs, because every loader ends by sending a message through
		// it.
		mHandler = new InnerHandler(this);
		bindTitleViews();
		bindLoadingViews();
		Intent intent = getIntent();
		// getExtras returns null when the intent carries no extras, so the next line needs the
		// launcher to always pass a bundle.
		bundle = intent.getExtras();
		titleId = bundle.getInt("titleId", 0);
		if (titleId > 0) {
			mTvTitle.setText(titleId);
		}
		startcity = bundle.getParcelable("StartCity");
		cityline_startcity = bundle.getParcelable("Citys");
		mTvRight.setVisibility(View.GONE);

		bindViews();

		// Views are bound first because the handler messages that the loaders send read mAdapter.
		// A titleId that matches none of the three cases loads nothing, and the list stays empty.
		switch (titleId) {
		case R.string.start_city:
			loadStartCityInfo();
			break;
		case R.string.arrive_city:
			loadEndCityInfo();
			break;
		case R.string.line_arrive_city:
			loadCityLineEndCityInfo();
			break;
		}

	}

	/**
	 * 加载 起始城市数据
	 */
	private void loadStartCityInfo() {
		// This local list shadows the field of the same name. Only message 2 is sent here, and
		// message 2 does not read that field.
		ArrayList<String> firstCharacters = StartCityHelper.getInstance()
				.getShouPinList();
		List<QueryHistory> commonStart = null;
		try {
			commonStart = QueryHistoryHelper.getInstance().getListByStartCity();
		} catch (Exception e) {
		}
		// Recent query history becomes a "常用" group placed ahead of everything else. Its letter is
		// inserted at index 0 so the letter bar lists it first too.
		if (commonStart != null && commonStart.size() > 0) {
			CityInfo c = new CityInfo();
			c.setGroup(true);
			c.setGroupName("常用");
			citys.add(c);
			firstCharacters.add(0, "常用");
			for (QueryHistory s : commonStart) {
				CityInfo c1 = new CityInfo();
				c1.setCityCode(s.getStartcityid());
				c1.setGroup(false);
				c1.setPreDate(s.getPredate());
				c1.setCityName(s.getStartcity());
				citys.add(c1);
			}
		}
		final List<StartCity> templist = StartCityHelper.getInstance()
				.getList();
		// The letter array is set here on the calling thread, before the rows are built, and it
		// includes "常用" when that group exists.
		MyLetterView.b = firstCharacters
				.toArray(new String[firstCharacters.size()]);
		for (int i = 0; i < firstCharacters.size(); i++) {
			if (!StringUtils.isNullOrEmpty(firstCharacters.get(i))) {
				// "常用" and "热门" get no header from this loop: "常用" rows were added above, and "热门"
				// has no cities matched here.
				if (!"常用".equals(firstCharacters.get(i))
						&& !"热门".equals(firstCharacters.get(i))) {
					CityInfo c = new CityInfo();
					c.setGroup(true);
					c.setGroupName(firstCharacters.get(i));
					citys.add(c);
					if (templist != null && templist.size() > 0) {
						Iterator<StartCity> iterator = templist.iterator();
						while (iterator.hasNext()) {
							StartCity s = iterator.next();
							if (!StringUtils.isNullOrEmpty(s.getShoupin())
									&& firstCharacters.get(i).equals(
											s.getShoupin())) {
								CityInfo c1 = new CityInfo();
								c1.setCityCode(s.getStartCityId());
								c1.setGroup(false);
								c1.setCityName(s.getName());
								c1.setPreDate(s.getPreDate());
								citys.add(c1);
								// Each matched city is removed, so later groups scan a shorter
								// list. A city whose shoupin matches no letter is never shown.
								iterator.remove();
							}
						}
					}
				}
			}
		}
		// Message 2 only reloads the adapter. The rows built above are already in citys.
		Message msg = Message.obtain();
		msg.what = 2;
		mHandler.sendMessage(msg);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgBtnDel:
			// Cleared without the watcher, so no search starts to cover the main list again.
			etSearch.removeTextChangedListener(this);
			etSearch.setText("");
			etSearch.addTextChangedListener(this);
			layout_main.setVisibility(View.VISIBLE);
			imgBtnDel.setVisibility(View.INVISIBLE);
			listSearch.setVisibility(View.GONE);
			tvNokeyword.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * 从web获取到达城市数据
	 */
	private void getEndCityFromWeb() {
		// Without a named start city no request is sent, and the loading view is left as it is.
		if (startcity != null && !StringUtils.isNullOrEmpty(startcity.getName()))
			mWebAPI.getEndCity(
					startcity.getName(),
					netErrorLisenterTag,
					new ResponseFactory<List<EndCity>>(
							new TypeReference<WebResult<List<EndCity>>>() {
							}) {
						@Override
						public void parseResponse(
								final WebResult<List<EndCity>> response) {
							// Only the result code "0000" counts as success; any other code shows
							// the load-failure view at once.
							if ("0000".equals(response
									.getResultCode())) {

								// Grouping runs off the main thread. The result reaches the UI
								// only through mHandler messages.
								new Thread() {
									@Override
									public void run() {
										super.run();
										List<EndCity> list = new ArrayList<EndCity>();
										if (response.getObject() != null
												&& response.getObject().size() > 0) {
											list.addAll(response.getObject());
											int len = list.size();
											// Fresh lists replace the fields, so rows left from an
											// earlier load are not mixed in.
											firstCharacters = new ArrayList<String>();
											citys = new ArrayList<CityInfo>();
											for (int i = 0; i < len; i++) {
												// Each city is stamped with the current start city
												// id, so that getListByStartCityId in
												// loadEndCityInfo finds it on the next visit.
												list.get(i)
														.setStartCityId(
																startcity
																		.getStartCityId());
												if (!StringUtils
														.isNullOrEmpty(list
																.get(i)
																.getSimplepy())
														&& list.get(i)
																.getSimplepy()
																.length() > 0) {
													// Removes ASCII and full-width parentheses and all
													// digits. For example "bj(2)" becomes "bj", which
													// gives the group letter "B".
													list.get(i)
															.setSimplepy(
																	list.get(
																			i)
																			.getSimplepy()
																			.replaceAll(
																					"\\(|）|（|\\)|[0-9]",
																					""));
													// A value made only of brackets and digits is empty
													// after stripping, and that city is skipped.
													if (list.get(i)
															.getSimplepy()
															.length() > 0) {
														String gName = list
																.get(i)
																.getSimplepy()
																.substring(
																		0, 1)
																.toUpperCase();
														list.get(i).setShoupin(
																gName);
														// The first city with a new letter also adds that
														// letter and its header row. Later cities with the
														// same letter add only their own row.
														if (firstCharacters
																.contains(gName)) {

														} else {
															firstCharacters
																	.add(gName);
															CityInfo c = new CityInfo();
															c.setGroup(true);
															c.setGroupName(gName);
															citys.add(c);
														}
														CityInfo c = new CityInfo();
														c.setGroup(false);
														c.setGroupName(gName);
														c.setCityCode( list.get(i).getEndCityId());
														c.setCityName( list.get(i).getName());
														citys.add(c);
													}
												}
											}
											// Collections.sort is stable, so rows the comparator
											// ranks equal keep the order they were added in.
											if (firstCharacters != null)
												Collections.sort(firstCharacters);
											if (citys != null)
												Collections.sort(citys,
														new SortByGroupName());
											// Message 1 also rebuilds the letter array from
											// firstCharacters. The cities are saved locally only
											// when at least one group was built.
											if (firstCharacters != null && firstCharacters.size()>0
													&& citys != null&& citys.size()>0) {
												Message msg = Message.obtain();
												msg.what = 1;
												mHandler.sendMessage(msg);
												EndCityHelper.getInstance()
														.addAll(list);
											} else {
												// Message 3 shows the "query station failed" view,
												// both when nothing survived grouping and when the
												// response held no cities.
												Message msg = Message.obtain();
												msg.what = 3;
												mHandler.sendMessage(msg);
											}
										} else {
											Message msg = Message.obtain();
											msg.what = 3;
											mHandler.sendMessage(msg);
										}
									};
								}.start();

							} else {
								showErrorOrNoData(R.string.loaddata_fail,
										R.string.click_return, R.drawable.tip1);
							}
						}
					});

	}

	/**
	 * 从web获取到达城市数据
	 */
	private void getLineEndCityFromWeb() {
		if (cityline_startcity != null
				&& !StringUtils.isNullOrEmpty(cityline_startcity
						.getStartCityName())) {
			// The name and 2 are passed as they stand, and errors are reported under
			// netErrorLisenterTag.
			mWebAPI.getLineEndCity(
					cityline_startcity.getStartCityName(),
					2,
					netErrorLisenterTag,
					new ResponseFactory<List<LineEndCity>>(
							new TypeReference<WebResult<List<LineEndCity>>>() {
							}) {
						@Override
						public void parseResponse(
								final WebResult<List<LineEndCity>> response) {
							if ("0000".equals(response
									.getResultCode())) {

								new Thread() {
									@Override
									public void run() {
										super.run();
										List<LineEndCity> list = new ArrayList<LineEndCity>();
										if (response.getObject() != null
												&& response.getObject().size() > 0) {
											list.addAll(response.getObject());
											int len = list.size();
											firstCharacters = new ArrayList<String>();
											citys = new ArrayList<CityInfo>();
											for (int i = 0; i < len; i++) {
												// Stamped with the line start city name, which is
												// the key that getListByStartCity uses in
												// loadCityLineEndCityInfo.
												list.get(i)
														.setStartCityName(
																cityline_startcity
																		.getStartCityName());
												if (!StringUtils
														.isNullOrEmpty(list
																.get(i)
																.getEndCitySimplePinYin())
														&& list.get(i)
																.getEndCitySimplePinYin()
																.length() > 0) {
													list.get(i)
															.setEndCitySimplePinYin(
																	list.get(
																			i)
																			.getEndCitySimplePinYin()
																			.replaceAll(
																					"\\(|）|（|\\)|[0-9]",
																					""));
													if (list.get(i)
															.getEndCitySimplePinYin()
															.length() > 0) {
														String gName = list
																.get(i)
																.getEndCitySimplePinYin()
																.substring(0,
																		1)
																.toUpperCase();
														list.get(i).setShoupin(
																gName);
														if (firstCharacters
																.contains(gName)) {

														} else {
															firstCharacters
																	.add(gName);
															CityInfo c = new CityInfo();
															c.setGroup(true);
															c.setGroupName(gName);
															citys.add(c);
														}
														// Line rows carry only a name and a group, with no
														// city code.
														CityInfo c = new CityInfo();
														c.setGroup(false);
														c.setGroupName(gName);
														c.setCityName( list.get(i).getEndCityName());
														citys.add(c);
													}
												}
											}
											if (firstCharacters != null)
												Collections.sort(firstCharacters);
											if (citys != null)
												Collections.sort(citys,
														new SortByGroupName());
											if (firstCharacters != null && firstCharacters.size()>0
													&& citys != null&& citys.size()>0) {
												Message msg = Message.obtain();
												msg.what = 1;
												mHandler.sendMessage(msg);
												// Saved only after a successful grouping, so an
												// empty or unusable reply leaves the local store as
												// it was.
												LineEndCityHelper.getInstance().addAll(list);
											} else {
												Message msg = Message.obtain();
												msg.what = 3;
												mHandler.sendMessage(msg);
											}
										} else {
											Message msg = Message.obtain();
											msg.what = 3;
											mHandler.sendMessage(msg);
										}
									};
								}.start();

							} else {
								showErrorOrNoData(R.string.loaddata_fail,
										R.string.click_return, R.drawable.tip1);
							}
						}
					});
		}

	}

	/**
	 * 加载本地数据库数据
	 */
	private void loadEndCityInfo() {
		// A failed lookup leaves templist null, which sends this mode to the web request below.
		List<EndCity> templist = null;
		try {
			templist = EndCityHelper.getInstance().getListByStartCityId(
					startcity.getStartCityId());
		} catch (Exception e) {
		}
		ArrayList<String> firstCharacters = EndCityHelper.getInstance()
				.getShouPinListByStartCity(startcity.getStartCityId());
		// An empty local store for this start city triggers the web load, which builds the list
		// and sends message 1 or 3.
		if (templist == null || templist.size() == 0) {
			getEndCityFromWeb();

		} else {
			List<QueryHistory> commonStart = null;
			// History is looked up by the start city id, so only earlier queries from this start
			// city appear under "常用".
			commonStart = QueryHistoryHelper.getInstance().getListByEndCity(
					startcity.getStartCityId());
			if (commonStart != null && commonStart.size() > 0) {
				CityInfo c = new CityInfo();
				c.setGroup(true);
				c.setGroupName("常用");
				citys.add(c);
				firstCharacters.add(0, "常用");
				for (QueryHistory s : commonStart) {
					CityInfo c1 = new CityInfo();
					c1.setCityCode(s.getEndcityid());
					c1.setGroup(false);
					c1.setCityName(s.getEndcity());
					citys.add(c1);
				}
			}
			// Set before the letter loop, in the same way as in loadStartCityInfo.
			MyLetterView.b = firstCharacters
					.toArray(new String[firstCharacters.size()]);
			for (int i = 0; i < firstCharacters.size(); i++) {
				if (!"常用".equals(firstCharacters.get(i))
						&& !"热门".equals(firstCharacters.get(i))
						&& !StringUtils.isNullOrEmpty(firstCharacters.get(i))) {

					CityInfo c = new CityInfo();
					c.setGroup(true);
					c.setGroupName(firstCharacters.get(i));
					citys.add(c);
					if (templist != null && templist.size() > 0) {
						Iterator<EndCity> iterator = templist.iterator();
						while (iterator.hasNext()) {
							EndCity s = iterator.next();
							if (!StringUtils.isNullOrEmpty(s.getShoupin())
									&& firstCharacters.get(i).equals(
											s.getShoupin())) {
								CityInfo c1 = new CityInfo();
								c1.setCityCode(s.getEndCityId());
								c1.setGroup(false);
								c1.setCityName(s.getName());
								citys.add(c1);
								// Removing matched cities means each one appears under only the
								// first letter that equals its shoupin.
								iterator.remove();
							}
						}
					}
				}
			}
			Message msg = Message.obtain();
			msg.what = 2;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * 加载本地数据库线路到达城市数据
	 */
	private void loadCityLineEndCityInfo() {
		// The line start city name keys both the rows and their letter list. cityline_startcity
		// must therefore be present in this mode.
		List<LineEndCity> templist = LineEndCityHelper.getInstance()
				.getListByStartCity(cityline_startcity.getStartCityName());
		ArrayList<String> firstCharacters = LineEndCityHelper.getInstance()
				.getShouPinListByStartCity(cityline_startcity.getStartCityName());
		if (templist == null || templist.size() == 0) {
			getLineEndCityFromWeb();
		} else {
			List<QueryHistory> commonStart = null;
			// History rows carry only an end city name, so "常用" entries in line mode have no city
			// code.
			commonStart = QueryHistoryHelper.getInstance().getListByLineEndCity(
					cityline_startcity.getStartCityName());
			if (commonStart != null && commonStart.size() > 0) {
				CityInfo c = new CityInfo();
				c.setGroup(true);
				c.setGroupName("常用");
				citys.add(c);
				firstCharacters.add(0, "常用");
				for (QueryHistory s : commonStart) {
					CityInfo c1 = new CityInfo();
					c1.setGroup(false);
					c1.setCityName(s.getEndcity());
					citys.add(c1);
				}
			}
			MyLetterView.b = firstCharacters
					.toArray(new String[firstCharacters.size()]);
			for (int i = 0; i < firstCharacters.size(); i++) {
				if (!"常用".equals(firstCharacters.get(i))
						&& !"热门".equals(firstCharacters.get(i))
						&& !StringUtils.isNullOrEmpty(firstCharacters.get(i))) {
					CityInfo c = new CityInfo();
					c.setGroup(true);
					c.setGroupName(firstCharacters.get(i));
					citys.add(c);
					if (templist != null && templist.size() > 0) {
						Iterator<LineEndCity> iterator = templist.iterator();
						while (iterator.hasNext()) {
							LineEndCity s = iterator.next();
							if (!StringUtils.isNullOrEmpty(s.getShoupin())
									&& firstCharacters.get(i).equals(
											s.getShoupin())) {
								CityInfo c1 = new CityInfo();
								c1.setGroup(false);
								c1.setCityName(s.getEndCityName());
								citys.add(c1);
								iterator.remove();
							}
						}
					}
				}
			}
			Message msg = Message.obtain();
			msg.what = 2;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		layout_main = (FrameLayout) findViewById(R.id.layout_main);
		etSearch = (EditText) findViewById(R.id.etSearch);
		list = (ListView) findViewById(R.id.list);
		letterview = (MyLetterView) findViewById(R.id.letterview);
		tvLetter = (TextView) findViewById(R.id.tvLetter);
		tvNokeyword = (TextView) findViewById(R.id.tvNokeyword);
		listSearch = (ListView) findViewById(R.id.listSearch);
		imgBtnDel = (ImageButton) findViewById(R.id.imgBtnDel);
		letterview.setOnTouchingLetterChangedListener(this);
		mAdapter = new Adapter(this);
		list.setAdapter(mAdapter);
		// The search adapter gets titleId so it can work in the same mode as this page.
		searchAdapter = new SearchCityAdapter(this, titleId ,0);
		listSearch.setAdapter(searchAdapter);

		// The watcher is attached after the views are bound, because afterTextChanged uses them.
		etSearch.addTextChangedListener(this);
		imgBtnDel.setOnClickListener(this);

	}

	@Override
	public void onTouchingLetterChanged(String s) {
		tvLetter.setText(s);
		tvLetter.setVisibility(View.VISIBLE);
		// alphaIndexer returns the row count when no header matches, and the range check below
		// then leaves the list where it is.
		int position = alphaIndexer(s);
		if (position >= 0 && position < list.getCount()) {
			list.setSelection(position);
		}
		// Removing the pending hide first restarts the 1000 ms timer. For example, touching A and
		// then B half a second later hides the letter 1000 ms after B.
		mHandler.removeCallbacks(overlayThread);
		mHandler.postDelayed(overlayThread, 1000);
	}

	/**
	 * A Runnable posted to mHandler, so it runs on the main thread.
	 */
	private OverlayThread overlayThread = new OverlayThread();

	/**
	 * 隐藏字母提示
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			tvLetter.setVisibility(View.GONE);
		}

	}

	/**
	 * 返回该字母分组标题的位置，找不到时返回列表长度
	 */
	public int alphaIndexer(String s) {
		// Reads the rows the list shows, not citys, which the web-load thread may still be
		// building. Returns the row count when no group header matches, so callers must
		// bounds-check the result before selecting it.
		int i = 0;
		for (i = 0; i < mAdapter.getCount(); i++) {
			if (mAdapter.getItem(i).isGroup()
					&& mAdapter.getItem(i).getGroupName().equals(s)) {
				break;
			}
		}
		return i;
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep a closed page alive. Messages
	 * that arrive after the activity is gone are dropped.
	 */
	static class InnerHandler extends Handler {
		WeakReference<CityActivity> activityWeakReference;
		boolean isRefresh = false;

		public InnerHandler(CityActivity cityActivity) {
			activityWeakReference = new WeakReference<CityActivity>(
					cityActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			CityActivity cityActivity = activityWeakReference.get();
			if (cityActivity != null) {
				switch (msg.what) {
				case 1:
					// Only the web loaders send message 1. They built new letters on their worker
					// thread, and the static letter array is refreshed from them here.
					MyLetterView.b = cityActivity.firstCharacters
							.toArray(new String[cityActivity.firstCharacters
									.size()]);
					cityActivity.mAdapter.reload(cityActivity.citys);
					cityActivity.layout_loading.setVisibility(View.GONE);
					break;
				case 2:
					// The local loaders already set MyLetterView.b, so message 2 only shows the
					// rows and hides the loading view.
					cityActivity.mAdapter.reload(cityActivity.citys);
					cityActivity.layout_loading.setVisibility(View.GONE);
					break;
				case 3:
					cityActivity.showErrorOrNoData(
							R.string.query_station_fail,
							R.string.click_return, R.drawable.tip1);
					break;

				}
			}
		}
	}

	/**
	 * Displays citys directly, so rows and headers share one position space. alphaIndexer and
	 * setSelection both rely on that.
	 */
	private class Adapter extends BaseAdapter {
		ArrayList<CityInfo> cityList;
		private Context context;

		public Adapter(Context context) {
			this.context = context;
		}

		/**
		 * Clears the previous list before taking the new reference. The adapter keeps the caller's
		 * list object and does not copy it.
		 */
		public void reload(ArrayList<CityInfo> citys) {
			if (cityList != null) {
				cityList.clear();
			}
			cityList = citys;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return (cityList == null) ? 0 : cityList.size();
		}

		@Override
		public CityInfo getItem(int position) {
			// No bounds check is made here. Callers keep the position below getCount.
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_city_list, parent, false);
				holder = new ViewHolder();
				holder.tvGroupTitle = (TextView) convertView
						.findViewById(R.id.tvGroupTitle);
				holder.tvCityName = (TextView) convertView
						.findViewById(R.id.tvCityName);
				holder.layout_container = (LinearLayout) convertView
						.findViewById(R.id.layout_container);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CityInfo item = getItem(position);
			// Both views are set on every call, because a recycled row may last have shown the
			// other kind.
			if (item.isGroup()) {
				holder.tvGroupTitle.setVisibility(View.VISIBLE);
				holder.tvCityName.setVisibility(View.GONE);
				holder.tvGroupTitle.setText(item.getGroupName());

			} else {
				holder.tvCityName.setVisibility(View.VISIBLE);
				holder.tvGroupTitle.setVisibility(View.GONE);
				holder.tvCityName.setText(item.getCityName());
			}
			// A new listener is bound on each getView, so a recycled row acts on the item it shows
			// now.
			holder.layout_container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Header rows ignore taps. A city row posts the event and closes the page.
					if (!item.isGroup()) {
						EventBus.getDefault().post(
								new GetCityInfoEvent(item, titleId, 0));
						finish();
					}

				}
			});

			return convertView;
		}

		private class ViewHolder {
			private TextView tvGroupTitle;
			private TextView tvCityName;
			private LinearLayout layout_container;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		Log.d(tag, "beforeTextChanged:" + s.toString() + ",start=" + start
				+ ",after=" + after + ",count=" + count);

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d(tag, "onTextChanged:" + s.toString() + ",start=" + start
				+ ",before=" + before + ",count=" + count);

	}

	@Override
	public void afterTextChanged(Editable e) {
		// Every edit runs a new search, and that includes clearing the text by typing. The clear
		// button avoids this by detaching the watcher.
		Log.d(tag, "afterTextChanged:" + e.toString());
		layout_main.setVisibility(View.GONE);
		imgBtnDel.setVisibility(View.VISIBLE);
		listSearch.setVisibility(View.VISIBLE);
		// The query runs off the main thread. The result is shown in onPostExecute.
		new SearchTask().execute(e.toString());

	}

	class SearchTask extends AsyncTask<String, Void, ArrayList<CityInfo>> {
		@Override
		protected ArrayList<CityInfo> doInBackground(String... params) {
			// Search results never contain header rows. Each result is built as a city row.
			ArrayList<CityInfo> citys = new ArrayList<CityInfo>();
			switch (titleId) {
			case R.string.start_city:
				List<StartCity> startcitys = StartCityHelper.getInstance()
						.getListByStr(params[0]);
				if (startcitys != null) {
					for (StartCity s : startcitys) {
						CityInfo c = new CityInfo();
						c.setCityCode(s.getStartCityId());
						c.setGroup(false);
						c.setPreDate(s.getPreDate());
						c.setCityName(s.getName());
						citys.add(c);
					}

				}
				break;
			case R.string.arrive_city:
				List<EndCity> endcitys = EndCityHelper.getInstance()
						.getListByStr(params[0], startcity.getStartCityId());
				if (endcitys != null) {
					for (EndCity s : endcitys) {
						CityInfo c = new CityInfo();
						c.setCityCode(s.getEndCityId());
						c.setGroup(false);
						c.setCityName(s.getName());
						citys.add(c);
					}
				}
				break;
			case R.string.line_arrive_city:
				List<LineEndCity> lineEndCities = LineEndCityHelper
						.getInstance().getListByStr(
								params[0],
								cityline_startcity.getStartCityName());
				if (lineEndCities != null) {
					for (LineEndCity s : lineEndCities) {
						CityInfo c = new CityInfo();
						c.setCityCode(s.getId());
						c.setGroup(false);
						c.setCityName(s.getEndCityName());
						citys.add(c);
					}

				}
				break;
			}
			return citys;
		}

		@Override
		protected void onPostExecute(ArrayList<CityInfo> result) {
			super.onPostExecute(result);
			// An empty or null result hides the results list and shows a message that quotes the
			// current search text.
			if(result!=null&&result.size()>0){
				searchAdapter.reloadData(result);
				tvNokeyword.setVisibility(View.GONE);
				listSearch.setVisibility(View.VISIBLE);
			}else{
				listSearch.setVisibility(View.GONE);
				tvNokeyword.setVisibility(View.VISIBLE);
				tvNokeyword.setText(String.format("未找到与%s相关的城市",etSearch.getText()));
				
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Pending web requests are cancelled first, so no response callback runs for a destroyed
		// page.
		mWebAPI.cancelAllRequest();
		if (mHandler != null) {
			// A null token removes every queued message and callback, including the letter-hiding
			// runnable.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	protected void clickReload() {
		// Each request runs only in its own mode: it needs that mode's start city.
		getEndCityFromWeb();
		getLineEndCityFromWeb();
	}
}
