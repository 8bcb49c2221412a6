package com.norsaro.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.SupportMapFragment;
import com.norsaro.AppTestSupport;
import com.norsaro.activity.CityActivity;
import com.norsaro.activity.MainActivity;
import com.norsaro.activity.SelectDateActivity;
import com.norsaro.activity.SelectMapListActivity;
import com.norsaro.activity.TicketListActivity;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.utils.DateTimeUtil;
import com.sz12308.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The day's schedules: other days, filters, sort and a station picked on the map. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
    }

    @Test
    public void otherDaysFiltersSortAndMapStation() throws Exception {
        TicketListActivity tickets = Screens.query(Screens.main(), "深圳", "广州");
        ListView rows = tickets.findViewById(R.id.pullList);
        String today = DateTimeUtil.getSysDateYMD(), tomorrow = DateTimeUtil.addDay(today, 1);
        tickets.findViewById(R.id.layoutCurDay).performClick();
        SelectDateActivity picker = Screens.next(tickets, SelectDateActivity.class);
        ((ListView) picker.findViewById(R.id.list)).performItemClick(null, 0, 0);
        AppTestSupport.idleUntil(() -> rows.getAdapter().getCount() == 14 && today.equals(row(rows, 0).getStartDate()));
        tickets.findViewById(R.id.tvPrevDay).performClick();
        assertEquals("所选日期不在预售期内", ShadowToast.getTextOfLatestToast());
        tickets.findViewById(R.id.tvNextDay).performClick();
        AppTestSupport.idleUntil(() -> rows.getAdapter().getCount() == 14 && tomorrow.equals(row(rows, 0).getStartDate()));
        assertTrue(((TextView) tickets.findViewById(R.id.tvCurDay)).getText().toString().startsWith(tomorrow));

        tickets.findViewById(R.id.layout_time).performClick();
        Screens.pick("上午");
        assertEquals(List.of("07:00", "07:30", "08:00", "09:30", "10:00", "11:00"), times(rows));
        tickets.findViewById(R.id.layout_BusStation).performClick();
        Screens.pick("罗湖汽车站");
        assertEquals(List.of("08:00", "11:00"), times(rows));
        tickets.findViewById(R.id.layout_Sort).performClick();
        Screens.pick("出发时间从晚到早");
        assertEquals(List.of("11:00", "08:00"), times(rows));

        tickets.findViewById(R.id.layout_right).performClick();
        SelectMapListActivity map = Screens.next(tickets, SelectMapListActivity.class);
        BaiduMap baiduMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentByTag("map_fragment")).getBaiduMap();
        AppTestSupport.idleUntil(() -> !baiduMap.getOverlays().isEmpty());
        for (Object marker : baiduMap.getOverlays()) {
            baiduMap.clickMarker((Marker) marker);
            if (baiduMap.getInfoWindow() != null) break;
        }
        baiduMap.getInfoWindow().click();
        Screens.idle();
        assertTrue(map.isFinishing());
        assertEquals(List.of("09:30", "07:00"), times(rows));
    }

    @Test
    public void filterTabsWaitForTheFirstResult() throws Exception {
        MainActivity main = Screens.main();
        AppTestSupport.server().failNext("/schedule/scheduleList.srv", "9999");
        main.findViewById(R.id.layout_becity).performClick();
        Screens.tapCity(Screens.next(main, CityActivity.class), "深圳");
        main.findViewById(R.id.layout_encity).performClick();
        Screens.tapCity(Screens.next(main, CityActivity.class), "广州");
        main.findViewById(R.id.btnQuery).performClick();
        TicketListActivity tickets = Screens.next(main, TicketListActivity.class);
        tickets.findViewById(R.id.layout_time).performClick();
        tickets.findViewById(R.id.layout_Sort).performClick();
        AppTestSupport.idleUntil(() -> tickets.findViewById(R.id.layout_tips).isShown());
        assertEquals("没有查询到相关信息", ((TextView) tickets.findViewById(R.id.tvTips)).getText().toString());
        tickets.findViewById(R.id.layout_BusStation).performClick();
        assertEquals(null, Screens.popup());
    }

    @Test
    public void newDayDropsOldFilterChoices() throws Exception {
        TicketListActivity tickets = Screens.query(Screens.main(), "深圳", "广州");
        ListView rows = tickets.findViewById(R.id.pullList);
        tickets.findViewById(R.id.layout_time).performClick();
        Screens.pick("上午");
        tickets.findViewById(R.id.layout_BusStation).performClick();
        Screens.pick("罗湖汽车站");
        String day = row(rows, 0).getStartDate();
        tickets.findViewById(R.id.tvNextDay).performClick();
        AppTestSupport.idleUntil(() -> rows.getAdapter().getCount() == 14 && !day.equals(row(rows, 0).getStartDate()));
        tickets.findViewById(R.id.layout_Sort).performClick();
        Screens.pick("价格从低到高");
        assertEquals(14, rows.getAdapter().getCount());
        assertEquals("60", row(rows, 0).getFullPrice());
    }

    @Test
    public void mapStationAnswersOnlyTheListOnShow() throws Exception {
        MainActivity main = Screens.main();
        TicketListActivity before = Screens.query(main, "深圳", "广州");
        before.findViewById(R.id.tvNextDay).performClick();
        ListView beforeRows = before.findViewById(R.id.pullList);
        AppTestSupport.idleUntil(() -> beforeRows.getAdapter().getCount() == 14);
        Screens.close(before);
        TicketListActivity tickets = Screens.query(main, "深圳", "汕头");
        ListView rows = tickets.findViewById(R.id.pullList);
        tickets.findViewById(R.id.layout_right).performClick();
        SelectMapListActivity map = Screens.next(tickets, SelectMapListActivity.class);
        BaiduMap baiduMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentByTag("map_fragment")).getBaiduMap();
        AppTestSupport.idleUntil(() -> !baiduMap.getOverlays().isEmpty());
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        baiduMap.clickMarker((Marker) baiduMap.getOverlays().get(0));
        baiduMap.getInfoWindow().click();
        Screens.idle();
        assertEquals(List.of(), failures.seen);
        assertEquals(3, rows.getAdapter().getCount());
    }

    @Test
    public void departedLastAndSoldOutNotBookable() throws Exception {
        List<Map<String, Object>> routes = (List<Map<String, Object>>) AppTestSupport.server().seed("routes");
        List<Object> futianTimes = (List<Object>) routes.get(0).get("times");
        futianTimes.add(0, "00:00");
        routes.get(1).put("seats", 0);
        try {
            TicketListActivity tickets = Screens.query(Screens.main(), "深圳", "广州");
            ListView rows = tickets.findViewById(R.id.pullList);
            tickets.findViewById(R.id.layoutCurDay).performClick();
            ((ListView) Screens.next(tickets, SelectDateActivity.class).findViewById(R.id.list)).performItemClick(null, 0, 0);
            String today = DateTimeUtil.getSysDateYMD();
            AppTestSupport.idleUntil(() -> rows.getAdapter().getCount() == 15 && today.equals(row(rows, 0).getStartDate()));
            List<String> order = times(rows);
            int departed = order.indexOf("00:00");
            for (int i = 0; i < order.size(); i++) assertEquals(order.get(i), i >= departed, row(rows, i).isExpire());
            tap(rows, departed, "已发车");
            assertEquals("亲,该班次已经发班了哦", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(tickets).getNextStartedActivity());

            tickets.findViewById(R.id.tvNextDay).performClick();
            AppTestSupport.idleUntil(() -> rows.getAdapter().getCount() == 15 && !today.equals(row(rows, 0).getStartDate()));
            tap(rows, times(rows).indexOf("08:00"), "无票");
            assertEquals("亲,该班次已经没有余票了哦", ShadowToast.getTextOfLatestToast());
            routes.get(0).put("seats", 0);
            int seven = times(rows).indexOf("07:00");
            tap(rows, seven, "有票");
            AppTestSupport.idleUntil(() -> "亲,没有票了哦".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("无票", state(rows, times(rows).indexOf("07:00")));
            assertEquals(null, shadowOf(tickets).getNextStartedActivity());
        } finally {
            futianTimes.remove("00:00");
            routes.get(0).put("seats", 45);
            routes.get(1).put("seats", 39);
        }
    }

    private static String state(ListView rows, int i) {
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tvtate)).getText().toString();
    }

    /** Taps the row, which shows this state. */
    private static void tap(ListView rows, int i, String state) {
        View row = rows.getAdapter().getView(i, null, rows);
        assertEquals(state, ((TextView) row.findViewById(R.id.tvtate)).getText().toString());
        row.findViewById(R.id.layout_container).performClick();
        Screens.idle();
    }

    /** What the subscribers of an event threw: EventBus catches it. */
    public static class Failures {
        final List<Throwable> seen = new ArrayList<>();

        public void onEvent(SubscriberExceptionEvent event) {
            seen.add(event.throwable);
        }
    }

    static ScheduleInfo row(ListView rows, int i) {
        return (ScheduleInfo) rows.getAdapter().getItem(i);
    }

    static List<String> times(ListView rows) {
        List<String> times = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) times.add(row(rows, i).getStartTime());
        return times;
    }
}
