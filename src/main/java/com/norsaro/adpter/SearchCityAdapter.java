/*
 * Binds CityInfo rows, each either a group header or a city, to one row layout, showing only the
 * matching text view. reloadData replaces the list and redraws. A city tap posts GetCityInfoEvent
 * with the titleId and scheduleType given to the constructor, then finishes the hosting activity;
 * header taps do nothing.
 */
package com.norsaro.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.event.GetCityInfoEvent;
import com.norsaro.model.CityInfo;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 城市列表（分组标题与城市），点击城市后发出GetCityInfoEvent并关闭选择页面
 */
public class SearchCityAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CityInfo> cityList;
    private int titleId;
    private int scheduleType;

    public SearchCityAdapter(Context context, int titleId, int scheduleType) {
        this.context = context;
        this.titleId = titleId;
        this.scheduleType = scheduleType;
    }

    public void reloadData(ArrayList<CityInfo> citys) {
        // The given list is kept as is, not copied; until the first call cityList is null and
        // getCount returns 0.
        cityList = citys;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cityList == null ? 0 : cityList.size();
    }

    @Override
    public CityInfo getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_list, parent, false);
            holder = new ViewHolder();
            holder.tvGroupTitle = (TextView) convertView.findViewById(R.id.tvGroupTitle);
            holder.tvCityName = (TextView) convertView.findViewById(R.id.tvCityName);
            holder.layout_container = (LinearLayout) convertView.findViewById(R.id.layout_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CityInfo item = getItem(position);
        holder.tvGroupTitle.setVisibility(item.isGroup() ? View.VISIBLE : View.GONE);
        holder.tvCityName.setVisibility(item.isGroup() ? View.GONE : View.VISIBLE);
        // Both texts are set on every bind even though one is hidden, so a recycled row never
        // shows stale text after its kind changes.
        holder.tvGroupTitle.setText(item.getGroupName());
        holder.tvCityName.setText(item.getCityName());
        // The click is set on the container on every bind and captures this position's item, since
        // rows are recycled.
        holder.layout_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分组标题不响应点击
                if (item.isGroup()) {
                    return;
                }
                EventBus.getDefault().post(new GetCityInfoEvent(item, titleId, scheduleType));
                // The picker closes only when the adapter was built with an Activity; with any
                // other context the event is posted and the screen stays.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView tvGroupTitle;
        private TextView tvCityName;
        private LinearLayout layout_container;
    }
}
