/*
 * Shows a single-choice list of stations with name, start time and a radio button that reflects
 * each entity's isSelect flag. A tap on a row marks that entity selected and every other entity in
 * the list unselected, redraws, and posts SelectViaEvent with the station. The list is held by
 * reference, so the flags are written to the caller's objects.
 */
package com.norsaro.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norsaro.event.SelectViaEvent;
import com.norsaro.model.StationEntity;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 上车站或下车站列表（单选），选中一个站点后发出SelectViaEvent
 */
public class LinestAdapter extends BaseAdapter {

    private Context context;
    private List<StationEntity> stationList;

    public LinestAdapter(Context context, List<StationEntity> list) {
        this.context = context;
        this.stationList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem has no such check but is only asked for positions
        // below this count.
        return stationList == null ? 0 : stationList.size();
    }

    @Override
    public StationEntity getItem(int position) {
        return stationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_linest, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.rbSelect = (RadioButton) convertView.findViewById(R.id.rbSelect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final StationEntity item = getItem(position);
        holder.tvName.setText(item.getName());
        holder.tvTime.setText(item.getStartTime());
        holder.rbSelect.setChecked(item.isSelect());
        // The listener is set again on every bind, because recycled rows would otherwise keep the
        // item of an earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single choice within this list: only the tapped station stays selected.
                for (StationEntity stationEntity : stationList) {
                    // The comparison is by identity, so only the tapped object is marked, even
                    // when another entity has the same name and time.
                    stationEntity.setSelect(stationEntity == item);
                }
                // Redrawing makes every visible radio button follow the updated flags before the
                // event is posted.
                notifyDataSetChanged();
                EventBus.getDefault().post(new SelectViaEvent(item));
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView tvName;
        private TextView tvTime;
        private RadioButton rbSelect;
    }
}
