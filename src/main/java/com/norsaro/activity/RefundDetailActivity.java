/*
 * Collects a refund reason and an optional note for an order, then submits the refund request.
 * initView reads orderNo, allMoney, ticketAcount and userId from the intent and shows the amount
 * and the ticket count. It also builds a PopupWindow whose list of six fixed reasons writes the
 * tapped reason into refundReason. The refund button needs a non-empty reason, asks for
 * confirmation through mDialog, and then calls refundOrder with refund type "1". The response
 * callback shows a toast, posts REFRSH_ORDER only on success with a payload, and closes the screen
 * in every case.
 */
package com.norsaro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.event.BaseEvent;
import com.norsaro.fragment.DialogFrag;
import com.norsaro.model.RefundOrder;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.utils.CommonUtil;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**退款详情**/
public class RefundDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView refundReason,btnRefund;
	private PopupWindow mPopupWindow;
	private EditText refundExplain;// 退票说明 
	private TextView tvPriceAcount,tvTicketAcount;
	private Intent intent;
	private String orderNo;
	private String allMoney;
	private int userId;
	private int ticketAcount;
	List<String> list;
	String refunddesc;
	String refundreason;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_detail);
		intent=getIntent();
		bindTitleViews();
		initView();
	}

	private void initView() {
		orderNo=intent.getStringExtra("orderNo");
        allMoney=intent.getStringExtra("allMoney");
        ticketAcount=intent.getIntExtra("ticketAcount",0);
        userId=intent.getIntExtra("userId",0);
		mTvRight.setVisibility(View.GONE);
		mTvTitle.setText("退款详情");
		refundExplain = (EditText) findViewById(R.id.refund_explain);
		tvPriceAcount = (TextView) findViewById(R.id.ticket_price);
		tvTicketAcount = (TextView) findViewById(R.id.ticket_acount);
		btnRefund = (TextView) findViewById(R.id.btn_refund);
		btnRefund.setOnClickListener(this);
		refundReason = (TextView) findViewById(R.id.refund_reason);
		refundReason.setOnClickListener(this);
		
		tvPriceAcount.setText(allMoney);
		// Example: a ticketAcount of 2 shows "(共2张)". A missing extra shows 0.
		tvTicketAcount.setText("(共"+ticketAcount+"张)");
		
		// Must run during setup because onClick uses mPopupWindow without checking it for null.
		initMenu();
	}
	
    private void initMenu(){
    	// The order of these strings is the order of the rows in the popup list.
    	list = new ArrayList<>();
    	String id1="预订车票错了,重新购买";
		String id2="出行有变,更换其他车次";
		String id3="我还是换购火车票";
		String id4="我还是换购飞机票";
		String id5="不想购买了";
		String id6="其他原因";
		list.add(id1);
		list.add(id2);
		list.add(id3);
		list.add(id4);
		list.add(id5);
		list.add(id6);
		
		  //初始化PopupWindow显示的View  
	    View menu = getLayoutInflater().inflate(R.layout.layout_refund_reason, null,
				false);  
	    
	    // The popup is sized to its content both ways and anchored later by showAsDropDown below
	    // the reason field.
	    mPopupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);  
	   
	    // On older Android versions a PopupWindow dismisses on an outside touch or the back key
	    // only when it has a background drawable.
	    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());  
		
	    ReasonAdapter madapter = new ReasonAdapter(this,list);
	    ListView listView =(ListView) menu.findViewById(R.id.reason_listView);
	    listView.setAdapter(madapter);
		
       
	    //点击外部取消PopupWindow
	    mPopupWindow.setFocusable(true); 
	    // Together with setFocusable(true), this lets touches outside the popup close it.
	    mPopupWindow.setOutsideTouchable(true);
		
        mPopupWindow.update();  
	}
    class ReasonAdapter extends BaseAdapter{
    	Context context;
    	List<String> list;

    	public ReasonAdapter(Context context,List<String> list){
    		this.context = context;
    		this.list = list;
    	}

    	@Override
    	public int getCount(){
    		// The list passed in is the activity's list, fixed at six reasons after initMenu.
    		return list.size();
    	}

    	@Override
    	public Object getItem(int i){
    		return list.get(i);
    	}

    	@Override
    	public long getItemId(int i){
    		return i;
    	}

    	@Override
    	public View getView(int i, View view, ViewGroup viewGroup){
    		ViewHolder viewholder = null;
    		String reason=list.get(i);
    		if(view == null ){
    			viewholder = new ViewHolder();
    			// Reuses the city_item row layout, and its city_name TextView holds the reason
    			// text.
    			view = LayoutInflater.from(context).inflate(R.layout.city_item, null);
    			viewholder.reason = (TextView) view.findViewById(R.id.city_name);
    			view.setTag(viewholder);
    		}else{
    			viewholder = (ViewHolder) view.getTag();
    		}
    		// A final copy lets the click listener read the holder. The listener is set again on
    		// each getView, so a recycled row acts on its current reason.
    		final ViewHolder holder = viewholder;
    		viewholder.reason.setText(reason);
    		view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					 // The row text becomes the field's text, and btn_refund later reads that text
					 // as the refund reason.
					 refundReason.setText(holder.reason.getText());
					 mPopupWindow.dismiss();
				}
			});
    		return view;
    	}

    
    	class ViewHolder{
    		TextView reason;
    	}
    }
    
    
    private void refundOrder(String orderNo,int userId,String refundType,String refundReason,String refunddesc) {
    	mWebAPI.refundOrder(orderNo, userId, refundType, refundReason, refunddesc, new ResponseFactory<RefundOrder>(new TypeReference<WebResult<RefundOrder>>() {
		}) {
			
			@Override
			public void parseResponse(WebResult<RefundOrder> response) {
				 if ("0000".equals(response.getResultCode())) {
						if (response.getObject() != null) {
						    CommonUtil.showToast(RefundDetailActivity.this, "申请退票成功");
							// REFRSH_ORDER tells listeners that a refund was applied for.
							EventBus.getDefault().post(new BaseEvent(BaseEvent.REFRSH_ORDER));
						}
					} else {
						CommonUtil.showToast(RefundDetailActivity.this, response.getResultMsg());
					}
				 // Runs on both branches, so the screen closes after a failure message as well as
				 // after success.
				 finish();
			}
		});
    	
    	
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.refund_reason:
			// Tapping the reason field toggles the popup: it opens below the field, or closes if
			// already showing.
			if(!mPopupWindow.isShowing()){
				mPopupWindow.showAsDropDown(refundReason);
			}else {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.btn_refund:
		    refundreason = refundReason.getText().toString();
		    refunddesc = refundExplain.getText().toString();
		    // Only an empty reason blocks submission. The explanation from refundExplain may be
		    // empty and is sent as it is.
		    if(refundreason.equals(""))
		    {
		    	CommonUtil.showToast(this, "退款原因不能为空");
		    }else{
		    	mDialog.showDialog("温馨提示", "确定要退款么?", new DialogFrag.DialogCallBackListerner() {
					
					@Override
					public void doPositiveClick(String string) {
					}
					
					@Override
					public void doPositiveClick() {
						// The refund type is always "1" here. The reason and note were read when
						// the button was pressed, not when the dialog was confirmed.
						refundOrder(orderNo, userId, "1", refundreason, refunddesc);
						mDialog.dissmissDialog();
					}
					
					@Override
					public void doNegativeClick() {
						mDialog.dissmissDialog();
					}
				});
		    }
			break;
		}
	}
}
