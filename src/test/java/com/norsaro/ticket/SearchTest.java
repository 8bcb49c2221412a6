package com.norsaro.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.AppTestSupport;
import com.norsaro.activity.CityActivity;
import com.norsaro.activity.MainActivity;
import com.norsaro.activity.SelectDateActivity;
import com.norsaro.activity.TicketListActivity;
import com.norsaro.dao.EndCityHelper;
import com.norsaro.dao.StartCityHelper;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.wedgets.MyLetterView;
import com.sz12308.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
    }

    @Test
    public void searchFromTicketTab() throws Exception {
        MainActivity main = Screens.main();
        main.findViewById(R.id.layout_becity).performClick();
        CityActivity start = Screens.next(main, CityActivity.class);
        ListView cities = start.findViewById(R.id.list);
        AppTestSupport.idleUntil(() -> cities.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("D", "G", "H", "S", "Z"), Arrays.asList(MyLetterView.b));
        View letters = start.findViewById(R.id.letterview);
        letters.layout(0, 0, 30, 500);
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 350, 0));
        assertEquals("S", ((TextView) start.findViewById(R.id.tvLetter)).getText().toString());
        ((EditText) start.findViewById(R.id.etSearch)).setText("sz");
        ListView found = start.findViewById(R.id.listSearch);
        AppTestSupport.idleUntil(() -> found.getAdapter().getCount() > 0);
        Screens.tapCity(start, found, "深圳");
        TextView becity = main.findViewById(R.id.etBecity);
        assertEquals("深圳", becity.getText().toString());

        main.findViewById(R.id.layout_encity).performClick();
        CityActivity end = Screens.next(main, CityActivity.class);
        Screens.tapCity(end, end.findViewById(R.id.list), "广州");
        TextView encity = main.findViewById(R.id.etEncity);
        assertEquals("广州", encity.getText().toString());
        assertEquals(5, EndCityHelper.getInstance().getListByStartCityId(1L).size());

        main.findViewById(R.id.layout_departure_time).performClick();
        SelectDateActivity date = Screens.next(main, SelectDateActivity.class);
        ListView days = date.findViewById(R.id.list);
        assertEquals(10, days.getAdapter().getCount());
        days.performItemClick(null, 1, 1);
        String tomorrow = DateTimeUtil.addDay(DateTimeUtil.getSysDateYMD(), 1);
        assertEquals(tomorrow, ((TextView) main.findViewById(R.id.etDeparturetime)).getText().toString());

        main.findViewById(R.id.btnChange).performClick();
        assertEquals("广州", becity.getText().toString());
        assertEquals("深圳", encity.getText().toString());
        main.findViewById(R.id.btnChange).performClick();
        main.findViewById(R.id.btnQuery).performClick();
        TicketListActivity tickets = Screens.next(main, TicketListActivity.class);
        assertEquals("深圳-广州", ((TextView) tickets.findViewById(R.id.tvTitle)).getText().toString());
        ListView rows = tickets.findViewById(R.id.pullList);
        AppTestSupport.idleUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals(14, rows.getAdapter().getCount());
        assertEquals(tomorrow, ((ScheduleInfo) rows.getAdapter().getItem(0)).getStartDate());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("深圳", ((TextView) again.findViewById(R.id.etBecity)).getText().toString());
        assertEquals("广州", ((TextView) again.findViewById(R.id.etEncity)).getText().toString());
        again.findViewById(R.id.layout_becity).performClick();
        CityActivity common = Screens.next(again, CityActivity.class);
        assertEquals("常用", MyLetterView.b[0]);
        Screens.tapCity(common, common.findViewById(R.id.list), "深圳");
    }
}
