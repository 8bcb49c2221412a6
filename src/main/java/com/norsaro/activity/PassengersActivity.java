/*
 * Shows the signed-in user's saved passengers in a swipeable list. The "FROM_BOOK" extra picks the
 * mode: plain management, multi-select for an order, or single-select of a picker. onCreate reads
 * the mode and any preselected passengers, then loadData fetches them and hands the list to the
 * inner Adapter. The Adapter draws the rows, deletes passengers through the web API and keeps
 * checkbox choices in selectlist. Edits come back as EditPassengerEvent and patch list and
 * selectlist in place. Choices and deletions go out through EventBus as CheckPassengerEvent and
 * DelPassengerEvent.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.norsaro.event.CheckPassengerEvent;
import com.norsaro.event.DelPassengerEvent;
import com.norsaro.event.EditPassengerEvent;
import com.norsaro.model.Passenger;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PassengersActivity extends BaseActivity {
	/**
	 * ADD_PASSENGER and MODIFY_PASSENGER are sent as "EDITTYPE" to the edit screen.
	 * SELECT_PASSENGER and SELECT_PICKER are values of flag that switch the rows to checkboxes or
	 * radio buttons; flag 0 means plain management.
	 */
	public final static int ADD_PASSENGER = 0;
	public final static int MODIFY_PASSENGER = 1;
	public final static int SELECT_PASSENGER = 3;
	public final static int SELECT_PICKER = 4;
	private LinearLayout layout_add;
	/**
	 * pageIndex is only read and stays 1, so every loadData asks for the first 500 passengers and
	 * rebuilds list from scratch.
	 */
	private final int pageSize = 500;
	private int pageIndex = 1;
	private SwipeListView swipeListview;
	private int total = 0;
	private Adapter mAdapter;

	/**
	 * Backing rows for the adapter; loadData replaces this object, so the adapter must be handed
	 * the new one through reload.
	 */
	private ArrayList<Passenger> list = new ArrayList<Passenger>();
	/**
	 * Passengers chosen in SELECT_PASSENGER mode, seeded from the caller. It becomes null when
	 * extras exist without "SELECTPASSENGER", which is why each use checks for null.
	 */
	private ArrayList<Passenger> selectlist = new ArrayList<Passenger>();

	private int flag;
	/**
	 * Certificate number of the current picker; the row whose certificate equals it starts with
	 * its radio button checked.
	 */
	private String certificate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passengers);
		dialogTag = "PASSENGERSACTIVITY";
		netErrorLisenterTag = "PASSENGERSACTIVITY";
		bindTitleViews();
		// With no extras, flag stays 0 and the screen opens in management mode.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			flag = extras.getInt("FROM_BOOK", 0);
			certificate = extras.getString("PICK_NAME");
			selectlist = extras.getParcelableArrayList("SELECTPASSENGER");
		}

		// Only multi-select keeps the right-hand OK button, which onClick handles as layout_right.
		// Picker mode finishes as soon as a row is tapped, so it hides the button.
		if (flag != 0) {
			if (flag == SELECT_PASSENGER) {
				mTvTitle.setText(R.string.select_passenger);
				mTvRight.setText(R.string.ok);
			} else {
				mTvTitle.setText(R.string.select_picker);
				mLayout_right.setVisibility(View.GONE);
			}
		} else {
			mTvTitle.setText(R.string.passengers);
			mLayout_right.setVisibility(View.GONE);
		}
		// bindViews must run before loadData because the response callback calls mAdapter.reload.
		// getUserInfo must run first too, since loadData needs the user id.
		bindViews();
		bindLoadingViews();
		getUserInfo();
		loadData();
	}

	private void bindViews() {
		layout_add = (LinearLayout) findViewById(R.id.layout_add);
		layout_add.setOnClickListener(this);
		swipeListview = (SwipeListView) findViewById(R.id.swipelistview);
		mAdapter = new Adapter(PassengersActivity.this, list, swipeListview);
		swipeListview.setAdapter(mAdapter);
		// The swipe offset is the screen width less 80 dp, as converted by CommonUtil.dip2px.
		swipeListview.setOffsetLeft(CommonUtil.getScreenWidth(PassengersActivity.this)
				- CommonUtil.dip2px(PassengersActivity.this, 80.0F));
		// Closing opened rows on list changes and back-view clicks keeps a swiped row from staying
		// open over data that has moved.
		swipeListview.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onListChanged() {
				swipeListview.closeOpenedItems();
			}

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				swipeListview.closeOpenedItems();
			}
		});
	}

	/**
	 * Without a user id nothing is requested, and the loading layout stays as it is.
	 */
	protected void loadData() {
		if (userInfo != null && !StringUtils.isNullOrEmpty(userInfo.getUserId())) {
			mWebAPI.getMyPassenger(pageSize, pageIndex, userInfo.getUserId(), netErrorLisenterTag,
					new ResponseFactory<List<Passenger>>(new TypeReference<WebResult<List<Passenger>>>() {
					}) {

						@Override
						public void parseResponse(WebResult<List<Passenger>> response) {
							layout_loading.setVisibility(View.GONE);
							// "0000" is the success code. Any other code shows the load-failed
							// prompt, whose tap leads to clickReload.
							if ("0000".equals(response.getResultCode())) {
								// Starting page 1 with a fresh list stops a reload from appending
								// the same passengers twice.
								if (pageIndex == 1) {
									list = new ArrayList<Passenger>();
								}
								if (response.getObject() != null) {
									list.addAll(response.getObject());
								}
								total = response.getTotalCount();
								// An empty or missing result shows the no-passenger prompt, whose
								// tap leads to clickAdd.
								if (list == null || list.size() == 0) {
									showErrorOrNoData(R.string.query_passenger_fail, R.string.click_add_passenger,
											R.drawable.tip1);
								}
								// reload is needed because the adapter still points at the list
								// object it held before.
								mAdapter.reload(list);
							} else {
								showErrorOrNoData(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
							}

						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.layout_add:
			Intent addIntent = new Intent(PassengersActivity.this, EditPassengersActivity.class);
			addIntent.putExtra("EDITTYPE", ADD_PASSENGER);
			startActivityWithAnim(addIntent);
			break;
		case R.id.layout_right:
			// Only multi-select mode with at least one choice posts selectlist and closes. Any
			// other case shows a toast and stays.
			if (SELECT_PASSENGER == flag && null != selectlist && selectlist.size() > 0) {
				EventBus.getDefault().post(new CheckPassengerEvent(selectlist));
				finish();
			} else {
				CommonUtil.showToast(PassengersActivity.this, "亲,您还没有选择乘客哦!");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Retrying from the error prompt repeats the same first-page request.
	 */
	@Override
	protected void clickReload() {
		loadData();
	}

	@Override
	protected void clickAdd() {
		super.clickAdd();
		Intent addIntent = new Intent(PassengersActivity.this, EditPassengersActivity.class);
		addIntent.putExtra("EDITTYPE", ADD_PASSENGER);
		startActivityWithAnim(addIntent);
	}

	/**
	 * Handles an added or edited passenger, matched by passengerId. A known id has its phone, name
	 * and certificate copied in; an unknown id is appended as a new row. selectlist gets the same
	 * field copy, so a confirmed choice carries the edited values, but a new passenger is never
	 * added to it.
	 */
	public void onEvent(EditPassengerEvent event) {
		Passenger mPassenger = event.getPassenger();
		if (null != list) {
			boolean exsit = false;
			for (Passenger p : list) {
				if (p.getPassengerId().equals(mPassenger.getPassengerId())) {
					p.setMobilePhone(mPassenger.getMobilePhone());
					p.setPassengerName(mPassenger.getPassengerName());
					p.setCertificateNo(mPassenger.getCertificateNo());
					exsit = true;
					break;
				}
			}
			if (!exsit)
				list.add(mPassenger);
		} else {
			list = new ArrayList<Passenger>();
			list.add(mPassenger);
		}

		mAdapter.reload(list);

		// Hides the empty or loading view once a row exists, e.g. after adding the first passenger
		// from the empty prompt.
		if (list != null && list.size() > 0) {
			layout_loading.setVisibility(View.GONE);
		}

		if (null != selectlist) {
			for (Passenger p : selectlist) {
				if (p.getPassengerId().equals(mPassenger.getPassengerId())) {
					p.setMobilePhone(mPassenger.getMobilePhone());
					p.setPassengerName(mPassenger.getPassengerName());
					p.setCertificateNo(mPassenger.getCertificateNo());
					break;
				}
			}
		}

	}

	/**
	 * Row adapter that holds a reference to the activity's list. Removing a row from datas on
	 * delete therefore also removes it from list while both point at the same object.
	 */
	private class Adapter extends BaseAdapter {

		private ArrayList<Passenger> datas;
		private SwipeListView mSwipeListView;
		private Context context;

		public Adapter(Context context, ArrayList<Passenger> list, SwipeListView swipeListView) {
			this.context = context;
			this.datas = list;
			this.mSwipeListView = swipeListView;
		}

		public void reload(ArrayList<Passenger> list) {
			this.datas = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Passenger getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift when a row is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_passenger_list, parent, false);
				holder = new ViewHolder();
				holder.layout_contain = (LinearLayout) convertView.findViewById(R.id.layout_contain);
				holder.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.tvFullname = (TextView) convertView.findViewById(R.id.tvFullname);
				holder.tvIdentitycard = (TextView) convertView.findViewById(R.id.tvIdentitycard);
				holder.tvEdit = (ImageView) convertView.findViewById(R.id.tvEdit);
				holder.btn_del = (Button) convertView.findViewById(R.id.btn_del);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// item is captured final so the click listeners below act on this row's passenger.
			final Passenger item = getItem(position);
			holder.tvFullname.setText(item.getPassengerName());
			holder.tvIdentitycard.setText(item.getCertificateNo());

			// Deletes through a new WebAPI instance. On "0000" it removes the row, drops every
			// selectlist entry with the same id through the iterator, posts DelPassengerEvent,
			// refreshes and closes the swiped row. Other codes toast the server message.
			holder.btn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebAPI webAPI = new WebAPI();
					webAPI.delPassenger(userInfo.getUserId(), item.getPassengerId(), dialogTag,
							new ResponseFactory<Void>(new TypeReference<WebResult<Void>>() {
							}) {
								@Override
								public void parseResponse(WebResult<Void> result) {
									if ("0000".equals(result.getResultCode())) {
										datas.remove(item);

										if (null != selectlist && selectlist.size() > 0) {
											Iterator<Passenger> iterd = selectlist.iterator();
											while (iterd.hasNext()) {
												Passenger p = iterd.next();
												if (p.getPassengerId().equals(item.getPassengerId())) {
													iterd.remove();
												}
											}
										}

										EventBus.getDefault().post(new DelPassengerEvent(item));
										notifyDataSetChanged();
										mSwipeListView.closeOpenedItems();
									} else {
										CommonUtil.showToast(PassengersActivity.this, result.getResultMsg());
									}
								}
							});
				}
			});

			// a recycled row still holds the listener of its previous position
			holder.checkbox.setOnCheckedChangeListener(null);

			// The listener was cleared above, so the setChecked calls in this branch only restore
			// state and never change the selection. A row is checked when selectlist holds a
			// passenger with its id, and that entry is marked checked as well.
			if (SELECT_PASSENGER == flag) {
				holder.checkbox.setButtonDrawable(R.drawable.btn_checkbox);
				holder.checkbox.setVisibility(View.VISIBLE);
				boolean isCheck = false;
				if (null != selectlist) {
					Iterator<Passenger> iterd = selectlist.iterator();
					while (iterd.hasNext()) {
						Passenger p = iterd.next();
						if (item.getPassengerId().equals(p.getPassengerId())) {
							p.setChecked(true);
							isCheck = true;
							break;
						}
					}
				}

				if (isCheck) {
					holder.checkbox.setChecked(true);
				} else
					holder.checkbox.setChecked(false);

			} else if (SELECT_PICKER == flag) {
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.checkbox.setButtonDrawable(R.drawable.btn_radio);
				if (!StringUtils.isNullOrEmpty(certificate) && item.getCertificateNo().equals(certificate)) {
					holder.checkbox.setChecked(true);
				} else {
					holder.checkbox.setChecked(false);
				}
			} else {
				// Management mode hides the checkbox and makes it and the row container
				// non-clickable.
				holder.checkbox.setVisibility(View.GONE);
				holder.checkbox.setClickable(false);
				holder.layout_contain.setClickable(false);
			}

			// Final copy of the holder for the row-click listener below.
			final ViewHolder holder1 = holder;

			// Tapping the row content flips the checkbox, which runs the change listener below.
			holder.layout_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder1.checkbox.setChecked(!holder1.checkbox.isChecked());
				}
			});

			// The position check guards against a position that is now past the end after a delete
			// shrank datas. Picker mode marks only the tapped passenger checked, posts it and
			// closes, whatever isChecked is.
			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (position < datas.size()) {
						Passenger mPassenger = datas.get(position);
						if (selectlist == null)
							selectlist = new ArrayList<Passenger>();

						if (flag == SELECT_PICKER) {
							Passenger selectPassenger = null;

							Iterator<Passenger> iterator = datas.iterator();
							while (iterator.hasNext()) {
								Passenger p = iterator.next();
								if (p.getPassengerId().equals(mPassenger.getPassengerId())) {
									p.setChecked(true);
									selectPassenger = p;
								} else {
									p.setChecked(false);
								}
							}
							EventBus.getDefault().post(new CheckPassengerEvent(selectPassenger));
							finish();
						} else if (SELECT_PASSENGER == flag) {
							// Unchecking removes the first selectlist entry with this id.
							if (!isChecked) {
								for (int i = 0; i < selectlist.size(); i++) {
									if (selectlist.get(i).getPassengerId().equals(item.getPassengerId())) {
										selectlist.remove(i);
										break;
									}
								}
								datas.get(position).setChecked(false);
							} else {
								// at most three passengers per order
								if (null != selectlist && selectlist.size() >= 3) {
									// Rejecting a fourth choice fires this listener again with
									// isChecked false. The removal loop then finds no entry for
									// this id, since it was never added, so the selection stays at
									// 3.
									CommonUtil.showToast(PassengersActivity.this, "亲,最多可购买三张票哦!");
									buttonView.setChecked(false);
								} else {
									selectlist.add(datas.get(position));
									datas.get(position).setChecked(true);
								}

							}
						}
					}
				}
			});

			// Opens the editor in modify mode with this passenger; the result returns through
			// EditPassengerEvent.
			holder.tvEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent mIntent = new Intent(PassengersActivity.this, EditPassengersActivity.class);
					mIntent.putExtra("EDITTYPE", MODIFY_PASSENGER);
					mIntent.putExtra("PASSENGER", item);
					startActivityWithAnim(mIntent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private LinearLayout layout_content;
			private LinearLayout layout_contain;
			private Button btn_del;
			private ImageView tvEdit;
			private CheckBox checkbox;
			private TextView tvFullname;
			private TextView tvIdentitycard;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels pending requests on mWebAPI before the activity is torn down, so their callbacks
		// do not touch dead views.
		mWebAPI.cancelAllRequest();
		super.onDestroy();
	}
}
