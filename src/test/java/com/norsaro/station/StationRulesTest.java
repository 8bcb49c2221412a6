/*
 * Exercises the station screens when data is missing or a server call fails, under Robolectric
 * with the test server from AppTestSupport. Comments are posted one by one through WebAPI, then
 * the list is opened with its first load failing, reloaded, and paged by a synthetic drag until
 * the end toast. Other tests cover a search with no station text and then a refused search,
 * posting empty or refused comments, and maps given stations without coordinates. The login helper
 * stores the seed user under "USERINFO" so the posting screens see someone logged in.
 */
package com.norsaro.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.SupportMapFragment;
import com.norsaro.AppTestSupport;
import com.norsaro.activity.CommonListActivity;
import com.norsaro.activity.MapActivity;
import com.norsaro.activity.PostCommentActivity;
import com.norsaro.activity.StationListActivity;
import com.norsaro.activity.StationMapListActivity;
import com.norsaro.config.BaseConfig;
import com.norsaro.model.Station;
import com.norsaro.model.UserInfo;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the station jobs rest on: what a search, the comment list, posting and the map do when things are missing or fail. */
@RunWith(RobolectricTestRunner.class)
public class StationRulesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
    }

    @Test
    public void commentsReloadAfterFailureThenPageOnPullUntilAllAreLoaded() throws Exception {
        // The stand-in starts with no comments on station 14; twelve make two pages.
        UserInfo user = login();
        // Counts the replies; waiting for each exact count keeps the posts one at a time, so they
        // land in order for the newest-first checks below.
        AtomicInteger posted = new AtomicInteger();
        for (int i = 1; i <= 12; i++) {
            // Station 14, four stars, and text numbered 1 to 12 so each row's position can be
            // checked.
            new WebAPI().addStationEvaluation(14, 4, user.getUserId(), user.getUserName(), "评价" + i, null,
                    new ResponseFactory<Void>(new TypeReference<WebResult<Void>>() {
                    }) {
                        @Override
                        public void parseResponse(WebResult<Void> response) {
                            posted.incrementAndGet();
                        }
                    });
            // A per-pass copy of i, since the lambda needs an effectively final value.
            int sent = i;
            AppTestSupport.idleUntil(() -> posted.get() == sent);
        }
        // The next request to the comment endpoint is answered with code "9999", so the first load
        // fails and the failure tips must show.
        AppTestSupport.server().failNext("/station/stationComment.srv", "9999");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommonListActivity.class).putExtra("StationId", 14L);
        CommonListActivity comments = Robolectric.buildActivity(CommonListActivity.class, open).setup().get();
        ListAdapter rows = StationDetailsTest.rows(comments);
        View tips = comments.findViewById(R.id.layout_tips);
        AppTestSupport.idleUntil(tips::isShown);
        assertEquals("数据加载失败", text(comments.findViewById(R.id.tvTips)));
        assertEquals("重新加载", text(comments.findViewById(R.id.btnToDo)));
        comments.findViewById(R.id.btnToDo).performClick();
        // The reload fetches the first page: ten of the twelve comments.
        AppTestSupport.idleUntil(() -> rows.getCount() == 10);
        PullToRefreshListView pull = comments.findViewById(R.id.pullList);
        // This drag makes the list fetch the next page, bringing the rows to 12 = 10 + 2.
        pull(pull);
        AppTestSupport.idleUntil(() -> rows.getCount() == 12);
        // Newest first: row k shows comment number 12 − k, so row 0 is the twelfth, row 9 the
        // third and row 11 the first.
        assertEquals("评价12", content(rows, 0));
        assertEquals("评价3", content(rows, 9));
        assertEquals("评价1", content(rows, 11));
        // Clears earlier toasts so the check below sees only a toast raised by this pull.
        ShadowToast.reset();
        pull(pull);
        // With all twelve loaded, the pull ends without new rows and raises the end-of-list toast.
        AppTestSupport.idleUntil(() -> !pull.isRefreshing());
        assertEquals("已全部加载完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWithoutLocatedCityOrRefusedSaysSoAndReturns() throws Exception {
        // No fix yet: the title button hands over no city.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StationListActivity.class);
        // No "station" extra, so nothing is searched on open.
        StationListActivity stations = Robolectric.buildActivity(StationListActivity.class, open).setup().get();
        // Checked without idling: the tips are set up synchronously during setup.
        assertTrue(stations.findViewById(R.id.layout_tips).isShown());
        assertEquals("请输入车站名称后查询", text(stations.findViewById(R.id.tvTips)));
        assertEquals("返回", text(stations.findViewById(R.id.btnToDo)));

        // A plain ListView here, so its adapter is read without unwrapping and polled as results
        // change.
        ListAdapter rows = ((android.widget.ListView) stations.findViewById(R.id.list)).getAdapter();
        ((TextView) stations.findViewById(R.id.stationName)).setText("福田");
        stations.findViewById(R.id.tvSearch).performClick();
        AppTestSupport.idleUntil(() -> rows.getCount() == 1);
        assertFalse(stations.findViewById(R.id.layout_loading).isShown());

        // Makes the next station search fail, as the tips below expect.
        AppTestSupport.server().failNext("/station/blurStation.srv", "9999");
        stations.findViewById(R.id.tvSearch).performClick();
        // A failed search clears the earlier result: the count drops from 1 to 0 and the tips
        // show.
        AppTestSupport.idleUntil(() -> rows.getCount() == 0);
        assertTrue(stations.findViewById(R.id.layout_tips).isShown());
        assertEquals("没有查询到相关信息", text(stations.findViewById(R.id.tvTips)));
        // After a failed search the tip button finishes the screen.
        stations.findViewById(R.id.btnToDo).performClick();
        assertTrue(stations.isFinishing());
    }

    @Test
    public void postingNeedsTextAndStaysOpenWhenRefused() throws Exception {
        // Logs in first, so submit posts instead of starting LoginActivity as it does in
        // StationDetailsTest.
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PostCommentActivity.class).putExtra("StationId", 2L);
        PostCommentActivity post = Robolectric.buildActivity(PostCommentActivity.class, open).setup().get();
        // With no content the screen only shows a toast and starts no other screen.
        post.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(post).getNextStartedActivity());

        ((TextView) post.findViewById(R.id.content)).setText("还不错");
        AppTestSupport.server().failNext("/station/addComment.srv", "9999");
        post.findViewById(R.id.btnSubmit).performClick();
        // A refused post shows a toast and keeps the screen open with its text, so the retry below
        // sends the same content.
        AppTestSupport.idleUntil(() -> "提交失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(post.isFinishing());
        post.findViewById(R.id.btnSubmit).performClick();
        AppTestSupport.idleUntil(post::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stationsWithoutCoordinatesGetNoMarkerAndTheMapSaysSo() throws Exception {
        // convertValue sets only the fields in each map; the unplaced station has no latitude or
        // longitude at all.
        ObjectMapper json = new ObjectMapper();
        Station unplaced = json.convertValue(Map.of("stationId", 99, "name", "新站", "address", "某路1号"), Station.class);
        Station placed = json.convertValue(Map.of("stationId", 98, "name", "老站", "latitude", 22.5, "longitude", 114.1), Station.class);

        // MapActivity takes its station under "STATION", while the list hands details a "Station"
        // extra.
        Intent one = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("STATION", unplaced);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, one).setup().get();
        AppTestSupport.idleUntil(() -> "暂无该站点的位置信息".equals(ShadowToast.getTextOfLatestToast()));
        // No coordinates means no marker is drawn, only the toast.
        assertTrue(((MapView) map.findViewById(R.id.map_view)).getMap().getOverlays().isEmpty());

        // Both stations arrive ready in "stationList"; only the one with coordinates gets a
        // marker.
        Intent both = new Intent(RuntimeEnvironment.getApplication(), StationMapListActivity.class)
                .putExtra("station", "站").putParcelableArrayListExtra("stationList", new ArrayList<>(List.of(unplaced, placed)));
        StationMapListActivity mapList = Robolectric.buildActivity(StationMapListActivity.class, both).setup().get();
        BaiduMap baiduMap = ((SupportMapFragment) mapList.getSupportFragmentManager().findFragmentByTag("map_fragment")).getBaiduMap();
        assertEquals(1, baiduMap.getOverlays().size());
        assertEquals(22.5, ((Marker) baiduMap.getOverlays().get(0)).getPosition().latitude, 1e-6);
    }

    /** A finger dragging the list down from its top and letting go. */
    private static void pull(View list) {
        // Every event uses t for both down time and event time.
        long t = SystemClock.uptimeMillis();
        // Down at y 20, fifteen moves in 40-pixel steps from 40 to 600, then up at 600: a
        // 580-pixel downward drag along x 100.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 600; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Builds row i with no view to reuse and no parent, and reads its content text.
     */
    private static String content(ListAdapter rows, int i) {
        return ((TextView) rows.getView(i, null, null).findViewById(R.id.content)).getText().toString();
    }

    /** Logs the seed user in as LoginActivity does: the reply's UserInfo is stored. */
    static UserInfo login() throws Exception {
        // Holds the reply's user, since the anonymous callback can set it but cannot assign a
        // local variable.
        AtomicReference<UserInfo> user = new AtomicReference<>();
        new WebAPI().login("13800138000", StringUtils.getMD5Str("123456"), null, null,
                new ResponseFactory<UserInfo>(new TypeReference<WebResult<UserInfo>>() {
                }) {
                    @Override
                    public void parseResponse(WebResult<UserInfo> response) {
                        user.set(response.getObject());
                    }
                });
        // The login reply arrives asynchronously; idling until it is set avoids reading null.
        AppTestSupport.idleUntil(() -> user.get() != null);
        // Stores the user under "USERINFO", the key StationDetailsTest reads after a real login,
        // so the screens opened later find a logged-in user.
        new BaseConfig<UserInfo>(RuntimeEnvironment.getApplication(), "USERINFO").updateObject(user.get());
        return user.get();
    }
}
