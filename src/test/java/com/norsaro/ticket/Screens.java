package com.norsaro.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsaro.AppTestSupport;
import com.norsaro.activity.CityActivity;
import com.norsaro.activity.MainActivity;
import com.norsaro.activity.TicketListActivity;
import com.norsaro.dao.StartCityHelper;
import com.sz12308.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.WeakHashMap;

/** What the ticket tests do on the way to the screen under test, as a user would. */
final class Screens {
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    private Screens() {
    }

    /** Leaves the screen as the back key would: it finishes and is destroyed. */
    static void close(Activity activity) {
        activity.finish();
        controllers.get(activity).pause().stop().destroy();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the last one asked for, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    static MainActivity main() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        AppTestSupport.idleUntil(() -> !StartCityHelper.getInstance().getList().isEmpty());
        return main;
    }

    /** On the ticket tab: picks both cities in their lists and queries the default date. */
    static TicketListActivity query(MainActivity main, String from, String to) throws Exception {
        main.findViewById(R.id.layout_becity).performClick();
        CityActivity start = next(main, CityActivity.class);
        tapCity(start, from);
        main.findViewById(R.id.layout_encity).performClick();
        CityActivity end = next(main, CityActivity.class);
        tapCity(end, to);
        main.findViewById(R.id.btnQuery).performClick();
        TicketListActivity tickets = next(main, TicketListActivity.class);
        ListView rows = tickets.findViewById(R.id.pullList);
        AppTestSupport.idleUntil(() -> rows.getAdapter().getCount() > 0);
        return tickets;
    }

    static void tapCity(Activity city, String name) throws Exception {
        tapCity(city, city.findViewById(R.id.list), name);
    }

    static void tapCity(Activity city, ListView list, String name) throws Exception {
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        View row = row(list, R.id.tvCityName, name);
        row.findViewById(R.id.layout_container).performClick();
        idle();
        assertTrue(city.isFinishing());
    }

    /** The row of this list whose text view {@code id} starts with {@code text}, as the list would draw it. */
    static View row(ListView list, int id, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView view = row.findViewById(id);
            if (view.getVisibility() == View.VISIBLE && view.getText().toString().startsWith(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps an entry of the filter popup on show. */
    static void pick(String entry) {
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        row(popup.getContentView().findViewById(R.id.list), R.id.tvContent, entry).findViewById(R.id.tvContent).performClick();
        idle();
    }
}
