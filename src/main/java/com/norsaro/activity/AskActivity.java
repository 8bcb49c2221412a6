/*
 * Lets the user post a question with a title, content and a question type. Tapping select opens
 * QuestionTypeActivity, and the chosen type comes back through onEvent(SelectQTypeEvent), which
 * sets typeId and the label. Submitting runs validPost and then WebAPI.postNewQuestion; a "0000"
 * result posts a SUBMIT_ASK event and closes the screen.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.event.BaseEvent;
import com.norsaro.event.SelectQTypeEvent;
import com.norsaro.model.QuestionType;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

public class AskActivity extends BaseActivity {
	private EditText title, content;
	private TextView select;
	private Button btnSubmit;
	/**
	 * Null until onEvent delivers a type, and validPost refuses to submit while it is empty.
	 */
	private String typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		bindTitleViews();
		mTvTitle.setText(R.string.to_ask);
		mLayout_right.setVisibility(View.GONE);
		dialogTag="ASKACTIVITY";
		bindViews();
		getUserInfo();
		
	}

	private void bindViews() {
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		select = (TextView) findViewById(R.id.select);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		select.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.select:
			startActivityWithAnim(QuestionTypeActivity.class);
			break;		
		case R.id.btnSubmit:
			if(validPost()){
				doSubmit();				
			}
			break;
		default:
			break;
		}
	}

	private void doSubmit() {
		// Without a loaded userInfo, nothing is sent and no message is shown.
		if(userInfo!=null){
			WebAPI api=new WebAPI();
			api.postNewQuestion(userInfo.getUserId(), typeId, title.getText().toString(), content.getText().toString(),dialogTag,new ResponseFactory<Void>(new TypeReference<WebResult<Void>>() {}) {
						@Override
						public void parseResponse(
								WebResult<Void> response) {
							// The server's message is shown for success and failure alike; only
							// "0000" also posts the event and finishes.
							CommonUtil.showToast(AskActivity.this, response.getResultMsg());
							if("0000".equals(response.getResultCode())){
								EventBus.getDefault().post(new BaseEvent(BaseEvent.SUBMIT_ASK));
								finish();
							}
						}
					});
		}
	}
	public boolean validPost() {
        boolean valid = false;
        if (StringUtils.isNullOrEmpty(title)) {
            CommonUtil.showToast(this, "标题不能为空");
        } else if (StringUtils.isNullOrEmpty(content)) {
            CommonUtil.showToast(this, "内容不能为空");
        } else if (StringUtils.isNullOrEmpty(typeId)) {
            CommonUtil.showToast(this, "请选择问题类型");
        }else {
            valid = true;
        }
        return valid;
    }
	/**
	 * The numeric id becomes a string through concatenation, so id 3 becomes "3", and the type's
	 * name replaces the select prompt.
	 */
	public void onEvent(SelectQTypeEvent event) {
		QuestionType type = event.getModel();
		typeId=type.getId()+"";
		select.setText(type.getName());
	}
}
