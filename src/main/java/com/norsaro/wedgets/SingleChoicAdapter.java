/*
 * Feeds a ListView with single-choice rows, one per map in the list, and remembers which position
 * is checked. Clicking a row stores its position, redraws the list so only that row shows a check,
 * then gives the listener the dialog passed in at construction along with the position. Nothing is
 * checked until a click or setSelectItem, because the selection starts at -1.
 */
package com.norsaro.wedgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;
import java.util.Map;

/**
 * 单选列表的适配器：每行显示Map中的值，选中行打勾，点击行时记下选择并回调
 */
public class SingleChoicAdapter extends BaseAdapter {

    /**
     * 单选项点击回调
     */
    public interface ISingleChoicAdapter {
        public void onItemClick(Dialog mDialogInterface, int position);
    }

    private Context context;
    private List<Map<String, String>> list;
    private Dialog dialog;
    private ISingleChoicAdapter listener;
    /**
     * -1 matches no position, so every row draws unchecked until something is chosen.
     */
    private int selectItem = -1;

    public SingleChoicAdapter(Context context, List<Map<String, String>> list, Dialog dialog,
                              ISingleChoicAdapter listener) {
        this.context = context;
        this.list = list;
        this.dialog = dialog;
        this.listener = listener;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
        // Makes the visible rows run getView again, so the check marks follow the new value.
        notifyDataSetChanged();
    }

    public int getSelectItem() {
        return selectItem;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The framework's single-choice row layout has a CheckedTextView as its root, which
            // the cast below relies on. Recycled rows skip inflation.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice,
                    parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView;
        // Each map holds one entry; its value is the text shown.
        Map<String, String> item = getItem(position);
        // An empty map gives a blank row rather than failing on the iterator.
        textView.setText(item.isEmpty() ? "" : item.values().iterator().next());
        textView.setChecked(position == selectItem);
        // The listener is set again on every bind, replacing the one a recycled row carried, so
        // the captured position is always this row's.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes before the callback runs, so a listener that reads
                // getSelectItem sees the clicked position.
                setSelectItem(position);
                if (listener != null) {
                    listener.onItemClick(dialog, position);
                }
            }
        });
        return convertView;
    }
}
