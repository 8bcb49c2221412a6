/*
 * Offers the entries of array_ridingtime as a single-choice list in a popup that covers the screen
 * above a strip the height of the anchor. initData turns each entry into a map with "title" and
 * "selected" keys, preselecting the entry equal to the unlimited string. The adapter works on that
 * same list. A tap selects exactly one row, redraws the list and posts a SelectTimeEvent carrying
 * the list to the default EventBus. The constructor's order matters: the data must exist before
 * bindViews builds the adapter, and the view before initPopMenu sets it as content.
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

import com.norsaro.event.SelectTimeEvent;
import com.norsaro.utils.CommonUtil;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RidingtimePopWindow extends PopupWindow {
    /**
     * Shared by reference with the adapter and handed to event subscribers, so selection changes
     * show up in both.
     */
    private List<HashMap<String, Object>> titles = new ArrayList<HashMap<String, Object>>();
    private TypedArray arrayTitles;
    protected View view;
    FragmentActivity activity;
    private ListView list;
    private Adapter mAdapter;

    public RidingtimePopWindow(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        initData();
        bindViews();
        initPopMenu();
    }

    private void initData() {
        // Clearing first keeps a repeated call from duplicating rows.
        titles.clear();
        arrayTitles = activity.getResources().obtainTypedArray(R.array.array_ridingtime);
        for (int i = 0; i < arrayTitles.length(); i++) {
            HashMap<String, Object> title = new HashMap<>();
            title.put("title", arrayTitles.getString(i));
            // Every entry equal to the unlimited string starts selected; if none matches, no row
            // is checked until a tap.
            if (arrayTitles.getString(i).equals(activity.getString(R.string.unlimited))) {
                title.put("selected", true);
            } else {
                title.put("selected", false);
            }
            titles.add(title);
        }
        // Recycled once all strings have been copied into the maps.
        arrayTitles.recycle();
    }

    private void bindViews() {
        view = activity.getLayoutInflater().inflate(R.layout.pop_ridingtime, null);
        list = (ListView) view.findViewById(R.id.list);
        mAdapter = new Adapter(activity, titles);
        list.setAdapter(mAdapter);
    }

    @SuppressLint("InlinedApi")
    private void initPopMenu() {
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable, so key events such as back go to the activity rather than the popup.
        setFocusable(false);
        setAnimationStyle(R.style.AnimationPreview);
        ColorDrawable dw = new ColorDrawable(Color.argb(0x27, 0, 0, 0));
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
    }

    public void showPop(View v) {
        if (v != null) {
            // UNSPECIFIED specs let the anchor report its natural height, whatever its parent
            // allows.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(w, h);
            int height = v.getMeasuredHeight();
            Rect outRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            // Example: a visible frame of 1800 px and an anchor of 120 px give a 1680 px popup,
            // shown 120 px up from the bottom so that strip stays uncovered.
            setHeight(outRect.height() - height);
            // A failing showAtLocation is ignored, and the popup stays hidden.
            try {
                showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
            } catch (Exception e) {

            }
        }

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
         * The initializer's list is replaced by the constructor's, since field initializers run
         * before the constructor body.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Adapter.ViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_list, parent, false);
                holder = new Adapter.ViewHolder();
                holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                convertView.setTag(holder);
            } else {
                holder = (Adapter.ViewHolder) convertView.getTag();
            }
            // The cast below needs a Boolean under "selected"; initData and the click handler
            // store only Booleans there.
            HashMap<String, Object> map = getItem(position);
            holder.tvContent.setText(map.get("title").toString());
            if ((Boolean) map.get("selected")) {
                // The selected row gets the check mark on the right and the highlight color, and
                // other rows lose both, which also resets recycled rows.
                holder.tvContent.setCompoundDrawables(null, null, CommonUtil.getResourceId(activity.getResources().getDrawable(R.drawable.ic_checked)), null);
                holder.tvContent.setTextColor(activity.getResources().getColor(R.color.c_00a1ec));
            } else {
                holder.tvContent.setCompoundDrawables(null, null, null, null);
                holder.tvContent.setTextColor(activity.getResources().getColor(R.color.c_cccccc));
            }
            // A new listener per bind captures this row's position.
            holder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves exactly the tapped row selected.
                    for (int i = 0; i < list.size(); i++) {
                        if (position == i) {
                            list.get(i).put("selected", true);
                        } else {
                            list.get(i).put("selected", false);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    // Posted after the redraw; subscribers receive the live list, not a copy.
                    EventBus.getDefault().post(new SelectTimeEvent(list));
                }
            });
            return convertView;
        }

    }
}
