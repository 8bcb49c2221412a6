package com.norsaro.wedgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用LinearLayout代替ListView：把适配器的每一行都直接加进来，适合放在ScrollView里的短列表
 */
public class LinearLayoutForListView extends LinearLayout {

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Rows are built once, when the adapter is set; later data changes need another call.
     */
    public void setAdapter(BaseAdapter adapter) {
        // Old rows are dropped first, so a second call does not add to them.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is created and kept at once, with no view reuse.
            addView(adapter.getView(i, null, this));
        }
    }
}
