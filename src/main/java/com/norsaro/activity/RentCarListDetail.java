/*
 * Shows the read-only details of a bus rental order passed in as the parcelable extra "BusOrder".
 * onCreate reads the order, binds the title and views, then fills them in initData, so the views
 * must be found before data is set. The order's rentBus field is a JSON string that is read twice:
 * with org.json for the return date and time, and with Jackson into RentBusEntity for the bus type
 * and invoice details.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsaro.model.BusOrder;
import com.norsaro.model.RentBusEntity;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RentCarListDetail extends BaseActivity implements View.OnClickListener {
	BusOrder mBusOrder;
	TextView tvOrderNo, tvTotalPay, tvBecity, tvEncity, tvStartTime,
			tvEndTime, startplace, endplace, cartype, passengeracount,
			invoicedetail, consigneename, consigneeaddress;
	LinearLayout invoicelayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentcar_detail);
		Intent inIntent = getIntent();
		// Without an intent the screen closes and returns before any view is bound.
		if (inIntent == null) {
			finish();
			return;
		} else {
			mBusOrder = inIntent.getParcelableExtra("BusOrder");
		}
		bindTitleViews();
		initView();
		initData();
	}

	private void initView() {
		mTvTitle.setText("订单详情");
		mTvRight.setVisibility(View.GONE);
		tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
		tvTotalPay = (TextView) findViewById(R.id.tvTotalPay);
		tvBecity = (TextView) findViewById(R.id.tvBecity);
		tvEncity = (TextView) findViewById(R.id.tvEncity);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		startplace = (TextView) findViewById(R.id.start_place);
		endplace = (TextView) findViewById(R.id.end_place);
		cartype = (TextView) findViewById(R.id.car_type);
		passengeracount = (TextView) findViewById(R.id.passenger_acount);
		invoicedetail = (TextView) findViewById(R.id.invoice_detail);
		consigneename = (TextView) findViewById(R.id.consignee_name);
		consigneeaddress = (TextView) findViewById(R.id.consignee_address);
		invoicelayout = (LinearLayout) findViewById(R.id.invoice_layout);

	}

	private void initData() {
		// A null order leaves every field showing its layout text.
		if (mBusOrder != null) {
			tvOrderNo.setText((mBusOrder.getOrderNo()));
			tvTotalPay
					.setText(StringUtils.doubleTrans(mBusOrder.getShouldPayMoney()));
			tvBecity.setText(mBusOrder.getStartCity());
			tvEncity.setText(mBusOrder.getEndCity());
			tvStartTime.setText("出发时间: " + mBusOrder.getStartDate() + " "
					+ mBusOrder.getStartTime());
			startplace.setText(mBusOrder.getStartStationName());
			endplace.setText(mBusOrder.getEndStationName());
			passengeracount.setText((mBusOrder.getCount()) + "");
			String strRentBus = mBusOrder.getRentBus();
			if (!StringUtils.isNullOrEmpty(mBusOrder.getRentBus())) {
				try {
					JSONObject rent = new JSONObject(mBusOrder.getRentBus());
					// The return time is hidden when either value is empty or endTime has three or
					// fewer characters, which keeps the substring below from being empty or
					// negative; "18:30:00" becomes "18:30".
					if (StringUtils.isNullOrEmpty(rent.getString("endDate"))
							|| StringUtils.isNullOrEmpty(rent
									.getString("endTime"))
							|| rent.getString("endTime").length()<=3) {
						tvEndTime.setVisibility(View.GONE);
					} else {
						// drop the seconds part of the return time
						tvEndTime.setText("返程时间: "
								+ rent.getString("endDate")
								+ " "
								+ rent.getString("endTime").substring(0,
										rent.getString("endTime").length() - 3));
						tvEndTime.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					// getString throws when endDate or endTime is absent, so a missing key lands
					// here and tvEndTime keeps whatever visibility the layout gives it.
					e.printStackTrace();
				}
			}
			// A second, separate parse maps the same string into RentBusEntity; a Jackson failure
			// is caught on its own and does not undo the return time set above.
			ObjectMapper mapper = new ObjectMapper();
			RentBusEntity rentBusEntity = null;
			try {
				if (!StringUtils.isNullOrEmpty(strRentBus)) {
					rentBusEntity = mapper.readValue(strRentBus, RentBusEntity.class);
				}
				if (rentBusEntity != null) {
					cartype.setText(rentBusEntity.getBusType());
					// Invoice title, recipient and address are only filled when invoice info is
					// present; otherwise those views keep their layout text.
					if (rentBusEntity.getInvoiceInfo() != null) {
						invoicedetail.setText(rentBusEntity.getInvoiceInfo()
								.getTitle());
						consigneename.setText(rentBusEntity.getInvoiceInfo()
								.getRecipients());
						consigneeaddress.setText(rentBusEntity
								.getInvoiceInfo().getAddress());
					}
				} 

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

}
