/*
 * Walks the airport line from the home tile to tomorrow's first schedule, its boarding stops and
 * maps, the order form, paying, the order's details and the refund. The server from AppTestSupport
 * answers every call; failNext makes one call fail and withSeed changes a seed value for one
 * block. The pay task and the geocoder return what the test sets and are reset in finally blocks
 * so that later tests see the defaults. Tests that need a logged-in order form share orderForm,
 * payScreen and firstScheduleOfTomorrow, which wait for the right day's rows before tapping.
 */
package com.norsaro.line;

import static com.norsaro.line.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsaro.AppTestSupport;
import com.norsaro.activity.BusOrderDetailsActivity;
import com.norsaro.activity.BusPayActivity;
import com.norsaro.activity.ConfirmOrderActivity;
import com.norsaro.activity.LJFApplication;
import com.norsaro.activity.MapRouteActivity;
import com.norsaro.activity.SpecialOfferActivity;
import com.norsaro.event.SelectCouponEvent;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.CouponEntity;
import com.norsaro.utils.DateTimeUtil;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Job 2: a line's schedule, its stations and maps, the order, paying and the order's details. */
@RunWith(RobolectricTestRunner.class)
public class LineOrderTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
    }

    @Test
    public void airportLineBookedPaidAndRefunded() throws Exception {
        SpecialOfferActivity offer = firstScheduleOfTomorrow(open(mainScreen(), R.id.frameAirport));
        // Tomorrow's first schedule on this line leaves its first stop at 06:00.
        assertEquals("福田汽车站-宝安国际机场 06:00", text(offer, R.id.tvStart) + "-" + text(offer, R.id.tvEnd) + " " + text(offer, R.id.tvTime));
        ListView up = offer.findViewById(R.id.lvUp);
        // The second boarding stop moves the start and the time to that stop, 06:10.
        row(up, 1).performClick();
        assertEquals("车公庙 06:10", text(offer, R.id.tvStart) + " " + text(offer, R.id.tvTime));

        BaiduMap stations = map(via(offer, R.id.layoutStation));
        // The station map draws one overlay per stop, three here. Clicking the third marker and
        // then its info window makes that stop the end.
        assertEquals(3, stations.getOverlays().size());
        stations.clickMarker((Marker) stations.getOverlays().get(2));
        stations.getInfoWindow().click();
        assertEquals("宝安国际机场", text(offer, R.id.tvEnd));

        BaiduMap route = map(via(offer, R.id.tvStart));
        BDLocation here = new BDLocation();
        here.setLatitude(22.54);
        here.setLongitude(114.02);
        // A location fix is delivered by hand. The route map then holds three overlays, the first
        // being the boarding stop's marker at latitude 22.535.
        LJFApplication.getInstance().mLocationClient.deliverLocation(here);
        idle();
        assertEquals(3, route.getOverlays().size());
        Marker end = (Marker) route.getOverlays().get(0);
        assertEquals("车公庙 22.535", end.getTitle() + " " + end.getPosition().latitude);

        Activity notes = via(offer, R.id.knows);
        until(() -> text(notes, R.id.refund_tip_1).equals("离开车时间24小时前办理退票,按票面额10%计收退票费;"));

        // Logged out, order opens the login screen, and logging in goes on to the form with the
        // chosen stop at 25 for one seat.
        Activity login = via(offer, R.id.btnOrder);
        type(login, R.id.user_name, "13800138000");
        type(login, R.id.pwd, "123456");
        ConfirmOrderActivity confirm = via(offer, login.findViewById(R.id.login));
        assertEquals("车公庙 25", text(confirm, R.id.up_address) + " " + text(confirm, R.id.tvTotalPrice));
        // A second seat is added before the passenger is picked from the second contact row.
        tap(confirm, R.id.add_layout);
        ListView passengers = via(confirm, R.id.contacts).findViewById(R.id.swipelistview);
        until(() -> count(passengers) > 1);
        row(passengers, 1).findViewById(R.id.layout_content).performClick();
        assertEquals("李四 13900139000", text(confirm, R.id.contact_name) + " " + text(confirm, R.id.contact_phone));
        row(via(confirm, R.id.layoutQuan).findViewById(R.id.coupon_listview), 0).performClick();
        // Two seats at 25 are 50, and the first coupon of 10 brings the total to 40.
        assertEquals("40 10元", text(confirm, R.id.tvTotalPrice) + " " + text(confirm, R.id.tvQuan));
        BusPayActivity pay = via(confirm, R.id.btnPay);
        // Three payment types mean the pay screen has loaded; the order number is read as the
        // digits of its label.
        until(() -> count(pay.findViewById(R.id.lvUp)) == 3);
        assertEquals("40", text(pay, R.id.tvTotalPrice));
        String orderNo = text(pay, R.id.tvOrderNo).replaceAll("[^0-9]", "");
        tap(pay, R.id.btnPay);
        // The pay task gives its unpaid answer by default, so the first payment fails with a
        // dialog.
        until(() -> "订单未支付成功，请重新支付或选择其他支付方式".equals(dialogText(pay)));
        // Paid this time: the test answers for Alipay, then for its notice to the server.
        PayTask.setAnswer("resultStatus={9000};memo={};result={}");
        BusOrderDetailsActivity details;
        try {
            details = via(pay, R.id.btnPay);
        } finally {
            PayTask.setAnswer(PayTask.UNPAID);
        }
        until(() -> text(details, R.id.tvOrderNo).equals(orderNo));
        // The server marks the order paid only now, and three seconds of looper time let the
        // details screen poll and show the barcode.
        assertTrue(AppTestSupport.server().markPaid(orderNo));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> details.findViewById(R.id.layoutBarCode).isShown());
        tap(details, R.id.layoutBarCode);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // The refund screen, its reasons popup with the second reason picked, then a confirmation;
        // the reason screen closes with a success toast.
        Activity refund = via(details, R.id.layout_right);
        until(() -> text(refund, R.id.refund_tip_1).length() > 0);
        Activity reason = via(refund, R.id.agree_btn);
        tap(reason, R.id.refund_reason);
        View reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        row(reasons.findViewById(R.id.reason_listView), 1).performClick();
        tap(reason, R.id.btn_refund);
        confirm(reason);
        until(reason::isFinishing);
        assertEquals("申请退票成功", toast());
    }

    /** A route to a stop known by its address alone: a fix that comes before the address is found waits for it. */
    @Test
    public void routeToAnAddressWaitsForItsPlace() throws Exception {
        // The stop is given only by its name and city, so its place must come from the geocoder,
        // whose answer is set here.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MapRouteActivity.class)
                .putExtra("posEnd", "车公庙").putExtra("stCity", "深圳");
        GeoCoder.setAnswer(new LatLng(22.535, 114.023));
        try {
            // Only created, not started: the fix arrives before the address is found, and after
            // resume and idle the route still draws three overlays.
            ActivityController<MapRouteActivity> route = Robolectric.buildActivity(MapRouteActivity.class, open).create();
            BDLocation here = new BDLocation();
            here.setLatitude(22.54);
            here.setLongitude(114.02);
            LJFApplication.getInstance().mLocationClient.deliverLocation(here);
            route.start().resume().visible();
            idle();
            assertEquals(3, map(route.get()).getOverlays().size());
        } finally {
            GeoCoder.setAnswer(null);
        }
    }

    /**
     * A seat check answering a failure shows its message and opens no form; the form keeps 1 to 3 seats and wants
     * a contact with a mobile number; a refused order can be sent again.
     */
    @Test
    public void failedSeatCheckOrderFormRulesAndARefusedOrder() throws Exception {
        login();
        SpecialOfferActivity offer = firstScheduleOfTomorrow(screen(R.string.airport_line));
        // The next seat check answers code 9999: a toast, and no screen is started.
        AppTestSupport.server().failNext("/bus/newRemainTicket.srv", "9999");
        tap(offer, R.id.btnOrder);
        until(() -> "服务器繁忙，请稍后再试".equals(toast()));
        assertNull(shadowOf(offer).peekNextStartedActivity());
        // The following tap passes the check and opens the form with one seat.
        ConfirmOrderActivity confirm = via(offer, R.id.btnOrder);
        // One seat is the floor, so reducing it is refused.
        tap(confirm, R.id.reduce_layout);
        assertEquals("亲,至少购买一张票哦", toast());
        // Three adds from one seat go to two, then three, and the third is refused: 3 times 25 is
        // 75.
        for (int i = 0; i < 3; i++) {
            tap(confirm, R.id.add_layout);
        }
        assertEquals("亲,一次最多只能购买三张票哦", toast());
        assertEquals("75", text(confirm, R.id.tvTotalPrice));
        View pay = confirm.findViewById(R.id.btnPay);
        // Pay checks the contact name first, then the mobile format, which rejects 12345.
        pay.performClick();
        assertEquals("请输入联系人姓名", toast());
        type(confirm, R.id.contact_name, "王五");
        type(confirm, R.id.contact_phone, "12345");
        pay.performClick();
        assertEquals("请填写正确的手机号码", toast());
        type(confirm, R.id.contact_phone, "13700137000");
        // The order call fails once: a dialog shows, the pay button is enabled again, and the next
        // click reaches the pay screen.
        AppTestSupport.server().failNext("/bus/newConfirmBusOrder.srv", "9999");
        pay.performClick();
        until(() -> "服务器繁忙，请稍后再试".equals(dialogText(confirm)));
        assertTrue(pay.isEnabled());
        assertTrue(via(confirm, pay) instanceof BusPayActivity);
    }

    /** An order due nothing offers no payment service: paying it goes through toNoPay to the paid order. */
    @Test
    public void orderDueNothingIsPaidThroughToNoPay() throws Exception {
        AppTestSupport.withSeed(line(8), "price", 0, () -> {
            BusPayActivity pay = payScreen(orderForm());
            until(() -> text(pay, R.id.tvTotalPrice).equals("0"));
            // A zero total lists no payment types, and the pay button goes straight to the paid
            // details.
            assertEquals(0, count(pay.findViewById(R.id.lvUp)));
            BusOrderDetailsActivity details = via(pay, R.id.btnPay);
            until(() -> details.findViewById(R.id.layoutBarCode).isShown());
        });
    }

    /** A coupon picked for two seats that one seat no longer reaches is dropped: the order goes without it. */
    @Test
    public void couponBelowItsLimitAfterASeatLessIsNotSent() throws Exception {
        // A price of 15 per seat makes the coupon's limit of 20 reachable with two seats but not
        // with one.
        AppTestSupport.withSeed(line(8), "price", 15, () -> {
            ConfirmOrderActivity confirm = orderForm();
            tap(confirm, R.id.add_layout);
            // The coupon reaches the form through the event bus, as if picked from the list: 30
            // minus 10 gives 20.
            EventBus.getDefault().post(new SelectCouponEvent(new ObjectMapper().readValue("{\"couponCode\":\"AP10-"
                    + login().getUserId() + "\",\"price\":\"10\",\"limitUsePrice\":\"20\"}", CouponEntity.class)));
            assertEquals("20 10元", text(confirm, R.id.tvTotalPrice) + " " + text(confirm, R.id.tvQuan));
            // One seat is 15, below the limit of 20, so the coupon is dropped and the full 15 is
            // kept, which the pay screen shows too.
            tap(confirm, R.id.reduce_layout);
            assertEquals("15 不使用优惠券", text(confirm, R.id.tvTotalPrice) + " " + text(confirm, R.id.tvQuan));
            BusPayActivity pay = payScreen(confirm);
            until(() -> text(pay, R.id.tvTotalPrice).equals("15"));
        });
    }

    /** A boarding stop without coordinates, when picked, turns the locate control off. */
    @SuppressWarnings("unchecked")
    @Test
    public void boardingStopWithoutCoordinatesCannotBeLocated() throws Exception {
        AppTestSupport.withSeed(((List<Map<String, Object>>) line(8).get("via")).get(1), "lat", "", () -> {
            SpecialOfferActivity offer = firstScheduleOfTomorrow(screen(R.string.airport_line));
            assertTrue(offer.findViewById(R.id.tvStart).isEnabled());
            // Picking that stop leaves its name as the start but disables the start control that
            // opens the route map.
            row(offer.findViewById(R.id.lvUp), 1).performClick();
            assertEquals("车公庙", text(offer, R.id.tvStart));
            assertFalse(offer.findViewById(R.id.tvStart).isEnabled());
        });
    }

    /** An unpaid order opened from the orders list is cancelled from its details: then it shows closed. */
    @Test
    public void unpaidOrderCancelledFromItsDetails() throws Exception {
        ConfirmOrderActivity confirm = orderForm();
        // The schedule comes from the form's intent, for the scheduleCode extra below.
        BusSchedule schedule = confirm.getIntent().getParcelableExtra("BusSchedule");
        BusPayActivity pay = payScreen(confirm);
        // Every reply closes the dialogs of all screens: the pay screen loads before the cancel is asked.
        until(() -> count(pay.findViewById(R.id.lvUp)) == 3);
        // Built like an intent from the orders list, with the order number as digits and the user
        // id passed as an int.
        Intent fromList = new Intent(pay, BusOrderDetailsActivity.class).putExtra("scheduleCode", schedule.getScheduleCode())
                .putExtra("orderNo", text(pay, R.id.tvOrderNo).replaceAll("[^0-9]", ""))
                .putExtra("userId", Integer.parseInt(login().getUserId()));
        BusOrderDetailsActivity details = start(fromList);
        until(() -> details.findViewById(R.id.btnCancel).isShown());
        tap(details, R.id.btnCancel);
        confirm(details);
        until(details::isFinishing);
        // Opened again after the cancel, the same order shows as closed.
        BusOrderDetailsActivity closed = start(fromList);
        until(() -> text(closed, R.id.tvProgrss3).equals("订单关闭"));
    }

    /** A failed load of the pay screen reloads from its button; a payment list of WeChat alone, which it drops, leaves nothing to pay with. */
    @Test
    public void payScreenReloadsAndListOfWeChatAloneLeavesNothingToPay() throws Exception {
        AppTestSupport.withWeChatAloneToPayWith(() -> {
            ConfirmOrderActivity confirm = orderForm();
            // The first order-detail load fails, which shows the tips layout with its reload
            // button.
            AppTestSupport.server().failNext("/bus/orderDetail.srv", "9999");
            BusPayActivity pay = payScreen(confirm);
            until(() -> pay.findViewById(R.id.layout_tips).isShown());
            tap(pay, R.id.btnToDo);
            ListView types = pay.findViewById(R.id.lvUp);
            // The list takes the height of its rows once they arrive: none.
            until(() -> types.getLayoutParams().height == 0);
            tap(pay, R.id.btnPay);
            idle();
            // With nothing to pay with, pay does not leave the screen.
            assertFalse(pay.isFinishing());
        });
    }

    /** Details opened on a paid answer poll the order while the server has it unpaid; closed, their countdown stops. */
    @Test
    public void pollingDetailsKeepOneCountdownAndStopItWhenClosed() throws Exception {
        BusPayActivity pay = payScreen(orderForm());
        until(() -> count(pay.findViewById(R.id.lvUp)) == 3);
        // The pay task answers paid, but the server still has the order unpaid, so the details
        // screen keeps polling.
        PayTask.setAnswer("resultStatus={9000};memo={};result={}");
        try {
            tap(pay, R.id.btnPay);
            until(() -> shadowOf(pay).peekNextStartedActivity() != null);
        } finally {
            PayTask.setAnswer(PayTask.UNPAID);
        }
        // The details screen is built by a controller from the started intent, so the test can
        // pause, stop and destroy it itself.
        ActivityController<BusOrderDetailsActivity> details =
                Robolectric.buildActivity(BusOrderDetailsActivity.class, shadowOf(pay).getNextStartedActivity()).setup();
        View screen = details.get().getWindow().getDecorView();
        until(() -> screen.findViewById(R.id.layout_remain).isShown());
        // The order number is blanked, and three seconds later a poll has written it back.
        type(screen, R.id.tvOrderNo, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> !text(screen, R.id.tvOrderNo).isEmpty());
        // After destroy, the countdown's seconds stay the same for two more seconds.
        details.pause().stop().destroy();
        String seconds = text(screen, R.id.tvM2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(seconds, text(screen, R.id.tvM2));
    }

    /** The order form of tomorrow's first airport bus, the user of the seed logged in. */
    private static ConfirmOrderActivity orderForm() throws Exception {
        // Logs in first, so that order leads straight to the form and not to the login screen.
        login();
        SpecialOfferActivity offer = firstScheduleOfTomorrow(screen(R.string.airport_line));
        return via(offer, R.id.btnOrder);
    }

    private static BusPayActivity payScreen(ConfirmOrderActivity confirm) throws Exception {
        // Valid contact fields, so pay passes the form's checks.
        type(confirm, R.id.contact_name, "王五");
        type(confirm, R.id.contact_phone, "13700137000");
        return via(confirm, R.id.btnPay);
    }

    /** The day after today on this line list, and a tap on its first schedule. */
    private static SpecialOfferActivity firstScheduleOfTomorrow(FragmentActivity host) throws Exception {
        View frag = frag(host);
        ListView rows = pullList(frag);
        // Today's rows are waited for before the day changes, so their late reply can't replace
        // tomorrow's.
        until(() -> count(rows) > 0);
        tap(frag, R.id.tvNextDay);
        String tomorrow = DateTimeUtil.addDay(DateTimeUtil.getSysDateYMD(), 1);
        // Row 0 must carry tomorrow's start date, not just any row.
        until(() -> count(rows) > 0 && tomorrow.equals(((BusSchedule) adapter(rows).getItem(0)).getStartDate()));
        return via(host, row(rows, 0).findViewById(R.id.layout_container));
    }

    private static BaiduMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.map_view)).getMap();
    }
}
