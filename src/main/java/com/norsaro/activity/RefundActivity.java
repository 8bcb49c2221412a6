/*
 * Shows the refund rules for a schedule and, when order details were supplied, lets the user agree
 * and go on to RefundDetailActivity. initView reads scheduleCode, allMoney and ticketAcount from
 * the intent and requests the refund terms. From the response it builds three rule sentences and
 * colors their numeric parts, using offsets from getIndex. The agree button is shown only when the
 * intent carries an orderNo and a non-zero userId. onClick checks the same pair again, then
 * forwards orderNo, userId, allMoney and ticketAcount and closes this screen.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.model.RefundAbout;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.sz12308.R;

/**退票须知**/
public class RefundActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvTip1,tvTip2,tvTip3;// 退款规则1,2,3
	private TextView agreeBtn; // 同意协议并退票
	private Intent intent;
	private String scheduleCode;
	private String tip1,tip2,tip3;// 退款规则1,2,3
	private Bundle bundle;
	private String orderNo;
	private int userId;
	private String allMoney;
	private int ticketAcount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		bindTitleViews();
		bindLoadingViews();
		intent = getIntent();
		bundle = intent.getExtras();
		initView();
	}

	private void initView() {
		mTvTitle.setText("退票须知");
		mTvRight.setVisibility(View.GONE);
		tvTip1 = (TextView) findViewById(R.id.refund_tip_1);
		tvTip2 = (TextView) findViewById(R.id.refund_tip_2);
		tvTip3 = (TextView) findViewById(R.id.refund_tip_3);
		agreeBtn = (TextView) findViewById(R.id.agree_btn);
		scheduleCode=intent.getStringExtra("scheduleCode");
	    allMoney=intent.getStringExtra("allMoney");
	    // Defaults to 0 when the caller sent no ticket count, and the value is forwarded
	    // unchanged.
	    ticketAcount=intent.getIntExtra("ticketAcount",0);
		mWebAPI.getRefundKnows(scheduleCode, new ResponseFactory<RefundAbout>(
				new TypeReference<WebResult<RefundAbout>>() {
				}) {

			@Override
			public void parseResponse(WebResult<RefundAbout> response) {
				// The loading layout is hidden only on the "0000" result. Any other code calls
				// showLoading instead of showing an error.
				if ("0000".equals(response.getResultCode())) {
					layout_loading.setVisibility(View.GONE);
					if (response.getObject() != null) {
						RefundAbout refundabout = response.getObject();
						if (refundabout != null) {
							// The hour and percent text is passed in as an argument, not placed in
							// the format string, so the literal % never reaches the formatter.
							// Example: beforeStart 2 and firstLevel 10 give
							// "离开车时间2小时前办理退票,按票面额10%计收退票费;".
							tip1 = String
									.format("离开车时间%s办理退票,按票面额%s计收退票费;", refundabout
											.getBeforeStart()
											+ "小时前", refundabout
											.getFirstLevel()
											+ "%");
							SpannableStringBuilder style = new SpannableStringBuilder(
									tip1);
							// Each span covers the first occurrence of the substring, from its
							// start up to but not including start plus length. With the example
							// above, "2小时前" and "10%" are colored 0xffff5d48 (opaque ARGB).
							style.setSpan(new ForegroundColorSpan(0xffff5d48),
									getIndex(tip1,
											refundabout.getBeforeStart()
													+ "小时前")[0], getIndex(
											tip1,
											refundabout.getBeforeStart()
													+ "小时前")[1],
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							style.setSpan(new ForegroundColorSpan(0xffff5d48),
									getIndex(tip1,
											refundabout.getFirstLevel() + "%")[0],
									getIndex(tip1,
											refundabout.getFirstLevel() + "%")[1],
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvTip1.setText(style);
							
							// A beforeStart of 0 makes the second rule use afterStart alone with
							// "小时前". Otherwise the rule shows a range: afterStart 1 and
							// beforeStart 2 give "1-2小时以内". The same substring is rebuilt for
							// getIndex, so it must match the formatted text exactly or the span
							// offsets will not line up.
							if (refundabout.getBeforeStart() == 0) {
								tip2 = String
										.format("离开车时间%s办理退票,按票面额%s计收退票费;", refundabout
												.getAfterStart()
												+ "小时前", refundabout
												.getSecondLevel()
												+ "%");
								SpannableStringBuilder style2 = new SpannableStringBuilder(
										tip2);
								style2.setSpan(new ForegroundColorSpan(0xffff5d48),
										getIndex(tip2,
												refundabout.getAfterStart()
														+ "小时前")[0], getIndex(
												tip2,
												refundabout.getAfterStart()
														+ "小时前")[1],
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								style2.setSpan(new ForegroundColorSpan(0xffff5d48),
										getIndex(tip2,
												refundabout.getSecondLevel() + "%")[0],
										getIndex(tip2,
												refundabout.getSecondLevel() + "%")[1],
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								tvTip2.setText(style2);
							}else {
								tip2 = String
										.format("离开车时间%s办理退票,按票面额%s计收退票费;", refundabout
												.getAfterStart()+"-"+refundabout.getBeforeStart()
												+ "小时以内", refundabout
												.getSecondLevel()
												+ "%");
								SpannableStringBuilder style2 = new SpannableStringBuilder(
										tip2);
								style2.setSpan(new ForegroundColorSpan(0xffff5d48),
										getIndex(tip2,
												refundabout.getAfterStart()+"-"+refundabout.getBeforeStart()
												+ "小时以内")[0], getIndex(
												tip2,
												refundabout.getAfterStart()
												+"-"+refundabout.getBeforeStart()
												+ "小时以内")[1],
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								style2.setSpan(new ForegroundColorSpan(0xffff5d48),
										getIndex(tip2,
												refundabout.getSecondLevel() + "%")[0],
										getIndex(tip2,
												refundabout.getSecondLevel() + "%")[1],
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								tvTip2.setText(style2);
							}
							// 规则3: 发车后办理退票
							tip3 = String.format("发车后办理退票,按票面额%s收取退票费;",
									refundabout.getThirdLevel() + "%");
							// The third rule highlights only the thirdLevel percentage, for
							// example "20%" inside the after-departure sentence.
							SpannableStringBuilder style3 = new SpannableStringBuilder(
									tip3);
							style3.setSpan(new ForegroundColorSpan(0xffff5d48),
									getIndex(tip3,
											refundabout.getThirdLevel() + "%")[0],
									getIndex(tip3,
											refundabout.getThirdLevel() + "%")[1],
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvTip3.setText(style3);
						}
			
					}

				} else {
					showLoading();
				}
			}
		});
		
		
        // getIntExtra returns 0 when userId is absent, so a missing extra and a userId of 0 both
        // hide the button. In that case no click listener is set.
        if(intent.getStringExtra("orderNo")==null||intent.getIntExtra("userId", 0)==0){
        	agreeBtn.setVisibility(View.GONE);
        }else {
        	orderNo=intent.getStringExtra("orderNo");
        	userId=intent.getIntExtra("userId", 0);
        	agreeBtn.setVisibility(View.VISIBLE);
        	agreeBtn.setOnClickListener(this);
        }
	       
	}
    
 // 获取子串在内容中的起止下标
 	private int[] getIndex(String content, String c) {
 		// Returns {start, end} for the first match. For content "abc10%" and c "10%", it gives {3,
 		// 6}. If c is absent, start is -1 and end is c.length() - 1.
 		return new int[] { content.indexOf(c),
 				content.indexOf(c) + c.length() };
 	}

 	@Override
 	public void onClick(View v) {
 		// The base class handles the click first. The switch then reacts only to agree_btn.
 		super.onClick(v);
 		switch (v.getId()) {
 		case R.id.agree_btn:
 			// This repeats the check made in initView, so nothing is forwarded without an order
 			// number and a user.
 			if (orderNo != null&&userId != 0) {
 			    Intent intent = new Intent(RefundActivity.this,RefundDetailActivity.class);
 			    intent.putExtra("orderNo", orderNo);
 			    intent.putExtra("userId", userId);
 			    intent.putExtra("allMoney", allMoney);
 			    intent.putExtra("ticketAcount", ticketAcount);
 			    startActivityWithAnim(intent);
                // This screen closes after starting the details screen, so going back from there
                // skips the rules.
                finish();
 			}
 			break;
 		}
 
 	}
}
