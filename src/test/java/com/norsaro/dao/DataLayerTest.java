package com.norsaro.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norsaro.AppTestSupport;
import com.norsaro.activity.LJFApplication;
import com.norsaro.config.BaseConfig;
import com.norsaro.event.MsgEvent;
import com.norsaro.event.NetErrorEvent;
import com.norsaro.model.Msg;
import com.norsaro.model.QueryCondition;
import com.norsaro.model.QueryHistory;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.StartCity;
import com.norsaro.net.ApiRequset;
import com.norsaro.net.WebAPI;
import com.sz12308.BuildConfig;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** The first commit's helpers over the real greenDAO tables. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Stays -1 until a MsgEvent arrives.
     */
    private long unread = -1;
    private String errorTag;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
    }

    @Test
    public void queryHistoryUpsertsAndListsTopFour() {
        QueryHistoryHelper helper = QueryHistoryHelper.getInstance();
        helper.add(new QueryHistory(1L, "深圳", 11L, "广州", new Date(1000), 10, 0));
        // An identical second add updates the first row instead of adding one, which is why 深圳
        // later shows a count of 2.
        helper.add(new QueryHistory(1L, "深圳", 11L, "广州", new Date(1000), 10, 0));
        for (long id = 2; id <= 5; id++) {
            // Distinct times, so the latest row doesn't depend on the clock's resolution.
            helper.add(new QueryHistory(id, "城" + id, 11L, "广州", new Date(id * 1000), 10, 0));
        }
        // One merged row plus the four from ids 2 to 5 gives 5.
        assertEquals(5, helper.getList().size());
        List<QueryHistory> top = helper.getListByStartCity();
        // Five start cities are stored, but the list is capped at four, with the twice-queried
        // city first.
        assertEquals(4, top.size());
        assertEquals("深圳", top.get(0).getStartcity());
        assertEquals(2, (int) top.get(0).getCount());
        // 城5 has the largest time, 5000 ms, so it is the latest.
        assertEquals("城5", helper.getModelByLatest().getStartcity());
    }

    @Test
    public void scheduleFiltersByTimeStationAndSort() {
        ScheduleInfoHelper helper = ScheduleInfoHelper.getInstance();
        helper.addAll(Arrays.asList(row("A1", "08:00", "100", "福田站"), row("A2", "13:00", "35", "罗湖站"),
                row("A3", "20:30", "60", "福田站")));
        // The list begins with the catch-all entry, then each distinct station once.
        assertEquals(Arrays.asList("不限", "福田站", "罗湖站"), helper.getStationList());

        // Picks the second riding-time option, whose range holds A1's 08:00 but neither 13:00 nor
        // 20:30.
        List<ScheduleInfo> morning = helper.getList(choice(R.array.array_ridingtime, 1), null, null);
        assertEquals(1, morning.size());
        assertEquals("A1", morning.get(0).getScheduleCode());
        // A rebuilt row keeps its start date, which the list needs to mark departed buses.
        assertEquals("2026-01-01", morning.get(0).getStartDate());

        // A1 and A3 both leave from 福田站.
        assertEquals(2, helper.getList(null, "福田站", null).size());

        List<ScheduleInfo> byPrice = helper.getList(null, null, choice(R.array.array_sort, 3));
        // The fourth sort option orders by price as numbers: 35 (A2), 60 (A3), 100 (A1). Comparing
        // the strings would put "100" first.
        assertEquals("A2", byPrice.get(0).getScheduleCode());
        assertEquals("A1", byPrice.get(2).getScheduleCode());

        ScheduleInfo soldOut = new ScheduleInfo();
        soldOut.setScheduleCode("A3");
        soldOut.setLeaveSeats("0");
        // The stored row is matched by schedule code; only the seat count is set on this object.
        helper.Update(soldOut);
        // The third sort option lists A3 first, and its seats read 0, so the update changed the
        // stored row in place.
        assertEquals("0", helper.getList(null, null, choice(R.array.array_sort, 2)).get(0).getLeaveSeats());
    }

    @Test
    public void messagesListByUserAndCountUnread() {
        // Events are delivered on the posting thread, so unread is already set on the line after
        // each helper call.
        EventBus.getDefault().register(this);
        MsgHelper helper = MsgHelper.getInstance();
        helper.add(msg("所有人", null, "2026-01-01 08:00"));
        helper.add(msg("给A", "A", "2026-01-02 08:00"));
        helper.add(msg("给B", "B", "2026-01-03 08:00"));
        List<Msg> forA = helper.getList("A");
        // A sees the message without a user and its own message, but not B's.
        assertEquals(2, forA.size());
        // Newest first: 给A was created after 所有人.
        assertEquals("给A", forA.get(0).getTitle());
        helper.getUnRead("A");
        assertEquals(2, unread);
        helper.update(markRead(forA.get(0)));
        // Marking one message read posts a new count of 1.
        assertEquals(1, unread);
        helper.updateRead("A");
        // updateRead marks all of A's messages read, so the count drops to 0.
        assertEquals(0, unread);
        // With no user, only the message sent to everyone is listed.
        assertEquals(1, helper.getList(null).size());
    }

    @Test
    public void baseConfigRoundTripsAQuery() {
        StartCity city = new StartCity();
        city.setName("深圳");
        city.setStartCityId(7L);
        city.setPreDate(10);
        BaseConfig<QueryCondition> config = new BaseConfig<>(LJFApplication.getInstance(), "QueryCondition");
        config.updateObject(new QueryCondition(city, "深圳", "广州", 11L, "2026-01-01", "星期四"));
        QueryCondition back = new BaseConfig<QueryCondition>(LJFApplication.getInstance(), "QueryCondition")
                .getObject(QueryCondition.class);
        assertEquals("广州", back.getEndcity());
        assertEquals(11L, back.getEndcityid());
        // The nested StartCity comes back with its id and preDate, so the whole object graph is
        // stored.
        assertEquals(7L, (long) back.getmStartCity().getStartCityId());
        assertEquals(10, back.getmStartCity().getPreDate());
        // Storing null clears the entry, so the next read returns null.
        config.updateObject(null);
        assertTrue(config.getObject(QueryCondition.class) == null);
    }

    @Test
    public void aFailedRequestIsReportedWithTheTagItWasSentWith() throws Exception {
        EventBus.getDefault().register(this);
        // Only helpType fails; getModules succeeds, so the one error event must carry
        // getHelpType's tag.
        AppTestSupport.server().failNext("/help/helpType.srv", "500");
        WebAPI api = new WebAPI();
        api.getHelpType(1, 1, "HelpCenterActivity", reply -> { });
        api.getModules(reply -> { });
        // Volley answers on its own threads, so the looper is polled until the event arrives.
        AppTestSupport.idleUntil(() -> errorTag != null);
        assertEquals("HelpCenterActivity", errorTag);
    }

    @Test
    public void anUploadWithoutPartsGetsTheServersReply() throws Exception {
        String reply = ApiRequset.postFile(BuildConfig.APIHOST + "/user/updateUserPhoto.srv", null, null);
        assertTrue(reply, reply.contains("\"resultCode\":\"1002\""));
    }

    /**
     * EventBus finds these handlers by the name onEvent and routes each one by its parameter type.
     */
    public void onEvent(NetErrorEvent event) {
        errorTag = event.getTag();
    }

    public void onEvent(MsgEvent event) {
        unread = event.getUnread();
    }

    private static ScheduleInfo row(String code, String time, String price, String station) {
        ScheduleInfo s = new ScheduleInfo();
        s.setScheduleCode(code);
        s.setStartTime(time);
        s.setStartDate("2026-01-01");
        s.setFullPrice(price);
        s.setStartStationName(station);
        s.setLeaveSeats("20");
        return s;
    }

    /**
     * Builds the title and selected maps the helper filters read: one map per array title, with
     * only the given index selected.
     */
    private static List<HashMap<String, Object>> choice(int arrayId, int selected) {
        String[] titles = LJFApplication.getInstance().getResources().getStringArray(arrayId);
        List<HashMap<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("title", titles[i]);
            map.put("selected", i == selected);
            list.add(map);
        }
        return list;
    }

    private static Msg msg(String title, String userId, String time) {
        Msg m = new Msg();
        m.setTitle(title);
        // A null user leaves userId unset, which makes the message one for everyone.
        if (userId != null) {
            m.setUserId(userId);
        }
        m.setCreatetime(time);
        return m;
    }

    private static Msg markRead(Msg m) {
        // A hasread of 1 marks the message as read.
        m.setHasread(1L);
        return m;
    }
}
