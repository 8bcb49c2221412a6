/*
 * Resizes a ListView to the height of all its rows whenever its adapter reports a change. This
 * lets the list sit inside a ScrollView without scrolling on its own. The observer must be
 * registered on the adapter, and the list must already have layout params. With the two-argument
 * constructor, the enclosing ScrollView is then scrolled back to the top.
 */
package com.norsaro.utils;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * Description: 放在 ScrollView 中的 ListView 在数据变化后按全部行的高度重设自身高度，并把 ScrollView 滚回顶部
 */
public class MyDataSetObserver extends DataSetObserver {

    private ListView listView;
    private ScrollView scrollView;

    public MyDataSetObserver(ListView listView) {
        this.listView = listView;
    }

    public MyDataSetObserver(ListView listView, ScrollView scrollView) {
        this.listView = listView;
        this.scrollView = scrollView;
    }

    @Override
    public void onChanged() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // 还未布局时宽度为 0，这时不限制行的宽度
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is inflated fresh with no recycled view, so a long list costs one view per
            // row on each change.
            View item = adapter.getView(i, null, listView);
            // An unspecified height spec lets each row report its natural height.
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        if (adapter.getCount() > 1) {
            // Dividers sit only between rows; for example, 3 rows need 2 dividers.
            totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        if (scrollView != null) {
            // Jumps to the top so the new content starts in view.
            scrollView.scrollTo(0, 0);
        }
    }
}
