/*
 * Drives the charter-bus screens under Robolectric, from the home tile's form through login, pay
 * screen, my charter orders, their details and the monthly history. Navigation, typing and waiting
 * go through the static helpers of Screens, and answers come from the server held by
 * AppTestSupport. Some tests create orders directly through WebAPI with the order helper instead
 * of the form, so the list has known rows. The seed's rentInfo map is shared with the server, so
 * it is changed only while holding the server's monitor and is put back in a finally block.
 */
package com.norsaro.line;

import static com.norsaro.line.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsaro.AppTestSupport;
import com.norsaro.activity.BusPayActivity;
import com.norsaro.activity.MainActivity;
import com.norsaro.activity.RentCarListDetail;
import com.norsaro.model.BusOrder;
import com.norsaro.model.RentBusOrder;
import com.norsaro.model.UserInfo;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.DateTimeUtil;
import com.sz12308.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Job 3: the charter form, its order and the list of my charter orders. */
@RunWith(RobolectricTestRunner.class)
public class CharterTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from what freshProcess sets up and not from
        // the login, screens or server changes of the test before.
        AppTestSupport.freshProcess();
    }

    @Test
    public void charterBusOrderedThenFoundInMyCharterOrders() throws Exception {
        MainActivity main = mainScreen();
        FragmentActivity host = open(main, R.id.frameWybc);
        View form = frag(host);
        // The notice and the advance-hours line arrive from the server, so both must be filled
        // before the title and the 24-hour text are checked.
        until(() -> text(form, R.id.tvNotice).length() > 0 && text(form, R.id.tvAheadHour).length() > 0);
        assertEquals("我要包车", text(form, R.id.tvTitle));
        assertEquals("包车需至少提前24小时预订", text(form, R.id.tvAheadHour));
        // Twelve passengers. The quote is fetched after the fields change, so the test waits for
        // the price rather than reading it at once; the recommended 19-seater is preselected.
        fillTrip(form, "12");
        until(() -> text(form, R.id.tvPrice).equals("1150元"));
        assertEquals("19座中巴（推荐）", text(form, R.id.tvBusType));
        ((RadioButton) form.findViewById(R.id.rbReturn)).setChecked(true);
        // Switching from one-way to return requotes the same trip, from 1150 to 1900.
        until(() -> text(form, R.id.tvPrice).equals("1900元"));
        tap(form, R.id.layout_bus_type);
        // The second item of the bus-type dialog is the 33-seat coach, and the return quote rises
        // to 2700.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        until(() -> text(form, R.id.tvPrice).equals("2700元"));
        assertEquals("33座大巴", text(form, R.id.tvBusType));
        // Tapping the agreement text only shows the notice dialog; the agree box is ticked
        // separately below.
        tap(form, R.id.tvAgree);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("包车费用已含"));
        ((CheckBox) form.findViewById(R.id.cbInvoice)).setChecked(true);
        type(form, R.id.etInvoiceTitle, "某某公司");
        type(form, R.id.etRecipients, "王五");
        type(form, R.id.etAddress, "深圳市南山区");
        type(form, R.id.etContactName, "王五");
        type(form, R.id.etContactPhone, "13700137000");
        ((CheckBox) form.findViewById(R.id.cbAgree)).setChecked(true);
        // Submitting while logged out shows a toast and opens the login screen from the host. The
        // form stays the same instance, so after login closes it submits with all its fields.
        tap(form, R.id.btnSubmit);
        assertEquals("请先登录", toast());
        Activity login = next(host);
        type(login, R.id.user_name, "13800138000");
        type(login, R.id.pwd, "123456");
        tap(login, R.id.login);
        until(login::isFinishing);
        // Checked after login: the seed's user has no usable coupon, so the picker only toasts.
        tap(form, R.id.layout_coupon);
        until(() -> "没有可使用的优惠券".equals(toast()));
        // A full submit leaves the form: the pay screen opens, the charter host finishes, and the
        // total equals the last quote.
        BusPayActivity pay = via(host, form.findViewById(R.id.btnSubmit));
        assertTrue(host.isFinishing());
        until(() -> text(pay, R.id.tvTotalPrice).equals("2700"));

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        // Tab index 2 holds the fragment tagged as the user centre, and its recent-car entry opens
        // my charter orders.
        FragmentActivity mine = via(main, main.getSupportFragmentManager().findFragmentByTag("用户中心").getView().findViewById(R.id.layout_recentcar));
        ListView rows = pullList(frag(mine));
        until(() -> count(rows) > 0);
        // Row 0 is the order just placed, with the places typed on the form and its 2700 total.
        View order = row(rows, 0);
        assertEquals("福田汽车站-天河客运站 2700", text(order, R.id.tvBecity) + "-" + text(order, R.id.tvEncity) + " " + text(order, R.id.tvTotalPay));
        assertTrue(text(order, R.id.tvEndTime).startsWith("返程时间: "));
        Activity detail = via(mine, order.findViewById(R.id.layout_Container));
        // The details show the bus type picked in the dialog and the invoice fields typed on the
        // form.
        assertEquals("33座大巴 某某公司 王五 深圳市南山区", text(detail, R.id.car_type) + " " + text(detail, R.id.invoice_detail)
                + " " + text(detail, R.id.consignee_name) + " " + text(detail, R.id.consignee_address));
        BusPayActivity payAgain = via(mine, order.findViewById(R.id.btnPay));
        // Every reply closes the open dialogs of all screens: the pay screen loads before the cancel is asked.
        until(() -> count(payAgain.findViewById(R.id.lvUp)) == 3);
        // Cancel asks for confirmation on the orders screen, then the row shows its new state
        // after the list reloads.
        tap(order, R.id.btnCancel);
        confirm(mine);
        until(() -> text(row(rows, 0), R.id.tvOrderState).equals("已取消"));

        // The history screen opens on the month before this one: the first tap reaches this month
        // and loads rows, and the second would go past it, which a toast refuses.
        View history = frag(via(mine, frag(mine).findViewById(R.id.layout_right)));
        String month = DateTimeUtil.getSysDateYM();
        tap(history, R.id.tvNextMonth);
        assertEquals(month, text(history, R.id.tvCurDay));
        until(() -> count(pullList(history)) > 0);
        tap(history, R.id.tvNextMonth);
        assertEquals("亲,只能查询小于或等于本月的数据哦", toast());
    }

    /** The form wants its trip, a return after the start, agreement; the server refuses more people than any bus seats. */
    @Test
    public void charterFormRules() throws Exception {
        // Logged in first so that submit reaches the form's own checks and not the login screen.
        login();
        FragmentActivity host = screen(R.string.title_baoche);
        View form = frag(host);
        until(() -> text(form, R.id.tvAheadHour).length() > 0);
        // With an empty form the first check reported is the start city.
        tap(form, R.id.btnSubmit);
        assertEquals("请填写出发城市", toast());
        // Sixty passengers exceed every bus type, so the server picks none and submit then asks
        // for a type.
        fillTrip(form, "60");
        until(() -> "乘车人数超出可选车型".equals(toast()));
        tap(form, R.id.btnSubmit);
        assertEquals("请选择车型", toast());
        // Five passengers give a bus type again. The first entry of the return-date list is not
        // later than the departure, so submit refuses the return.
        type(form, R.id.etPersonCount, "5");
        ((RadioButton) form.findViewById(R.id.rbReturn)).setChecked(true);
        tap(form, R.id.tvBackDate);
        ((ListView) next(host).findViewById(R.id.list)).performItemClick(null, 0, 0);
        tap(form, R.id.btnSubmit);
        assertEquals("返程时间要晚于出发时间", toast());
        ((RadioButton) form.findViewById(R.id.rbOneWay)).setChecked(true);
        // One-way drops the return check and quotes 650 for five; the agree box, still unticked,
        // is the last rule.
        until(() -> text(form, R.id.tvPrice).equals("650元"));
        tap(form, R.id.btnSubmit);
        assertEquals("请阅读并同意重要告知", toast());
    }

    /**
     * After a cancel my charter orders reload from page 1: each order once, the cancelled one shown so; once
     * its start has passed, a cancelled order can be deleted, and the list reloads from page 1 without it.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void charterListReloadsFromPageOneAfterCancelAndDelete() throws Exception {
        UserInfo user = login();
        // Ten orders three days ahead fill exactly one page of ten.
        for (int i = 0; i < 10; i++) {
            order(user, 3);
        }
        // Lowering beforeHour to -72 lets the server accept an order whose start is two days back.
        // The finally block restores 24 even if that order fails, so later orders keep the 24-hour
        // rule.
        Map<String, Object> rentInfo = (Map<String, Object>) AppTestSupport.server().seed("rentInfo");
        synchronized (AppTestSupport.server()) {
            rentInfo.put("beforeHour", -72);
        }
        String past;
        try {
            past = order(user, -2);
        } finally {
            synchronized (AppTestSupport.server()) {
                rentInfo.put("beforeHour", 24);
            }
        }
        FragmentActivity host = screen(R.string.title_my_recentcar);
        View list = frag(host);
        ListView rows = pullList(list);
        // Eleven orders: page one holds ten and the pull-up brings the eleventh.
        until(() -> count(rows) == 10);
        pullUp(list);
        until(() -> count(rows) > 10);
        // The order created last, the past one, comes first.
        assertEquals(past, ((BusOrder) adapter(rows).getItem(0)).getOrderNo());
        row(rows, 0).findViewById(R.id.btnCancel).performClick();
        confirm(host);
        until(() -> text(row(rows, 0), R.id.tvOrderState).equals("已取消"));
        // After the cancel the list holds page one only: ten rows, and a second copy of any order
        // would make add return false.
        Set<String> orders = new HashSet<>();
        for (int i = 0; i < count(rows); i++) {
            assertTrue(orders.add(((BusOrder) adapter(rows).getItem(i)).getOrderNo()));
        }
        assertEquals(10, orders.size());
        View cancelled = row(rows, 0);
        // A cancelled order whose start has passed offers delete.
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.btnDel).getVisibility());
        // Page two is loaded again before the delete, so the reload after it must drop those rows
        // too.
        pullUp(list);
        until(() -> count(rows) > 10);
        tap(cancelled, R.id.btnDel);
        confirm(host);
        // Row 0 changes once the deleted order is gone, and page one is again ten rows.
        until(() -> !past.equals(((BusOrder) adapter(rows).getItem(0)).getOrderNo()));
        assertEquals(10, count(rows));
    }

    /** A row that showed an order's return time, drawn again for an order without charter data, shows none. */
    @Test
    public void recycledRowShowsNoEarlierReturnTime() throws Exception {
        UserInfo user = login();
        String back = order(user, 3), oneWay = order(user, 4);
        // The return order gets a rentBus with an end date five days out, and the one-way order an
        // empty rentBus.
        AppTestSupport.server().order(back).put("rentBus", "{\"endDate\":\"" + DateTimeUtil.addDay(DateTimeUtil.getSysDateYMD(), 5) + "\",\"endTime\":\"18:30:00\"}");
        AppTestSupport.server().order(oneWay).put("rentBus", "");
        ListView rows = pullList(frag(screen(R.string.title_my_recentcar)));
        until(() -> count(rows) >= 2);
        View row = row(rows, indexOf(rows, back));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvEndTime).getVisibility());
        // The row drawn for the return order is handed back as convertView. The adapter reuses it,
        // so the end time it showed must be hidden for the one-way order.
        assertEquals(View.GONE, adapter(rows).getView(indexOf(rows, oneWay), row, rows).findViewById(R.id.tvEndTime).getVisibility());
    }

    /** The details of an order that came without its charter data (no rentBus) show what it has. */
    @Test
    public void orderWithoutCharterDataShowsItsDetails() throws Exception {
        // Jackson builds an order with no rentBus field, which is passed to the detail screen as
        // the BusOrder extra.
        BusOrder order = new ObjectMapper().readValue("{\"orderNo\":\"2026010110001\",\"shouldPayMoney\":\"650\","
                + "\"startCity\":\"深圳\",\"endCity\":\"广州\",\"count\":5}", BusOrder.class);
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), RentCarListDetail.class).putExtra("BusOrder", order));
        assertEquals("2026010110001 650 深圳 广州", text(detail, R.id.tvOrderNo) + " " + text(detail, R.id.tvTotalPay)
                + " " + text(detail, R.id.tvBecity) + " " + text(detail, R.id.tvEncity));
        // With no charter data the bus type stays empty, while the fields the order has are shown.
        assertEquals("", text(detail, R.id.car_type));
    }

    /**
     * Linear scan of the adapter by order number. It throws an AssertionError naming the order
     * rather than returning -1, so a missing row fails the test plainly.
     */
    private static int indexOf(ListView rows, String orderNo) {
        for (int i = 0; i < count(rows); i++) {
            if (orderNo.equals(((BusOrder) adapter(rows).getItem(i)).getOrderNo())) {
                return i;
            }
        }
        throw new AssertionError("no order " + orderNo);
    }

    /**
     * Types the four trip places and the passenger count, kept as a string so that any value can
     * be typed.
     */
    private static void fillTrip(View form, String persons) {
        type(form, R.id.etStartCity, "深圳");
        type(form, R.id.etStartPlace, "福田汽车站");
        type(form, R.id.etEndCity, "广州");
        type(form, R.id.etArrivalPlace, "天河客运站");
        type(form, R.id.etPersonCount, persons);
    }

    /** A one-way charter order for 10 people starting at 10:00 this many days from today, made through WebAPI; its number. */
    private static String order(UserInfo user, int days) throws Exception {
        // The start is built as the date that many days from today plus " 10:00"; a negative count
        // gives a past start.
        String start = DateTimeUtil.addDay(DateTimeUtil.getSysDateYMD(), days) + " 10:00";
        // A one-element array, because the callback can write into it while the lambda passed to
        // until reads it.
        String[] orderNo = new String[1];
        new WebAPI().confirmRentBusOrder(user.getUserId(), "王五", "13700137000", start, "深圳", "福田汽车站", "广州",
                "天河客运站", 10, 1, null, 0, null, null, null, "B19", null, null, null, null,
                new ResponseFactory<RentBusOrder>(new TypeReference<WebResult<RentBusOrder>>() {
                }) {
                    @Override
                    public void parseResponse(WebResult<RentBusOrder> reply) {
                        // Without an order object the reply's message is stored instead, so the
                        // digits check below fails with the server's message as its text.
                        orderNo[0] = reply.getObject() == null ? reply.getResultMsg() : reply.getObject().getOrderNo();
                    }
                });
        until(() -> orderNo[0] != null);
        assertTrue(orderNo[0], orderNo[0].matches("[0-9]+"));
        return orderNo[0];
    }
}
