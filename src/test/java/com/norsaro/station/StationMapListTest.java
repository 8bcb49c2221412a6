/*
 * Checks the station map screens under Robolectric. The first test searches a list, switches to
 * StationMapListActivity with the title button and checks markers, centre and info window. It then
 * runs a new search on the map and switches back, where the list is built at once from the
 * stations the map hands over. The second test checks, for StationMapListActivity and then
 * SelectMapListActivity, that the location client held in mLocClient runs while the screen is
 * resumed and stops on pause and destroy.
 */
package com.norsaro.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.SupportMapFragment;
import com.norsaro.AppTestSupport;
import com.norsaro.activity.SelectMapListActivity;
import com.norsaro.activity.StationListActivity;
import com.norsaro.activity.StationMapListActivity;
import com.norsaro.model.Station;
import com.sz12308.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The stations on a map: from the list, a new search there, and back to the list. */
@RunWith(RobolectricTestRunner.class)
public class StationMapListTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
    }

    @Test
    public void listSwitchesToMapWhichSearchesAgainAndSwitchesBack() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), StationListActivity.class).putExtra("station", "深圳");
        StationListActivity stations = Robolectric.buildActivity(StationListActivity.class, search).setup().get();
        ListView list = stations.findViewById(R.id.list);
        // This search is expected to find three stations; each one becomes a marker below.
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
        stations.findViewById(R.id.layout_right).performClick();
        // Switching finishes the list screen, so list and map are not both kept on the back stack.
        assertTrue(stations.isFinishing());
        Intent toMap = StationDetailsTest.next(stations, StationMapListActivity.class);

        StationMapListActivity mapList = Robolectric.buildActivity(StationMapListActivity.class, toMap).setup().get();
        // The map lives in a SupportMapFragment found by its tag, not in a view of the activity.
        BaiduMap map = ((SupportMapFragment) mapList.getSupportFragmentManager().findFragmentByTag("map_fragment")).getBaiduMap();
        List<Overlay> markers = map.getOverlays();
        assertEquals(3, markers.size());
        Marker futian = (Marker) markers.get(0);
        assertEquals(22.5396, futian.getPosition().latitude, 1e-6);
        // The expected camera latitude is the mean of these two values: (22.5322 + 22.5720) / 2 =
        // 22.5521.
        double centre = (22.5322 + 22.5720) / 2;
        assertEquals(centre, map.getMapStatus().target.latitude, 1e-6);
        // clickMarker returns true once the marker click is handled, and the handler opens the
        // info window.
        assertTrue(map.clickMarker(futian));
        assertNotNull(map.getInfoWindow());

        ((TextView) mapList.findViewById(R.id.stationName)).setText("广州");
        mapList.findViewById(R.id.tvSearch).performClick();
        // The new search replaces the markers: the count falls from 3 to 2, so the old ones are
        // removed rather than kept.
        AppTestSupport.idleUntil(() -> map.getOverlays().size() == 2);
        assertEquals(23.1500, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-6);

        mapList.findViewById(R.id.layout_right).performClick();
        assertTrue(mapList.isFinishing());
        // The map hands back both the last search text and its result list, under "station" and
        // "stationList".
        Intent toList = StationDetailsTest.next(mapList, StationListActivity.class);
        assertEquals("广州", toList.getStringExtra("station"));
        ArrayList<Station> handed = toList.getParcelableArrayListExtra("stationList");
        assertEquals(2, handed.size());
        StationListActivity back = Robolectric.buildActivity(StationListActivity.class, toList).setup().get();
        ListView rows = back.findViewById(R.id.list);
        // With the stations already in the intent, the list is full right after setup: no loading
        // view and no idling needed.
        assertEquals(View.GONE, back.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("广州省汽车客运站", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvStationName)).getText().toString());
    }

    /** Both station maps locate only while shown: leaving stops the client, coming back starts one again. */
    @Test
    public void mapsLocateOnlyWhileShown() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StationMapListActivity.class).putExtra("station", "深圳");
        locatesOnlyWhileShown(Robolectric.buildActivity(StationMapListActivity.class, open).setup());
        open = new Intent(RuntimeEnvironment.getApplication(), SelectMapListActivity.class);
        locatesOnlyWhileShown(Robolectric.buildActivity(SelectMapListActivity.class, open).setup());
    }

    /**
     * Reads the private mLocClient by reflection before and after a pause and resume. The first
     * client ending stopped while the second is started shows that resume puts a new started
     * client into the field, so nothing stays located in the background.
     */
    private static void locatesOnlyWhileShown(ActivityController<?> map) {
        LocationClient first = ReflectionHelpers.getField(map.get(), "mLocClient");
        assertTrue(first.isStarted());
        map.pause().resume();
        LocationClient again = ReflectionHelpers.getField(map.get(), "mLocClient");
        assertFalse(first.isStarted());
        assertTrue(again.isStarted());
        // Destroy after pause and stop leaves the latest client stopped as well.
        map.pause().stop().destroy();
        assertFalse(again.isStarted());
    }
}
