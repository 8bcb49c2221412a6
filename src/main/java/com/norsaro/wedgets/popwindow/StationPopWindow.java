/*
 * Shows a full-screen popup list of station names with at most one row checked, and the first row
 * checked at the start. A boolean array parallel to the names holds the check state, and the
 * adapter reads it whenever it binds rows. A row tap, or a SelectMapStationEvent whose name
 * matches a row, moves the check, redraws the list and posts a SelectStationEvent carrying the
 * chosen index. The constructor builds the content view before initPopMenu hands it to the popup.
 */
package com.norsaro.wedgets.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsaro.event.SelectMapStationEvent;
import com.norsaro.event.SelectStationEvent;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class StationPopWindow extends PopupWindow {
	
	protected View view;
	FragmentActivity activity;
	private ArrayList<String> titles;
	private Adapter mAdapter;
	private ListView list;
	private boolean[] select;
	
	public StationPopWindow(final FragmentActivity context,ArrayList<String> stations) {
		super(context);
		this.activity = context;
		this.titles = stations;
		initData();
		bindViews();
		initPopMenu();
		// Registered so map selections (SelectMapStationEvent) move the checkmark; the screen that
		// made it unregisters it when it makes a new one or closes.
		EventBus.getDefault().register(this);
	}

	private void initData() {
		// One flag per station, at the same index as in titles; only index 0 starts true, so the
		// first station is preselected and an empty list gives an empty array with nothing
		// checked.
		select = new boolean[titles.size()];
        for (int i = 0; i < titles.size(); i++) {
			if (i == 0) {
				select[i] = true;
			} else {
				select[i] = false;
			}
		}
	}

	private void bindViews() {
		view = activity.getLayoutInflater().inflate(R.layout.pop_ridingtime, null);
		list = (ListView)view.findViewById(R.id.list);
		mAdapter = new Adapter(activity, titles);
		list.setAdapter(mAdapter);
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private void initPopMenu() {
		// 设置布局
		setContentView(view);
		// 设置宽
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置高
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 窗口不获取焦点
		setFocusable(false);
		// 设置弹出动画
		setAnimationStyle(R.style.AnimationPreview);

		// Alpha 0x27 is 39 of 255, about 15% opaque black, so the screen behind shows through
		// dimmed.
		ColorDrawable dw = new ColorDrawable(Color.argb(0x27, 0, 0, 0));
		// 为弹窗设置背景
		setBackgroundDrawable(dw);
	}
	
	/**
	 * Measures the anchor without limits to get its natural height, and the popup takes the rest
	 * of the visible display frame. For example, a 1800 px frame and a 150 px anchor give a 1650
	 * px popup, raised 150 px from the bottom edge, which leaves a 150 px strip there uncovered.
	 */
	public void showPop(View v) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		int height = v.getMeasuredHeight();
		Rect outRect = new Rect();  
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);  
		setHeight(outRect.height() - height);
		showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
	}
	
	private class Adapter extends BaseAdapter {

		/**
		 * The constructor replaces this empty list with the caller's list, so a null station list
		 * is handled only by the null check in getCount.
		 */
		ArrayList<String> list = new ArrayList<String>();
		private Context context;

		public Adapter(Context context, ArrayList<String> titles) {
			this.context = context;
			this.list = titles;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated against its parent but not attached, and
			// its TextView is cached in the tag so later binds skip the lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_list, parent, false);
				holder = new ViewHolder();
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String station = getItem(position);
			holder.tvContent.setText(station);
			// Both branches set the icon and the color because a recycled row still has the look
			// of the row it last showed.
			if(select[position]){
				holder.tvContent.setCompoundDrawables(
						null, 
						null, 
						CommonUtil.getResourceId(activity.getResources().getDrawable(R.drawable.ic_checked)),
						null);
				holder.tvContent.setTextColor(activity.getResources().getColor(R.color.c_00a1ec));
			}else{
				holder.tvContent.setCompoundDrawables(null, null, null,null);
				holder.tvContent.setTextColor(activity.getResources().getColor(R.color.c_cccccc));
			}

			holder.tvContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears every flag except the tapped one, so at most one stays true, then
					// redraws before posting the new index.
					for (int i = 0; i < select.length; i++) {
						if (i == position) {
							select[i] = true;
						} else{
							select[i] = false;
						}
					}
					mAdapter.notifyDataSetChanged();
					updateInfo();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView tvContent;
		}

	}
	
	/**
	 * 通知当前选中的站点
	 */
	private void updateInfo() {
		// Posts the index of the first checked station, not its name; if no flag is set, as with
		// an empty list, nothing is posted.
		for (int i = 0; i < select.length; i++) {
			if(select[i]){
				EventBus.getDefault().post(new SelectStationEvent(i));
				break;
			}
		}
	}
	
	/**
	 * EventBus calls this while the window is registered. The first title that exactly equals the
	 * event's name becomes the only checked row; a blank name, an empty list or no match leaves
	 * the check unchanged. For titles [A, B, C] and name B the flags become [false, true, false]
	 * and index 1 is posted.
	 */
	public void onEvent(SelectMapStationEvent event){
        if(StringUtils.isNullOrEmpty(event.getStationName()) || titles == null || titles.size() <= 0){
        	return;
        }
        for (int i = 0; i < titles.size(); i++) {
        	if(titles.get(i).equals(event.getStationName())){
        		 for (int j = 0; j < select.length; j++) {
 					if(j==i){
 						select[j] = true;
 					}else{
 						select[j] = false;
 					}
         		}
        		 mAdapter.notifyDataSetChanged();
        		 updateInfo();
        		 break;
        	}
		}
    }
}
