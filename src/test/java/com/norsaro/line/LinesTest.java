package com.norsaro.line;

import static com.norsaro.line.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norsaro.AppTestSupport;
import com.norsaro.activity.CityLineListActivity;
import com.norsaro.activity.MainActivity;
import com.norsaro.event.BaseEvent;
import com.norsaro.model.BusSchedule;
import com.norsaro.utils.DateTimeUtil;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 1: the city, tour and HK/Macao lines from the ticket tab's tiles; the rules their lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class LinesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
    }

    @Test
    public void cityTourAndHongKongLinesFromTheTicketTab() throws Exception {
        MainActivity main = mainScreen();
        FragmentActivity host = open(main, R.id.frameCity);
        View city = frag(host);
        assertEquals("城际专线", text(city, R.id.tvTitle));
        pickCities(host, "深圳", "广州");
        // The swap button exchanges start and end; a second tap puts them back before the query.
        tap(city, R.id.btnChange);
        assertEquals("广州-深圳", text(city, R.id.etBecity) + "-" + text(city, R.id.etEncity));
        tap(city, R.id.btnChange);
        // Item 1 of the date list is tomorrow.
        tap(city, R.id.layout_departure_time);
        ((ListView) next(host).findViewById(R.id.list)).performItemClick(null, 1, 1);
        idle();
        String tomorrow = DateTimeUtil.addDay(DateTimeUtil.getSysDateYMD(), 1);
        assertEquals(tomorrow, text(city, R.id.etDeparturetime));

        CityLineListActivity lineList = via(host, city.findViewById(R.id.btnQuery));
        assertEquals("深圳-广州", text(lineList, R.id.tvTitle));
        View listView = lineList.getWindow().getDecorView();
        ListView rows = pullList(listView);
        // Four schedules, earliest first; the time control flips them to latest first.
        until(() -> count(rows) == 4);
        assertEquals("07:30", text(row(rows, 0), R.id.tvDepartureTime));
        tap(lineList, R.id.tvTime);
        until(() -> count(rows) == 4 && "18:30".equals(text(row(rows, 0), R.id.tvDepartureTime)));
        // The list shows tomorrow: the first step back reaches today, the second would leave the
        // presale period and is refused, so the date stays today.
        tap(lineList, R.id.tvPrevDay);
        tap(lineList, R.id.tvPrevDay);
        assertEquals("所选日期不在预售期内", toast());
        assertTrue(text(lineList, R.id.tvCurDay).startsWith(DateTimeUtil.getSysDateYMD()));
        // All four rows fit on page one, so a pull-up only reports that everything is loaded.
        pullUp(listView);
        assertEquals("已全部加载完毕", toast());

        View tour = frag(open(main, R.id.frameTour));
        ListView tours = pullList(tour);
        until(() -> count(tours) == 2);
        assertEquals("双月湾[惠州]", text(row(tours, 0), R.id.tvEnd));
        tap(tour, R.id.tvNextDay);
        // The tour day label shows tomorrow's month and day, without the year.
        assertTrue(text(tour, R.id.tvCurDay).startsWith(tomorrow.substring(5)));
        // Picking the city filters the tours down to that city's single line.
        tapCity(via(main, tour.findViewById(R.id.tvCity)), "广州");
        until(() -> count(tours) == 1 && text(row(tours, 0), R.id.tvEnd).equals("丹霞山[韶关]"));

        FragmentActivity hk = open(main, R.id.frameGangAo);
        View gangao = frag(hk);
        ListView hkRows = pullList(gangao);
        until(() -> count(hkRows) == 5);
        ViewGroup cities = via(hk, gangao.findViewById(R.id.tvCity)).findViewById(R.id.city_layout);
        // The Hong Kong/Macao city picker lists three cities; the third filters the five lines
        // down to two and becomes the shown city.
        assertEquals(3, cities.getChildCount());
        cities.getChildAt(2).findViewById(R.id.city_name).performClick();
        until(() -> count(hkRows) == 2 && text(row(hkRows, 0), R.id.tvEnd).equals("旺角[香港]"));
        assertEquals("珠海", text(gangao, R.id.tvCity));
    }

    /**
     * A city-line screen made anew without the condition the last one saves when it closes (the app was killed
     * in the background) presets the last query's cities from the query history.
     */
    @Test
    public void cityLineRestoredAfterTheAppWasKilledPresetsTheLastQuery() throws Exception {
        FragmentActivity first = open(mainScreen(), R.id.frameCity);
        pickCities(first, "深圳", "广州");
        // The query saves the cities, and screen builds a fresh city-line screen that has no saved
        // condition and reads the query history.
        via(first, frag(first).findViewById(R.id.btnQuery));
        View again = frag(screen(R.string.city_line));
        assertEquals("深圳-广州", text(again, R.id.etBecity) + "-" + text(again, R.id.etEncity));
    }

    /** After a network error the city line's end-city picker offers a reload, which asks for the line's end cities. */
    @Test
    public void lineEndCitiesReloadAfterANetworkError() throws Exception {
        FragmentActivity host = open(mainScreen(), R.id.frameCity);
        tapCity(via(host, frag(host).findViewById(R.id.layout_becity)), "深圳");
        // The end-city list fails once with 500, which shows the error text and a reload button.
        AppTestSupport.server().failNext("/bus/endCityList.srv", "500");
        FragmentActivity ends = via(host, frag(host).findViewById(R.id.layout_encity));
        until(() -> ends.findViewById(R.id.layout_tips).isShown());
        assertEquals("服务器繁忙，请稍后再试", text(ends, R.id.tvTips));
        tap(ends, R.id.btnToDo);
        until(() -> count(ends.findViewById(R.id.list)) > 0);
        tapCity(ends, "东莞");
        assertEquals("东莞", text(frag(host), R.id.etEncity));
    }

    /** A line list reloaded after an order was paid (BaseEvent 8) starts again at page 1: each schedule once. */
    @SuppressWarnings("unchecked")
    @Test
    public void lineListReloadAfterPayingShowsEachScheduleOnce() throws Exception {
        List<Object> times = (List<Object>) line(8).get("times");
        List<Object> seeded = new ArrayList<>(times);
        synchronized (AppTestSupport.server()) {
            times.addAll(Arrays.asList("07:00", "09:00", "11:00", "13:00"));
        }
        try {
            View airport = frag(screen(R.string.airport_line));
            ListView rows = pullList(airport);
            // today's reply first, so it can't land after tomorrow's
            until(() -> !airport.findViewById(R.id.layout_loading).isShown());
            tap(airport, R.id.tvNextDay);
            until(() -> count(rows) == 10);
            pullUp(airport);
            until(() -> count(rows) == 12);
            // BaseEvent 8 reloads the list from page one, so the count leaves 12 and each schedule
            // code appears once among the ten.
            EventBus.getDefault().post(new BaseEvent(8));
            until(() -> count(rows) != 12);
            Set<String> codes = new HashSet<>();
            for (int i = 0; i < count(rows); i++) {
                assertTrue(codes.add(((BusSchedule) adapter(rows).getItem(i)).getScheduleCode()));
            }
            assertEquals(10, codes.size());
        } finally {
            synchronized (AppTestSupport.server()) {
                // The seed's times are restored even when an assertion fails, under the same
                // monitor.
                times.clear();
                times.addAll(seeded);
            }
        }
    }

    /** Start and destination of the city line through their pickers. */
    private static void pickCities(FragmentActivity host, String from, String to) throws Exception {
        View city = frag(host);
        tapCity(via(host, city.findViewById(R.id.layout_becity)), from);
        assertEquals(from, text(city, R.id.etBecity));
        FragmentActivity ends = via(host, city.findViewById(R.id.layout_encity));
        // End cities load from the server for the chosen start, so their rows are waited for
        // before picking.
        until(() -> count(ends.findViewById(R.id.list)) > 0);
        tapCity(ends, to);
        assertEquals(to, text(city, R.id.etEncity));
    }
}
