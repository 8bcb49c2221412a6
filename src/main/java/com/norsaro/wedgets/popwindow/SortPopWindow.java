/*
 * Offers the entries of array_sort as a single-choice list, reusing the pop_ridingtime layout, in
 * a popup that covers the screen above a strip the height of the anchor. The entry equal to the
 * default-sort string starts selected. A tap marks only that row, redraws the list and posts a
 * SelectSortEvent with the list to the default EventBus. initData, bindViews and initPopMenu run
 * in that order so the adapter sees the data and the content view exists.
 */
package com.norsaro.wedgets.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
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

import com.norsaro.event.SelectSortEvent;
import com.norsaro.utils.CommonUtil;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SortPopWindow extends PopupWindow {
	/**
	 * Shared with the adapter, which changes the maps' "selected" values in place.
	 */
	private List<HashMap<String, Object>> titles = new ArrayList<HashMap<String, Object>>();
	private TypedArray arrayTitles;
	protected View view;
	FragmentActivity activity;
	private ListView list;
	private Adapter mAdapter;

	public SortPopWindow(FragmentActivity activity) {
		super(activity);
		this.activity = activity;
		initData();
		bindViews();
		initPopMenu();
	}

	private void initData() {
		titles.clear();
		arrayTitles = activity.getResources().obtainTypedArray(R.array.array_sort);
		for(int i=0;i<arrayTitles.length();i++){
			HashMap<String,Object> title=new HashMap<>();
			title.put("title", arrayTitles.getString(i));
			// Entries equal to the default-sort string start selected.
			if (arrayTitles.getString(i).equals(activity.getString(R.string.defaultsort))) {
				title.put("selected", true);
			}else{
				title.put("selected", false);
			}
			titles.add(title);
		}
		arrayTitles.recycle();
	}

	private void bindViews() {
		view = activity.getLayoutInflater().inflate(R.layout.pop_ridingtime,
				null);
		list = (ListView) view.findViewById(R.id.list);
		mAdapter = new Adapter(activity, titles);
		list.setAdapter(mAdapter);
	}

	@SuppressLint("InlinedApi")
	private void initPopMenu() {
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Not focusable, so back and other key events stay with the activity.
		setFocusable(false);
		setAnimationStyle(R.style.AnimationPreview);
		ColorDrawable dw = new ColorDrawable(Color.argb(0x27, 0, 0, 0));
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
	}

	/**
	 * v must be non-null because it is measured first, and exceptions from showAtLocation reach
	 * the caller.
	 */
	public void showPop(View v) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		int height = v.getMeasuredHeight();
		Rect outRect = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		// Visible frame height minus the anchor's measured height, e.g. 1800 minus 120 gives 1680
		// px; the y offset of 120 from the bottom keeps that strip uncovered.
		setHeight(outRect.height() - height);
		showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);

	}

	private class Adapter extends BaseAdapter {
		private class ViewHolder {
			private TextView tvContent;
		}

		public Adapter(Context context, List<HashMap<String, Object>> titles) {
			this.context = context;
			this.list = titles;
		}

		/**
		 * Replaced by the constructor's list, as field initializers run before the constructor
		 * body.
		 */
		private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		private Context context;

		@Override
		public int getCount() {
			return null == list ? 0 : list.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Adapter.ViewHolder holder;
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_pop_list, parent, false);
				holder = new Adapter.ViewHolder();
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				convertView.setTag(holder);
			} else {
				holder = (Adapter.ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = getItem(position);
			holder.tvContent.setText(map.get("title").toString());
			// The cast needs a Boolean under "selected", which initData and the click handler
			// always store.
			if ((Boolean) map.get("selected")) {
				holder.tvContent.setCompoundDrawables(
						null,
						null,
						CommonUtil.getResourceId(activity.getResources()
								.getDrawable(R.drawable.ic_checked)), null);
				holder.tvContent.setTextColor(activity.getResources().getColor(
						R.color.c_00a1ec));
			} else {
				holder.tvContent.setCompoundDrawables(null, null, null, null);
				holder.tvContent.setTextColor(activity.getResources().getColor(
						R.color.c_cccccc));
			}
			// Each bind installs a listener that captures this row's position.
			holder.tvContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks only the tapped row, then redraws the list and posts the live list,
					// not a copy.
					for(int i=0;i<list.size();i++){
						if (position == i) {
							list.get(i).put("selected", true);
						}else{
							list.get(i).put("selected", false);
						}
					}
					mAdapter.notifyDataSetChanged();
					EventBus.getDefault().post(new SelectSortEvent(list));
				}
			});
			return convertView;
		}

	}
}
