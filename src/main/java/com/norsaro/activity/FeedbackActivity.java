/*
 * Lets the user send feedback text with an optional phone number and email. The activity watches
 * the content field to show how many characters remain. On save, validPost checks the fields and
 * doSubmit sends them with the user name, closing the screen on result code "0000".
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

public class FeedbackActivity extends BaseActivity implements TextWatcher{
	private EditText etContent;//内容
	private TextView tvNumber;//剩余字数
	private EditText tvContact_mobile;//手机
	private EditText tvContact_email;//邮箱
	private Button btnSave;//提交按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		dialogTag="FEEDBACKACTIVITY";
		bindTitleViews();
		mTvTitle.setText(R.string.feedback);
		mLayout_right.setVisibility(View.GONE);
		bindViews();
		// doSubmit reads userInfo for the user name, so it depends on this call having run.
		getUserInfo();
	}
	
	private void bindViews(){

		etContent=(EditText) findViewById(R.id.etContent);
		tvNumber=(TextView) findViewById(R.id.tvNumber);
		tvContact_mobile=(EditText) findViewById(R.id.tvContact_mobile);
		tvContact_email=(EditText) findViewById(R.id.tvContact_email);
		btnSave=(Button) findViewById(R.id.btnSave);
		
		btnSave.setOnClickListener(this);
		etContent.addTextChangedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.btnSave:
			if (validPost())
				doSubmit();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 添加意见反馈
	 */
	public void doSubmit() {
		// Sends the raw text of all three fields; empty optional fields go as empty strings.
		mWebAPI.getFeedback(userInfo.getUserName(),
				tvContact_mobile.getText().toString(), 
				tvContact_email.getText().toString(), 
				etContent.getText().toString(), dialogTag, new ResponseFactory<Long>(new TypeReference<WebResult<Long>>() {
				}) {
					@Override
					public void parseResponse(WebResult<Long> response) {
						if ("0000".equals(response.getResultCode())) {
							CommonUtil.showToast(FeedbackActivity.this, "感谢您提供的宝贵意见！");
							finish();
						} else {
							// Any other result shows a generic failure message and keeps the
							// screen open.
							CommonUtil.showToast(FeedbackActivity.this, R.string.submit_fail);
						}
					}
				});
	}
	/**
	 * 验证一下每项是否有误
	 */
	public boolean validPost(){
		boolean result =false;	
		String content = etContent.getText().toString();
		// Content is required; the phone and email are checked only when filled in, in that order,
		// and the first failure shows its message.
		if(StringUtils.isNullOrEmpty(content)){
			
			CommonUtil.showToast(this,R.string.feedback_required);
		}else if(!StringUtils.isNullOrEmpty(tvContact_mobile.getText().toString()) && !StringUtils.isPhone(tvContact_mobile.getText().toString()) ){
			CommonUtil.showToast(this,R.string.not_phone_);
		}else if(!StringUtils.isNullOrEmpty(tvContact_email.getText().toString()) && !StringUtils.stringFormat_email(tvContact_email.getText().toString())){
			CommonUtil.showToast(this,R.string.contact_email_error);
		}else{
			result = true;
		}
		return result;
  }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows 200 minus the current length after every edit, e.g. 150 characters typed shows
		// "50".
		tvNumber.setText(String.valueOf((200-etContent.getText().length())));
	}
}
