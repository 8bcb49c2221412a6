/*
 * Receives a "QPay" payment result as the launching Intent's data string and maps it to a code. It
 * posts that code as PayResultEvent and finishes at once, without showing any layout.
 */
package com.norsaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norsaro.event.PayResultEvent;
import com.norsaro.utils.Log;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;

public class PaySuccessActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		if (i != null) {
			String data = i.getDataString();
			handlePayResult(data);
		}
	}

	private void handlePayResult(String payResult) {
		try {
			// If decoding fails, the raw string is checked as it is.
			payResult = URLDecoder.decode(payResult, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(payResult);

		int result;
		// Codes: -2 when "result=complete" comes with the give-up text, 0 when it comes with "ret:
		// 0" and "success", and -1 otherwise, including null data.
		if (payResult != null && payResult.contains("result=complete")) {
			if (payResult.contains("用户主动放弃支付")) {
				result = -2;

			} else if (payResult.contains("ret: 0")
					&& payResult.contains("success")) {
				result = 0;
			} else {
				result = -1;
			}
		} else {
			result = -1;
		}
		EventBus.getDefault().post(new PayResultEvent("QPay", result));
		finish();
	}
}
