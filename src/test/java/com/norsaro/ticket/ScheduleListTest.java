/*
 * Checks the schedule list between two cities: moving between days, the time, station and sort
 * filters, the station picked on the map, and how departed and sold-out buses are shown and
 * refused. Schedules are read straight from the list adapter as ScheduleInfo rows (row, times), so
 * assertions see the list's order and contents after each filter. The map helper opens the station
 * map, taps the first marker's window and returns to the list. One test edits the server's seeded
 * routes in place and puts the values back in a finally block, since the other tests count on
 * those routes.
 */
package com.norsaro.ticket;

import static com.norsaro.AppTestSupport.idleUntil;
import static com.norsaro.ticket.Screens.click;
import static com.norsaro.ticket.Screens.next;
import static com.norsaro.ticket.Screens.pick;
import static com.norsaro.ticket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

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

/** The day's schedules: other days, filters, sort, a station picked on the map, departed and sold-out buses. */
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
        // Starts from today so the previous day lies outside the presale period: only a toast, and
        // the list stays.
        today(tickets);
        click(tickets, R.id.tvPrevDay);
        assertEquals("所选日期不在预售期内", ShadowToast.getTextOfLatestToast());
        click(tickets, R.id.tvNextDay);
        // The next day lists 14 schedules dated tomorrow.
        idleUntil(() -> rows.getAdapter().getCount() == 14 && tomorrow.equals(row(rows, 0).getStartDate()));
        assertTrue(text(tickets, R.id.tvCurDay).startsWith(tomorrow));

        click(tickets, R.id.layout_time);
        // The filters stack: morning leaves six times, the station leaves two of those, and the
        // late-to-early sort reverses them.
        pick("上午");
        assertEquals(List.of("07:00", "07:30", "08:00", "09:30", "10:00", "11:00"), times(rows));
        click(tickets, R.id.layout_BusStation);
        pick("罗湖汽车站");
        assertEquals(List.of("08:00", "11:00"), times(rows));
        click(tickets, R.id.layout_Sort);
        pick("出发时间从晚到早");
        assertEquals(List.of("11:00", "08:00"), times(rows));
        // The station picked on the map replaces the list's station while the morning filter and
        // descending sort stay, giving 09:30 then 07:00.
        SelectMapListActivity map = pickOnMap(tickets);
        assertTrue(map.isFinishing());
        assertEquals(List.of("09:30", "07:00"), times(rows));
    }

    @Test
    public void filterTabsWaitForTheFirstResult() throws Exception {
        MainActivity main = Screens.main();
        // The first schedule request fails, so the list never gets a result to build its filters
        // from.
        AppTestSupport.server().failNext("/schedule/scheduleList.srv", "9999");
        click(main, R.id.layout_becity);
        Screens.tapCity(next(main, CityActivity.class), "深圳");
        click(main, R.id.layout_encity);
        Screens.tapCity(next(main, CityActivity.class), "广州");
        click(main, R.id.btnQuery);
        TicketListActivity tickets = next(main, TicketListActivity.class);
        // These two clicks come before the failed reply lands; the tips block then shows the
        // no-results message.
        click(tickets, R.id.layout_time);
        click(tickets, R.id.layout_Sort);
        idleUntil(() -> tickets.findViewById(R.id.layout_tips).isShown());
        assertEquals("没有查询到相关信息", text(tickets, R.id.tvTips));
        click(tickets, R.id.layout_BusStation);
        // No popup at all means none of the three tab clicks opened one.
        assertNull(Screens.popup());
    }

    @Test
    public void newDayDropsOldFilterChoices() throws Exception {
        TicketListActivity tickets = Screens.query(Screens.main(), "深圳", "广州");
        ListView rows = tickets.findViewById(R.id.pullList);
        click(tickets, R.id.layout_time);
        pick("上午");
        click(tickets, R.id.layout_BusStation);
        pick("罗湖汽车站");
        String day = row(rows, 0).getStartDate();
        // Moving to another day drops the morning and station choices: all 14 schedules come back.
        click(tickets, R.id.tvNextDay);
        idleUntil(() -> rows.getAdapter().getCount() == 14 && !day.equals(row(rows, 0).getStartDate()));
        click(tickets, R.id.layout_Sort);
        pick("价格从低到高");
        // Sorting by price afterwards still shows all 14, cheapest (60) first.
        assertEquals(14, rows.getAdapter().getCount());
        assertEquals("60", row(rows, 0).getFullPrice());
    }

    @Test
    public void mapStationAnswersOnlyTheListOnShow() throws Exception {
        MainActivity main = Screens.main();
        TicketListActivity before = Screens.query(main, "深圳", "广州");
        click(before, R.id.tvNextDay);
        idleUntil(() -> !before.findViewById(R.id.layout_loading).isShown());
        // The first list is closed after loading another day, so it must no longer act on a
        // station picked later.
        Screens.close(before);
        TicketListActivity tickets = Screens.query(main, "深圳", "汕头");
        Failures failures = new Failures();
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws; collecting them
        // shows whether the closed list reacted to the map pick.
        EventBus.getDefault().register(failures);
        pickOnMap(tickets);
        assertEquals(List.of(), failures.seen);
        // The Shenzhen to Shantou list stays at its 3 schedules after the map pick.
        assertEquals(3, ((ListView) tickets.findViewById(R.id.pullList)).getAdapter().getCount());
    }

    @Test
    public void departedLastAndSoldOutNotBookable() throws Exception {
        List<Map<String, Object>> routes = (List<Map<String, Object>>) AppTestSupport.server().seed("routes");
        List<Object> futian = (List<Object>) routes.get(0).get("times");
        // A 00:00 departure is added to the first route and the second route is sold out.
        futian.add(0, "00:00");
        routes.get(1).put("seats", 0);
        try {
            TicketListActivity tickets = Screens.query(Screens.main(), "深圳", "广州");
            ListView rows = tickets.findViewById(R.id.pullList);
            today(tickets);
            List<String> order = times(rows);
            int departed = order.indexOf("00:00");
            // For each row, expired holds exactly from the 00:00 row onward, so every departed bus
            // is listed after every bookable one.
            for (int i = 0; i < order.size(); i++) assertEquals(order.get(i), i >= departed, row(rows, i).isExpire());
            tap(rows, departed, "已发车");
            assertEquals("亲,该班次已经发班了哦", ShadowToast.getTextOfLatestToast());

            String today = row(rows, 0).getStartDate();
            click(tickets, R.id.tvNextDay);
            // Tomorrow 00:00 has not left yet, so the list has 15 rows: the usual 14 plus the
            // added time.
            idleUntil(() -> rows.getAdapter().getCount() == 15 && !today.equals(row(rows, 0).getStartDate()));
            // 08:00 was shown sold out from the start, so tapping it only raises the no-seats
            // toast.
            tap(rows, times(rows).indexOf("08:00"), "无票");
            assertEquals("亲,该班次已经没有余票了哦", ShadowToast.getTextOfLatestToast());
            // The route sells out after the list loaded, so 07:00 still shows tickets; tapping it
            // asks the server, gets the no-tickets toast and the row redraws as sold out.
            routes.get(0).put("seats", 0);
            tap(rows, times(rows).indexOf("07:00"), "有票");
            idleUntil(() -> "亲,没有票了哦".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("无票", text(rows.getAdapter().getView(times(rows).indexOf("07:00"), null, rows), R.id.tvtate));
            // No booking screen was started by any of these taps.
            assertNull(shadowOf(tickets).getNextStartedActivity());
        } finally {
            // Removing the added time and writing back the seat counts 45 and 39 leaves the routes
            // as the other tests read them.
            futian.remove("00:00");
            routes.get(0).put("seats", 45);
            routes.get(1).put("seats", 39);
        }
    }

    /** What the subscribers of an event threw: EventBus catches it. */
    public static class Failures {
        /**
         * Every throwable posted while registered, in the order it arrived.
         */
        final List<Throwable> seen = new ArrayList<>();

        /**
         * greenrobot EventBus finds this method by its onEvent name and event type once the object
         * is registered.
         */
        public void onEvent(SubscriberExceptionEvent event) {
            seen.add(event.throwable);
        }
    }

    /** Picks today in the date picker and waits for its schedules. */
    static void today(TicketListActivity tickets) throws Exception {
        click(tickets, R.id.layoutCurDay);
        ((ListView) next(tickets, SelectDateActivity.class).findViewById(R.id.list)).performItemClick(null, 0, 0);
        ListView rows = tickets.findViewById(R.id.pullList);
        // Waits until the list has reloaded with rows dated today, not just until rows exist.
        idleUntil(() -> rows.getAdapter().getCount() > 0 && DateTimeUtil.getSysDateYMD().equals(row(rows, 0).getStartDate()));
    }

    /** Opens the station map and taps the window of the first station's marker. */
    static SelectMapListActivity pickOnMap(TicketListActivity tickets) throws Exception {
        click(tickets, R.id.layout_right);
        SelectMapListActivity map = next(tickets, SelectMapListActivity.class);
        BaiduMap baiduMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentByTag("map_fragment")).getBaiduMap();
        // Markers are added once the stations arrive, so the first overlay is only there after
        // waiting.
        idleUntil(() -> !baiduMap.getOverlays().isEmpty());
        baiduMap.clickMarker((Marker) baiduMap.getOverlays().get(0));
        // Clicking the marker opens its info window, and clicking that window is what picks the
        // station and returns to the list.
        baiduMap.getInfoWindow().click();
        Screens.idle();
        return map;
    }

    /** Taps the row, which shows this state. */
    static void tap(ListView rows, int i, String state) {
        View row = rows.getAdapter().getView(i, null, rows);
        // The state text is checked before the click so the tap goes to a row in the expected
        // state.
        assertEquals(state, text(row, R.id.tvtate));
        row.findViewById(R.id.layout_container).performClick();
        Screens.idle();
    }

    /**
     * Adapter items are ScheduleInfo objects, in the order they are drawn.
     */
    static ScheduleInfo row(ListView rows, int i) {
        return (ScheduleInfo) rows.getAdapter().getItem(i);
    }

    static List<String> times(ListView rows) {
        List<String> times = new ArrayList<>();
        // Start times in list order, so filters and sorting can be compared as plain lists.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) times.add(row(rows, i).getStartTime());
        return times;
    }
}
