package com.norsaro.ticket;

import static com.norsaro.AppTestSupport.idleUntil;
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
import android.widget.EditText;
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
    /**
     * The controllers are kept so that close() can take a screen through its lifecycle. Weak keys
     * let finished screens be collected.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the last one asked for, as Android would: with a copy of the intent's extras. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // This fails if another screen was started, and throws if none was.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The intent goes through a Parcel as a real start would, so the screen gets copies of the
        // extras and not the test's objects.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the app's class loader, parcelled app classes in the extras could not be read
        // back.
        copy.setExtrasClassLoader(type.getClassLoader());
        return start(type, copy);
    }

    /** Waits for the screen a server reply asks for, then starts it. */
    static <T extends Activity> T await(Activity from, Class<T> type) throws Exception {
        // Peeking leaves the intent in place for next() to take.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Leaves the screen as the back key would: it finishes and is destroyed. */
    static void close(Activity activity) {
        activity.finish();
        // Only screens opened through start() have a controller; any other screen makes this
        // throw.
        controllers.get(activity).pause().stop().destroy();
        idle();
    }

    /** The main screen, once the requests it starts with are answered. */
    static MainActivity main() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        idleUntil(() -> !StartCityHelper.getInstance().getList().isEmpty());
        settle();
        return main;
    }

    /** Waits until every request sent is answered, as a user waits for a screen: each reply closes any dialog on show. */
    static void settle() throws Exception {
        // These private Volley fields are read by name, so renaming them in NetHelper or Volley
        // breaks every test that settles.
        Field queue = NetHelper.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(queue.get(null));
        idleUntil(() -> {
            // Volley changes this set under its own lock from other threads, so it is read under
            // the same lock.
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row of this list whose text view {@code id} starts with {@code text}, as the list would draw it. */
    static View row(ListView list, int id, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Only a visible text counts, and a prefix is enough: 09:30 matches a row whose time
            // text begins with 09:30.
            if (row.findViewById(id).getVisibility() == View.VISIBLE && text(row, id).startsWith(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the view {@code tap} of the row showing {@code text}. */
    static void tap(ListView list, int id, String text, int tap) {
        row(list, id, text).findViewById(tap).performClick();
        idle();
    }

    /** On the ticket tab: picks both cities in their lists and queries the default date. */
    static TicketListActivity query(MainActivity main, String from, String to) throws Exception {
        click(main, R.id.layout_becity);
        tapCity(next(main, CityActivity.class), from);
        click(main, R.id.layout_encity);
        tapCity(next(main, CityActivity.class), to);
        click(main, R.id.btnQuery);
        TicketListActivity tickets = next(main, TicketListActivity.class);
        ListView rows = tickets.findViewById(R.id.pullList);
        idleUntil(() -> rows.getAdapter().getCount() > 0);
        return tickets;
    }

    static void tapCity(Activity city, String name) throws Exception {
        tapCity(city, city.findViewById(R.id.list), name);
    }

    static void tapCity(Activity city, ListView list, String name) throws Exception {
        idleUntil(() -> list.getAdapter().getCount() > 0);
        tap(list, R.id.tvCityName, name, R.id.layout_container);
        // Picking a city must close the city list.
        assertTrue(city.isFinishing());
    }

    /** The query's next day, listed. */
    static TicketListActivity tomorrow(String from, String to) throws Exception {
        TicketListActivity tickets = query(main(), from, to);
        ListView rows = tickets.findViewById(R.id.pullList);
        String day = ((ScheduleInfo) rows.getAdapter().getItem(0)).getStartDate();
        click(tickets, R.id.tvNextDay);
        // The old day's rows stay until the reply, so a different first date marks the new day's
        // rows.
        idleUntil(() -> rows.getAdapter().getCount() > 0 && !day.equals(((ScheduleInfo) rows.getAdapter().getItem(0)).getStartDate()));
        return tickets;
    }

    /** Logged in, on the booking screen of tomorrow's 09:30 from 福田汽车站 to 广州. */
    static BookTicketActivity book() throws Exception {
        login();
        TicketListActivity tickets = tomorrow("深圳", "广州");
        tap(tickets.findViewById(R.id.pullList), R.id.tvDeparture_time, "09:30", R.id.layout_container);
        return await(tickets, BookTicketActivity.class);
    }

    /** The passengers screen this view of the booking screen opens, loaded. */
    static PassengersActivity passengers(BookTicketActivity book, int id) throws Exception {
        click(book, id);
        PassengersActivity passengers = next(book, PassengersActivity.class);
        ListView people = passengers.findViewById(R.id.swipelistview);
        // The seed user has at least two passengers; fewer would mean the list has not loaded.
        idleUntil(() -> people.getAdapter().getCount() >= 2);
        return passengers;
    }

    /** Ticks these passengers and confirms. */
    static void choose(BookTicketActivity book, String... names) throws Exception {
        PassengersActivity passengers = passengers(book, R.id.layout_addPassenger);
        for (String name : names) tap(passengers.findViewById(R.id.swipelistview), R.id.tvFullname, name, R.id.layout_content);
        click(passengers, R.id.layout_right);
        idle();
    }

    /** 张三's order for tomorrow's 09:30, with the coupon of this limit if any, on the pay screen. */
    static PayActivity order(String couponLimit) throws Exception {
        BookTicketActivity book = book();
        choose(book, "张三");
        if (couponLimit != null) {
            click(book, R.id.layoutQuan);
            tap(await(book, CouponActivity.class).findViewById(R.id.coupon_listview), R.id.coupon_limit, couponLimit, R.id.layoutItem);
        }
        click(book, R.id.btnPay);
        PayActivity pay = await(book, PayActivity.class);
        idleUntil(() -> !pay.findViewById(R.id.network_img_tip).isShown());
        return pay;
    }

    static PopupWindow popup() {
        // This is null until some popup window has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps an entry of the filter popup on show. */
    static void pick(String entry) {
        assertTrue(popup().isShowing());
        tap(popup().getContentView().findViewById(R.id.list), R.id.tvContent, entry, R.id.tvContent);
    }

    /** The dialog on show (IDialog's). */
    static Dialog dialog(FragmentActivity activity) {
        idle();
        // This throws if no dialog fragment is on show under the tag FragmentDialog.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentDialog")).getDialog();
    }

    /** The message of the dialog on show, or null while none is. */
    static String message(FragmentActivity activity) {
        return AppTestSupport.dialogMessage(activity);
    }

    /** Answers the dialog on show with its right-hand (positive) button. */
    static void confirm(FragmentActivity activity) {
        dialog(activity).findViewById(R.id.btn_positive).performClick();
    }

    /** Sends one request through the app's WebAPI and waits for its reply. */
    static <T> WebResult<T> send(TypeReference<WebResult<T>> type, Consumer<ResponseFactory<T>> request) throws Exception {
        // The list carries the reply out of the callback, and only the first reply is returned.
        List<WebResult<T>> reply = new ArrayList<>();
        request.accept(new ResponseFactory<T>(type) {
            @Override
            public void parseResponse(WebResult<T> result) {
                reply.add(result);
            }
        });
        idleUntil(() -> !reply.isEmpty());
        return reply.get(0);
    }

    /** Logs the seed user in as LoginActivity would: the reply's UserInfo is kept under "USERINFO". */
    static UserInfo login() throws Exception {
        // The password is sent as its MD5 hash.
        UserInfo user = send(new TypeReference<WebResult<UserInfo>>() {
        }, reply -> new WebAPI().login("13800138000", StringUtils.getMD5Str("123456"), null, null, reply)).getObject();
        new BaseConfig<UserInfo>(RuntimeEnvironment.getApplication(), "USERINFO").updateObject(user);
        return user;
    }

    /** Logs the seed user in on the login screen. */
    static void login(Activity login) {
        type(login, R.id.user_name, "13800138000");
        type(login, R.id.pwd, "123456");
        click(login, R.id.login);
    }

    /** Cancels an unpaid order, so its seats and coupon go back. */
    static void cancel(String orderId, String orderNo) throws Exception {
        send(new TypeReference<WebResult<OrderInfo>>() {
        }, reply -> new WebAPI().cancelOrder(orderId, orderNo, reply));
    }

    /** 张三's order on this schedule, made as the booking screen (ticket) or the line's order screen (bus) makes it. */
    static OrderInfo order(UserInfo user, ScheduleInfo schedule) throws Exception {
        String name = URLEncoder.encode("张三", "UTF-8");
        // Map.of is immutable, so it is copied into a HashMap before putAll adds to it.
        Map<String, String> p = new HashMap<>(Map.of("userId", user.getUserId(), "mobilePhone", "13800138000", "count", "1"));
        // Interface id "64" sends the order through confirmBusOrder with station names; any other
        // id goes through applyOrder with certificate fields.
        boolean bus = "64".equals(schedule.getInterfaceId());
        if (bus) {
            p.putAll(Map.of("scheduleCode", schedule.getScheduleCode(), "userName", name,
                    "startPlace", URLEncoder.encode(schedule.getStartStationName(), "UTF-8"),
                    "endPlace", URLEncoder.encode(schedule.getEndStationName(), "UTF-8")));
        } else {
            p.putAll(Map.of("scheduleId", schedule.getScheduleId(), "realName", name, "certificateType", "01",
                    "certificateNo", "440301199001011234", "passengerInfo", name + ",13800138000,440301199001011234,3,0;"));
        }
        return send(new TypeReference<WebResult<OrderInfo>>() {
        }, reply -> {
            if (bus) new WebAPI().confirmBusOrder(p, null, null, reply);
            else new WebAPI().applyOrder(p, null, reply);
        }).getObject();
    }
}
