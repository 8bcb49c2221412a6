/*
 * Drives the ticket tab's search screens end to end under Robolectric, from a fresh process each
 * time, and checks what each step leaves on the main screen. The first test picks a start city
 * through the letter index and the pinyin search, then a destination and a date. It swaps the
 * cities twice and queries. It then starts the main screen again to see the last query restored
 * and the city list open on its 常用 group. The second test checks that clearing the search field
 * brings back the full city list once the pending search has answered.
 */
package com.norsaro.ticket;

import static com.norsaro.AppTestSupport.idleUntil;
import static com.norsaro.ticket.Screens.click;
import static com.norsaro.ticket.Screens.next;
import static com.norsaro.ticket.Screens.tapCity;
import static com.norsaro.ticket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norsaro.AppTestSupport;
import com.norsaro.activity.CityActivity;
import com.norsaro.activity.MainActivity;
import com.norsaro.activity.SelectDateActivity;
import com.norsaro.activity.TicketListActivity;
import com.norsaro.dao.EndCityHelper;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.wedgets.MyLetterView;
import com.sz12308.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** The ticket tab's search: cities, date, swap, query, and the last query on the next start. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh app state, so a query remembered by the first test cannot
        // leak into the second.
        AppTestSupport.freshProcess();
    }

    @Test
    public void searchFromTicketTab() throws Exception {
        MainActivity main = Screens.main();
        click(main, R.id.layout_becity);
        CityActivity start = next(main, CityActivity.class);
        ListView cities = start.findViewById(R.id.list);
        idleUntil(() -> cities.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("D", "G", "H", "S", "Z"), Arrays.asList(MyLetterView.b));
        View letters = start.findViewById(R.id.letterview);
        // The letter view is given a 500-pixel height so a touch position can be mapped to a
        // letter.
        letters.layout(0, 0, 30, 500);
        // The assertion below expects y=350 of 500 to land on S, which is the fourth of the five
        // letters listed above.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 350, 0));
        assertEquals("S", text(start, R.id.tvLetter));
        // Typing into the search field switches the screen to the separate result list read on the
        // next line, which fills asynchronously.
        Screens.type(start, R.id.etSearch, "sz");
        ListView found = start.findViewById(R.id.listSearch);
        idleUntil(() -> found.getAdapter().getCount() > 0);
        tapCity(start, found, "深圳");
        assertEquals("深圳", text(main, R.id.etBecity));

        click(main, R.id.layout_encity);
        tapCity(next(main, CityActivity.class), "广州");
        assertEquals("广州", text(main, R.id.etEncity));
        // Start city id 1 is expected to have five destinations stored by the time the destination
        // list has been shown.
        assertEquals(5, EndCityHelper.getInstance().getListByStartCityId(1L).size());

        click(main, R.id.layout_departure_time);
        ListView days = next(main, SelectDateActivity.class).findViewById(R.id.list);
        assertEquals(10, days.getAdapter().getCount());
        // Position 1 is the day after today, as the next two lines compute and check.
        days.performItemClick(null, 1, 1);
        String tomorrow = DateTimeUtil.addDay(DateTimeUtil.getSysDateYMD(), 1);
        assertEquals(tomorrow, text(main, R.id.etDeparturetime));

        // The first swap exchanges the two fields; the second restores the order, so the query
        // runs 深圳 to 广州.
        click(main, R.id.btnChange);
        assertEquals("广州", text(main, R.id.etBecity));
        assertEquals("深圳", text(main, R.id.etEncity));
        click(main, R.id.btnChange);
        click(main, R.id.btnQuery);
        TicketListActivity tickets = next(main, TicketListActivity.class);
        assertEquals("深圳-广州", text(tickets, R.id.tvTitle));
        ListView rows = tickets.findViewById(R.id.pullList);
        idleUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals(14, rows.getAdapter().getCount());
        // Rows carry the chosen date, not today's.
        assertEquals(tomorrow, ((ScheduleInfo) rows.getAdapter().getItem(0)).getStartDate());

        // A new main screen shows the cities of the last query, so the query was persisted and not
        // only held in the old activity.
        MainActivity again = Screens.start(MainActivity.class, null);
        assertEquals("深圳", text(again, R.id.etBecity));
        assertEquals("广州", text(again, R.id.etEncity));
        click(again, R.id.layout_becity);
        CityActivity common = next(again, CityActivity.class);
        assertEquals("常用", MyLetterView.b[0]);
        // The first row of the list is expected to be a group header titled 常用.
        assertEquals("常用", text(((ListView) common.findViewById(R.id.list)).getAdapter().getView(0, null, null), R.id.tvGroupTitle));
    }

    @Test
    public void deleteButtonShowsTheCityListAgain() throws Exception {
        MainActivity main = Screens.main();
        click(main, R.id.layout_becity);
        CityActivity start = next(main, CityActivity.class);
        Screens.type(start, R.id.etSearch, "sz");
        ListView found = start.findViewById(R.id.listSearch);
        idleUntil(() -> found.getAdapter().getCount() > 0);
        click(start, R.id.imgBtnDel);
        // Searches run one after another: once this one has run, any the button started has answered.
        CountDownLatch searched = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
        searched.await();
        // The search result is handed back to the main looper, so it still has to be run before
        // the views are checked.
        Screens.idle();
        // After the delete button, the full city layout is shown and the search list is hidden.
        assertTrue(start.findViewById(R.id.layout_main).isShown());
        assertFalse(found.isShown());
    }
}
