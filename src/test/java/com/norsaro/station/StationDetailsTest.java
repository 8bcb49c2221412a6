/*
 * Drives one user's path through the station screens under Robolectric: a search in
 * StationListActivity opens a station's details, whose stars and comment count must match the
 * Station parcel the list handed over. Taps on the details then check the dial intent, the marker
 * and centre on MapActivity, and the first page of comments. Submitting a comment while logged out
 * starts LoginActivity, and once login succeeds a second submit finishes the post screen. A
 * comment list built afresh then shows the new comment first, with its rating and the user's id.
 * Each next screen is built by hand from the intent the previous one recorded, taken in order
 * through next.
 */
package com.norsaro.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.norsaro.AppTestSupport;
import com.norsaro.activity.CommonListActivity;
import com.norsaro.activity.LoginActivity;
import com.norsaro.activity.MapActivity;
import com.norsaro.activity.PostCommentActivity;
import com.norsaro.activity.StationDetailsActivity;
import com.norsaro.activity.StationListActivity;
import com.norsaro.config.BaseConfig;
import com.norsaro.model.Station;
import com.norsaro.model.UserInfo;
import com.sz12308.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A station's details: stars and comment count, dialling, its place on the map, its comments and a new one. */
@RunWith(RobolectricTestRunner.class)
public class StationDetailsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
    }

    @Test
    public void detailsDialMapCommentsAndPostingAfterLogin() throws Exception {
        // The search text travels in the "station" extra; this search is expected to match exactly
        // one station.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), StationListActivity.class).putExtra("station", "福田");
        StationListActivity stations = Robolectric.buildActivity(StationListActivity.class, search).setup().get();
        ListView list = stations.findViewById(R.id.list);
        // Results arrive asynchronously, so the test idles until the adapter holds the single row
        // before tapping it.
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        // Hands the list the row view, position 0 and id 0, the same call a real tap on the first
        // row would end in.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = next(stations, StationDetailsActivity.class);
        // The parcel the list passed on is the reference for the checks below, so stars and count
        // are read from it rather than fixed in the test.
        Station station = open.getParcelableExtra("Station");

        StationDetailsActivity details = Robolectric.buildActivity(StationDetailsActivity.class, open).setup().get();
        assertEquals("福田汽车站", text(details, R.id.station_name));
        // The rating is a float, hence the 0.01 tolerance.
        assertEquals(station.getTotalEvaluationStarNum(), ((RatingBar) details.findViewById(R.id.stationStar)).getRating(), 0.01);
        // Requires existing comments, so the later wait on the first comment page waits for a
        // non-empty list.
        assertTrue(station.getTotalEvaluationCount() >= 2);
        assertEquals("评价（" + station.getTotalEvaluationCount() + "）", text(details, R.id.comment));

        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed and no
        // call permission is needed.
        details.findViewById(R.id.telLayout).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:075583580000", dial.getDataString());

        details.findViewById(R.id.addressLayout).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next(details, MapActivity.class)).setup().get();
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
        // The station's marker must be the first overlay; the cast fails if any other overlay is
        // added before it.
        Marker marker = (Marker) baiduMap.getOverlays().get(0);
        assertEquals(22.5396, marker.getPosition().latitude, 1e-6);
        assertEquals(114.0318, marker.getPosition().longitude, 1e-6);
        // The camera is centred on the station itself: its target latitude equals the marker's.
        assertEquals(22.5396, baiduMap.getMapStatus().target.latitude, 1e-6);
        assertTrue(baiduMap.getInfoWindow() != null);

        details.findViewById(R.id.comment).performClick();
        // The station id travels as a long under "StationId"; getLongExtra falls back to 0, so a
        // missing extra fails this check.
        Intent commentsIntent = next(details, CommonListActivity.class);
        assertEquals(1L, commentsIntent.getLongExtra("StationId", 0));
        CommonListActivity comments = Robolectric.buildActivity(CommonListActivity.class, commentsIntent).setup().get();
        ListAdapter rows = rows(comments);
        // The first page holds at most ten rows: with 2 comments the test waits for 2 rows, with
        // 15 it waits for 10.
        AppTestSupport.idleUntil(() -> rows.getCount() == Math.min(10, station.getTotalEvaluationCount()));

        comments.findViewById(R.id.layout_right).performClick();
        PostCommentActivity post = Robolectric.buildActivity(PostCommentActivity.class, next(comments, PostCommentActivity.class)).setup().get();
        ((RatingBar) post.findViewById(R.id.stationStar)).setRating(3);
        ((TextView) post.findViewById(R.id.content)).setText("出口指示牌清楚");
        // Logged out, submit starts LoginActivity instead of posting; the post screen stays alive
        // with its rating and text.
        post.findViewById(R.id.btnSubmit).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(post, LoginActivity.class)).setup().get();
        ((TextView) login.findViewById(R.id.user_name)).setText("13800138000");
        ((TextView) login.findViewById(R.id.pwd)).setText("123456");
        login.findViewById(R.id.login).performClick();
        AppTestSupport.idleUntil(login::isFinishing);
        // The id stored by login later appears in the new comment's author label.
        String userId = new BaseConfig<UserInfo>(login, "USERINFO").getObject(UserInfo.class).getUserId();

        // Same screen, same rating and text, now with a stored user, so this submit posts and
        // finishes the screen.
        post.findViewById(R.id.btnSubmit).performClick();
        AppTestSupport.idleUntil(post::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        // A new list built from the same intent loads from the server, so the new comment must
        // come back from there and not from local state.
        CommonListActivity again = Robolectric.buildActivity(CommonListActivity.class, commentsIntent).setup().get();
        ListAdapter newest = rows(again);
        AppTestSupport.idleUntil(() -> newest.getCount() > 0);
        android.view.View row = newest.getView(0, null, null);
        assertEquals("出口指示牌清楚", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(3f, ((RatingBar) row.findViewById(R.id.stationStar)).getRating(), 0.01);
        // The author label is a fixed prefix followed by the poster's user id.
        assertEquals("用户" + userId, ((TextView) row.findViewById(R.id.userId)).getText().toString());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk the started
     * screens in order; a screen that started nothing makes intent null and the check throws.
     */
    static Intent next(Activity from, Class<?> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The pull-to-refresh view holds a ListView with android.R.id.list, whose adapter is wrapped
     * in a HeaderViewListAdapter when header or footer views exist; unwrapping counts comment rows
     * only. Callers poll the returned adapter, so they rely on the screen keeping this same
     * adapter instance while it loads.
     */
    static ListAdapter rows(CommonListActivity comments) {
        ListView list = (ListView) comments.findViewById(R.id.pullList).findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
