/*
 * Lists departure dates for a presale window of "Predate" days, starting today, and returns the
 * one the user taps. onCreate builds the display rows and the parallel days list in one pass. It
 * checks the row that matches the date passed in the y, m and d extras. onItemClick reads days at
 * the tapped position, posts SelectDayEvent with the "tag" extra and closes.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norsaro.event.SelectDayEvent;
import com.norsaro.utils.DateTimeUtil;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 选择出发日期：列出从今天起预售期内的日期，点击后发出SelectDayEvent并关闭
 */
public class SelectDateActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    // 没有传入预售天数时可选的天数
    private static final int DEFAULT_PREDATE = 30;

    private ListView list;
    // 每一行的 {年, 月（从1开始）, 日}
    private ArrayList<int[]> days = new ArrayList<int[]>();
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);
        bindTitleViews();
        mTvRight.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The y, m and d extras must hold decimal strings, because parseInt throws on null or
        // non-digits; m is 1-based, like the month stored in days.
        int year = Integer.parseInt(intent.getStringExtra("y"));
        int month = Integer.parseInt(intent.getStringExtra("m"));
        int day = Integer.parseInt(intent.getStringExtra("d"));
        int predate = intent.getIntExtra("Predate", DEFAULT_PREDATE);
        // A zero or negative Predate falls back to 30, the same as a missing extra.
        if (predate <= 0) {
            predate = DEFAULT_PREDATE;
        }
        tag = intent.getStringExtra("tag");

        // 预售期 predate 天：今天到今天之后的第 predate-1 天
        String[] items = new String[predate];
        int checked = -1;
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < predate; i++) {
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            days.add(new int[]{y, m, d});
            // Calendar months are 0-based, hence the +1. Month and day are zero-padded, and this
            // same text is passed to getWeekStr. Adding one day per pass rolls over the end of a
            // month or year.
            String ymd = String.format("%d-%02d-%02d", y, m, d);
            items[i] = ymd + " " + DateTimeUtil.getWeekStr(ymd) + getDayName(i);
            if (y == year && m == month && d == day) {
                checked = i;
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));
        // If the passed date lies outside the window, no row is checked and the list starts at the
        // top.
        if (checked >= 0) {
            list.setItemChecked(checked, true);
            list.setSelection(checked);
        }
        list.setOnItemClickListener(this);
    }

    // 今天、明天、后天的提示
    private String getDayName(int index) {
        // Only the first three rows get a label, and every later index adds nothing.
        switch (index) {
            case 0:
                return " " + getString(R.string.today);
            case 1:
                return " " + getString(R.string.tomorrow);
            case 2:
                return " " + getString(R.string.aftertomorrow);
            default:
                return "";
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // days and the adapter's items are filled in the same order, so the position indexes both;
        // the event carries the month 1-based.
        int[] date = days.get(position);
        EventBus.getDefault().post(new SelectDayEvent(String.valueOf(date[0]), String.valueOf(date[1]),
                String.valueOf(date[2]), tag));
        finish();
    }
}
