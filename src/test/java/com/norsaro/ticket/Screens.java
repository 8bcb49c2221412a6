package com.norsaro.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.AppTestSupport;
import com.norsaro.activity.BookTicketActivity;
import com.norsaro.activity.CityActivity;
import com.norsaro.activity.CouponActivity;
import com.norsaro.activity.MainActivity;
import com.norsaro.activity.PassengersActivity;
import com.norsaro.activity.PayActivity;
import com.norsaro.activity.TicketListActivity;
import com.norsaro.config.BaseConfig;
import com.norsaro.dao.StartCityHelper;
import com.norsaro.model.OrderInfo;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.UserInfo;
import com.norsaro.model.WebResult;
import com.norsaro.net.NetHelper;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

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
        // Android hands a new screen a copy of the intent's extras, not the caller's objects.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(type.getClassLoader());
        return start(type, copy);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Waits for the screen a server reply asks for, then starts it. */
    static <T extends Activity> T await(Activity from, Class<T> type) throws Exception {
        AppTestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** The main screen, once the requests it starts with are answered: each reply closes any dialog on show. */
    static MainActivity main() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        AppTestSupport.idleUntil(() -> !StartCityHelper.getInstance().getList().isEmpty());
        Field queue = NetHelper.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(queue.get(null));
        AppTestSupport.idleUntil(() -> {
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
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

    /** The day after the query's first day, listed. */
    static TicketListActivity tomorrow(String from, String to) throws Exception {
        TicketListActivity tickets = query(main(), from, to);
        ListView rows = tickets.findViewById(R.id.pullList);
        String day = ((ScheduleInfo) rows.getAdapter().getItem(0)).getStartDate();
        tickets.findViewById(R.id.tvNextDay).performClick();
        AppTestSupport.idleUntil(() -> rows.getAdapter().getCount() > 0
                && !day.equals(((ScheduleInfo) rows.getAdapter().getItem(0)).getStartDate()));
        return tickets;
    }

    /** Logged in, on the booking screen of tomorrow's 09:30 from 福田汽车站 to 广州. */
    static BookTicketActivity book() throws Exception {
        login();
        TicketListActivity tickets = tomorrow("深圳", "广州");
        row(tickets.findViewById(R.id.pullList), R.id.tvDeparture_time, "09:30")
                .findViewById(R.id.layout_container).performClick();
        return await(tickets, BookTicketActivity.class);
    }

    /** 张三's order for tomorrow's 09:30, with the coupon of this limit if any, on the pay screen. */
    static PayActivity order(String couponLimit) throws Exception {
        BookTicketActivity book = book();
        book.findViewById(R.id.layout_addPassenger).performClick();
        PassengersActivity passengers = next(book, PassengersActivity.class);
        ListView people = passengers.findViewById(R.id.swipelistview);
        AppTestSupport.idleUntil(() -> people.getAdapter().getCount() >= 2);
        check(people, "张三");
        passengers.findViewById(R.id.layout_right).performClick();
        idle();
        if (couponLimit != null) {
            book.findViewById(R.id.layoutQuan).performClick();
            CouponActivity coupons = await(book, CouponActivity.class);
            row(coupons.findViewById(R.id.coupon_listview), R.id.coupon_limit, couponLimit).performClick();
            idle();
        }
        book.findViewById(R.id.btnPay).performClick();
        PayActivity pay = await(book, PayActivity.class);
        AppTestSupport.idleUntil(() -> !pay.findViewById(R.id.network_img_tip).isShown());
        return pay;
    }

    static void check(ListView people, String name) {
        row(people, R.id.tvFullname, name).findViewById(R.id.layout_content).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog on show (IDialog's). */
    static Dialog dialog(FragmentActivity activity) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentDialog")).getDialog();
    }

    static String message(FragmentActivity activity) {
        return ((TextView) dialog(activity).findViewById(R.id.dialog_message)).getText().toString();
    }

    /** Sends one request through the app's WebAPI and waits for its reply. */
    static <T> WebResult<T> send(TypeReference<WebResult<T>> type, Consumer<ResponseFactory<T>> request) throws Exception {
        List<WebResult<T>> reply = new ArrayList<>();
        request.accept(new ResponseFactory<T>(type) {
            @Override
            public void parseResponse(WebResult<T> result) {
                reply.add(result);
            }
        });
        AppTestSupport.idleUntil(() -> !reply.isEmpty());
        return reply.get(0);
    }

    /** Logs the seed user in as LoginActivity would: the reply's UserInfo is kept under "USERINFO". */
    static UserInfo login() throws Exception {
        UserInfo user = send(new TypeReference<WebResult<UserInfo>>() {
        }, reply -> new WebAPI().login("13800138000", StringUtils.getMD5Str("123456"), null, null, reply)).getObject();
        new BaseConfig<UserInfo>(RuntimeEnvironment.getApplication(), "USERINFO").updateObject(user);
        return user;
    }

    /** Cancels an unpaid order, so its seats and coupon go back. */
    static void cancel(String orderId, String orderNo) throws Exception {
        send(new TypeReference<WebResult<OrderInfo>>() {
        }, reply -> new WebAPI().cancelOrder(orderId, orderNo, reply));
    }

    /** 张三's ticket order on this schedule, made as the booking screen makes it. */
    static OrderInfo ticketOrder(UserInfo user, ScheduleInfo schedule) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("passengerInfo", URLEncoder.encode("张三", "UTF-8") + ",13800138000,440301199001011234,3,0;");
        params.put("scheduleId", schedule.getScheduleId());
        params.put("mobilePhone", "13800138000");
        params.put("count", "1");
        params.put("userId", user.getUserId());
        params.put("certificateNo", "440301199001011234");
        params.put("realName", URLEncoder.encode("张三", "UTF-8"));
        params.put("certificateType", "01");
        return send(new TypeReference<WebResult<OrderInfo>>() {
        }, reply -> new WebAPI().applyOrder(params, null, reply)).getObject();
    }

    /** A one-seat order on this city-line bus, made as the line's order screen makes it. */
    static OrderInfo busOrder(UserInfo user, ScheduleInfo bus) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("scheduleCode", bus.getScheduleCode());
        params.put("count", "1");
        params.put("userId", user.getUserId());
        params.put("startPlace", URLEncoder.encode(bus.getStartStationName(), "UTF-8"));
        params.put("endPlace", URLEncoder.encode(bus.getEndStationName(), "UTF-8"));
        params.put("userName", URLEncoder.encode("张三", "UTF-8"));
        params.put("mobilePhone", "13800138000");
        return send(new TypeReference<WebResult<OrderInfo>>() {
        }, reply -> new WebAPI().confirmBusOrder(params, null, null, reply)).getObject();
    }
}
