/*
 * Shows SingleChoicAdapter in a plain Dialog whose only content is a ListView built in code. The
 * dialog hands itself to the adapter, which passes it to the listener, and the selection methods
 * forward to the adapter.
 */
package com.norsaro.wedgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

/**
 * 带标题的单选列表对话框，点击的行即为当前选择
 */
public class SingleChoiceDialog extends Dialog {
    private SingleChoicAdapter mAdapter;

    public SingleChoiceDialog(Context context, List<Map<String, String>> list, String title,
                              SingleChoicAdapter.ISingleChoicAdapter listener) {
        super(context);
        setTitle(title);
        ListView listView = new ListView(context);
        mAdapter = new SingleChoicAdapter(context, list, this, listener);
        listView.setAdapter(mAdapter);
        setContentView(listView);
    }

    /**
     * Checks that row and redraws the list without calling the listener.
     */
    public void setSelectItem(int position) {
        mAdapter.setSelectItem(position);
    }

    public int getSelectItem() {
        return mAdapter.getSelectItem();
    }
}
