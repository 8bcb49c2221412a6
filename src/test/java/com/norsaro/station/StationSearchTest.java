/*
 * Drives the station search end to end under Robolectric. A located city is handed to the
 * application's location client while the welcome screen runs. The main screen's title button must
 * then open the station list for that city, where the test checks the rows, the image loading, the
 * empty-search toast and the search by name. Each test starts from AppTestSupport.freshProcess in
 * setUp.
 */
package com.norsaro.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.norsaro.AppTestSupport;
import com.norsaro.activity.LJFApplication;
import com.norsaro.activity.MainActivity;
import com.norsaro.activity.StationListActivity;
import com.norsaro.activity.WelcomeActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sz12308.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Station search from the ticket tab's title button, for the city the phone is in. */
@RunWith(RobolectricTestRunner.class)
public class StationSearchTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test, so each test begins from the state freshProcess sets up and
        // not from what an earlier test left.
        AppTestSupport.freshProcess();
    }

    @Test
    public void titleButtonListsStationsOfLocatedCityAndSearchesByName() throws Exception {
        // The fix comes while the splash screen is up, as the app starts locating there.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        BDLocation fix = new BDLocation();
        fix.setCity("深圳市");
        fix.setProvince("广东省");
        fix.setLatitude(22.54);
        fix.setLongitude(114.05);
        // The location goes in after WelcomeActivity is set up, so the main screen built next
        // starts with a known city. The city "深圳市" must come out as the intent extra "深圳", without
        // the trailing 市.
        LJFApplication.getInstance().mLocationClient.deliverLocation(fix);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_right).performClick();
        // getNextStartedActivity hands back the intent that the click queued. The list screen is
        // then built from that same intent, so it receives the "station" extra.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(StationListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("深圳", open.getStringExtra("station"));

        StationListActivity stations = Robolectric.buildActivity(StationListActivity.class, open).setup().get();
        ListView list = stations.findViewById(R.id.list);
        // The adapter fills asynchronously, so the test idles until the three stations of the city
        // are listed instead of asserting at once.
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("深圳", ((TextView) stations.findViewById(R.id.stationName)).getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("福田汽车站", text(row, R.id.tvStationName));
        assertEquals("深圳市福田区深南大道8005号", text(row, R.id.tvAddress));
        assertEquals("公交：1路、10路、26路、113路", text(row, R.id.tvBus));
        assertEquals("0755-83580000、0755-83581111", text(row, R.id.tvTel));
        assertTrue(text(row, R.id.tvEvaluationCount).endsWith("条评价"));
        ImageView image = row.findViewById(R.id.imgStation);
        // The station image loads in the background. A RoundedDrawable shows that the image
        // loader's rounded displayer was applied to this row.
        AppTestSupport.idleUntil(() -> image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        // Clearing the name with the delete button leaves the search empty. The search must then
        // be refused with the toast asserted below.
        stations.findViewById(R.id.imgBtnDel).performClick();
        stations.findViewById(R.id.tvSearch).performClick();
        assertEquals("请输入车站名称", ShadowToast.getTextOfLatestToast());

        ((TextView) stations.findViewById(R.id.stationName)).setText("银湖");
        stations.findViewById(R.id.tvSearch).performClick();
        // Searching "银湖" narrows the list to one row, and the loading layout must be hidden again
        // once the result is shown.
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("银湖汽车站", text(list.getAdapter().getView(0, null, list), R.id.tvStationName));
        assertEquals(View.GONE, stations.findViewById(R.id.layout_loading).getVisibility());
    }

    /**
     * Reads the text of the TextView with this id inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
