/*
 * Lets the user rate a station and leave a comment on it. The station comes from the "StationId"
 * extra, or 0 when the extra is absent. Submitting first checks that the text is not empty and
 * then that someone is signed in, sending a signed-out user to the login screen. A later
 * login-success event refreshes userInfo, so the next submit goes through.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

public class PostCommentActivity extends BaseActivity {
	private EditText content;

	private TextView num;
	private RatingBar stationStar;
	private Button btnSubmit;
	private long stationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postcomment);
		dialogTag = "POSTCOMMENTACTIVITY";
		bindTitleViews();
		mTvTitle.setText(R.string.to_comment);
		mTvRight.setVisibility(View.GONE);
		getUserInfo();
		bindViews();
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		stationId = intent.getLongExtra("StationId", 0);
		mWebAPI = new WebAPI();
	}

	private void bindViews() {
		num = (TextView) findViewById(R.id.num);
		stationStar = (RatingBar) findViewById(R.id.stationStar);
		content = (EditText) findViewById(R.id.content);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		stationStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Echoes the rating, e.g. 3.5 is shown as "3.5".
				num.setText(rating + "");
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Validation runs before the login check, so an empty comment gets its toast even when
			// no one is signed in.
			if (validPost()) {
				if (userInfo == null) {
					Intent login = new Intent(PostCommentActivity.this, LoginActivity.class);
					startActivityWithAnim(login);
					return;
				}
				doSubmit();
			}
			break;
		default:
			break;
		}
	}

	public void doSubmit() {
		// The rating is cut down to an int, so 3.5 stars is sent as 3. On "0000" a toast is shown
		// and the screen closes; otherwise it stays open for a retry.
		mWebAPI.addStationEvaluation(stationId, new Float(stationStar.getRating()).intValue(),
				userInfo.getUserId(), userInfo.getUserName(), content.getText().toString(),
				dialogTag, new ResponseFactory<Void>(new TypeReference<WebResult<Void>>() {
				}) {

					@Override
					public void parseResponse(WebResult<Void> response) {
						if ("0000".equals(response.getResultCode())) {
							CommonUtil.showToast(PostCommentActivity.this, R.string.comment_success);
							finish();
						} else {
							CommonUtil.showToast(PostCommentActivity.this, R.string.submit_fail);
						}
					}
				});
	}

	/**
	 * Only an empty comment is rejected; the rating is not checked.
	 */
	public boolean validPost() {
		String comment = content.getText().toString();
		if (StringUtils.isNullOrEmpty(comment)) {
			CommonUtil.showToast(PostCommentActivity.this, R.string.comment_required);
			return false;
		} else {
			return true;
		}

	}

	/**
	 * EventBus calls this on the main thread.
	 */
	public void onEventMainThread(BaseEvent event) {
		// flag 10: login succeeded
		if (event.getFlag() == BaseEvent.LOGIN_SUCCESS) {
			getUserInfo();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels pending submissions before teardown.
		if (mWebAPI != null) {
			mWebAPI.cancelAllRequest();
		}
		super.onDestroy();
	}
}
