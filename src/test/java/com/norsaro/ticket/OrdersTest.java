/*
 * Tests the orders tab of the main screen and the screens it leads to, under Robolectric. setUp
 * logs in and makes one order for each schedule in tomorrow's 深圳 to 广州 list. Ticket orders go into
 * tickets, and the first schedule with interface id "64" becomes bus, which is then marked paid on
 * the test server. The helpers find orders by order number in the adapter that ordersTab stores in
 * the fields, and pull calls the list's refresh listener directly. The tests cover paging, reloads
 * after a cancel or delete, monthly history, paying, order details with QR and bar codes read back
 * through ZXing, refunds, the login prompt and load failures.
 */
package com.norsaro.ticket;

import static com.norsaro.AppTestSupport.idleUntil;
import static com.norsaro.ticket.Screens.click;
import static com.norsaro.ticket.Screens.confirm;
import static com.norsaro.ticket.Screens.next;
import static com.norsaro.ticket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.AppTestSupport;
import com.norsaro.activity.BusOrderDetailsActivity;
import com.norsaro.activity.LoginActivity;
import com.norsaro.activity.MainActivity;
import com.norsaro.activity.MyFragmentActivity;
import com.norsaro.activity.OrderDetailsActivity;
import com.norsaro.activity.PayActivity;
import com.norsaro.activity.RefundActivity;
import com.norsaro.activity.RefundDetailActivity;
import com.norsaro.config.BaseConfig;
import com.norsaro.model.OrderEntity;
import com.norsaro.model.OrderInfo;
import com.norsaro.model.RefundOrder;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.UserInfo;
import com.norsaro.model.WebResult;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.wedgets.popwindow.BarCodePopWindow;
import com.sz12308.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The orders tab: pages, refresh, history by month, cancel, pay, delete, details and refunds. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private UserInfo user;
    /** Ten ticket orders, oldest first, and one city-line bus order, paid: the newest eleven of the user's. */
    private final List<OrderInfo> tickets = new ArrayList<>();
    private OrderInfo bus;
    /**
     * main, pull and orders are set by ordersTab, and indexOf, row, state, details and pull all
     * read them. ordersTab must therefore run first in every test.
     */
    private MainActivity main;
    private PullToRefreshListView pull;
    private ListAdapter orders;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        user = Screens.login();
        ListView rows = Screens.tomorrow("深圳", "广州").findViewById(R.id.pullList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            ScheduleInfo schedule = (ScheduleInfo) rows.getAdapter().getItem(i);
            // Schedules with interface id "64" are kept apart: only the first of them is ordered,
            // as bus, and any later ones get no order.
            if (!"64".equals(schedule.getInterfaceId())) tickets.add(Screens.order(user, schedule));
            else if (bus == null) bus = Screens.order(user, schedule);
        }
        AppTestSupport.server().markPaid(bus.getOrderNo());
    }

    @Test
    public void ordersTabPagesActsShowsHistoryAndRefunds() throws Exception {
        OrderInfo paid = tickets.get(0), cancelled = tickets.get(1), unpaid = tickets.get(2), toPay = tickets.get(3);
        Screens.cancel(cancelled.getOrderId(), cancelled.getOrderNo());
        // Moving the cancelled order's start date to yesterday turns it into a past order. Its row
        // then hides cancel and offers delete, as checked below.
        AppTestSupport.server().order(cancelled.getOrderNo()).put("startDate", DateTimeUtil.addDay(DateTimeUtil.getSysDateYMD(), -1));
        View tab = ordersTab();
        // The first page lists the newest order first, so its top row is tickets.get(9), the last
        // ticket ordered.
        assertEquals(tickets.get(9).getOrderNo(), ((OrderEntity) orders.getItem(0)).getOrderNo());
        pull(false);
        idleUntil(() -> orders.getCount() > 10);
        // Pulling up loads the next page, where the oldest order, tickets.get(0), appears past
        // index 9. Pulling down then reloads only the first 10.
        assertTrue(indexOf(paid) > 9);
        pull(true);
        idleUntil(() -> orders.getCount() == 10);

        // Paying from the row opens PayActivity for that order number. Closing it leaves the other
        // unpaid order still shown as 待支付.
        row(toPay).findViewById(R.id.btnPay).performClick();
        PayActivity pay = next(main, PayActivity.class);
        idleUntil(() -> ((ListView) pay.findViewById(R.id.lvUp)).getAdapter().getCount() == 3);
        assertEquals("订单号：" + toPay.getOrderNo(), text(pay, R.id.tvOrderNo));
        Screens.close(pay);
        assertEquals("待支付", state(unpaid));
        row(unpaid).findViewById(R.id.btnCancel).performClick();
        // Cancel asks for confirmation first. The row's state is then polled until it reads 已取消.
        confirm(main);
        idleUntil(() -> "已取消".equals(state(unpaid)));
        View old = row(cancelled);
        assertEquals(View.GONE, old.findViewById(R.id.btnCancel).getVisibility());
        old.findViewById(R.id.btnDel).performClick();
        confirm(main);
        idleUntil(() -> indexOf(cancelled) < 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        OrderInfo shown = tickets.get(4);
        // tickets.get(4) is still unpaid, so its details show layout_remain. Cancelling there
        // finishes the details screen, and the tab's row turns to 已取消.
        OrderDetailsActivity details = details(shown);
        idleUntil(() -> details.findViewById(R.id.layout_remain).isShown());
        assertEquals("1", text(details, R.id.tvH1));
        click(details, R.id.btnCancel);
        confirm(details);
        idleUntil(() -> details.isFinishing() && "已取消".equals(state(shown)));

        // History opens on the previous month, which has no orders. The next month lists the 10
        // orders, and going past the current month is refused with a toast.
        click(tab.findViewById(R.id.layout_right));
        MyFragmentActivity history = next(main, MyFragmentActivity.class);
        View month = history.getSupportFragmentManager().findFragmentByTag("OrderListFrag").getView();
        idleUntil(() -> month.findViewById(R.id.layout_tips).isShown());
        assertEquals("没有历史订单", text(month, R.id.tvTips));
        assertEquals(DateTimeUtil.preMonth(DateTimeUtil.getSysDateYM()), text(month, R.id.tvCurDay));
        click(month.findViewById(R.id.tvNextMonth));
        ListAdapter monthOrders = adapter(month.findViewById(R.id.pullList));
        idleUntil(() -> monthOrders.getCount() == 10);
        click(month.findViewById(R.id.tvNextMonth));
        assertEquals("亲,只能查询小于或等于本月的数据哦", ShadowToast.getTextOfLatestToast());
        Screens.close(history);

        // The bus order leads to the refund rules, with three fee tips. Agreeing opens the refund
        // form for one ticket, which refuses an empty reason. A reason is then chosen from the
        // popup and the request confirmed, until the toast and the row state 退款成功 appear.
        row(bus).findViewById(R.id.layout_Container).performClick();
        BusOrderDetailsActivity busDetails = next(main, BusOrderDetailsActivity.class);
        idleUntil(() -> busDetails.findViewById(R.id.layout_right).isShown());
        click(busDetails, R.id.layout_right);
        RefundActivity rules = next(busDetails, RefundActivity.class);
        idleUntil(() -> !rules.findViewById(R.id.layout_loading).isShown());
        assertEquals("离开车时间24小时前办理退票,按票面额10%计收退票费;", text(rules, R.id.refund_tip_1));
        assertEquals("离开车时间2-24小时以内办理退票,按票面额20%计收退票费;", text(rules, R.id.refund_tip_2));
        assertEquals("发车后办理退票,按票面额50%收取退票费;", text(rules, R.id.refund_tip_3));
        click(rules, R.id.agree_btn);
        RefundDetailActivity refund = next(rules, RefundDetailActivity.class);
        assertEquals("(共1张)", text(refund, R.id.ticket_acount));
        click(refund, R.id.btn_refund);
        assertEquals("退款原因不能为空", ShadowToast.getTextOfLatestToast());
        click(refund, R.id.refund_reason);
        click(Screens.row(Screens.popup().getContentView().findViewById(R.id.reason_listView), R.id.city_name, "不想购买了"));
        click(refund, R.id.btn_refund);
        confirm(refund);
        idleUntil(() -> "申请退票成功".equals(ShadowToast.getTextOfLatestToast()) && "退款成功".equals(state(bus)));
    }

    @Test
    public void reloadsAfterCancelOrDeleteStartFromTheFirstPage() throws Exception {
        // first and second are the two newest ticket orders, at the top of page one.
        OrderInfo first = tickets.get(9), second = tickets.get(8);
        ordersTab();
        pull(false);
        idleUntil(() -> orders.getCount() > 10);
        row(first).findViewById(R.id.btnCancel).performClick();
        confirm(main);
        idleUntil(() -> "已取消".equals(state(first)));
        // Two pages were loaded before the cancel, but the list is back to 10 rows, so the reload
        // restarts from the first page. The same holds below for a cancel from details and for a
        // delete.
        assertEquals(10, orders.getCount());

        pull(false);
        idleUntil(() -> orders.getCount() > 10);
        OrderDetailsActivity details = details(second);
        idleUntil(() -> details.findViewById(R.id.layout_remain).isShown());
        click(details, R.id.btnCancel);
        confirm(details);
        idleUntil(() -> "已取消".equals(state(second)));
        assertEquals(10, orders.getCount());

        // The start date is moved back a day on the server, so after the pull down this cancelled
        // order's row shows its delete button.
        AppTestSupport.server().order(second.getOrderNo()).put("startDate", DateTimeUtil.addDay(DateTimeUtil.getSysDateYMD(), -1));
        pull(true);
        idleUntil(() -> View.VISIBLE == row(second).findViewById(R.id.btnDel).getVisibility());
        pull(false);
        idleUntil(() -> orders.getCount() > 10);
        row(second).findViewById(R.id.btnDel).performClick();
        confirm(main);
        idleUntil(() -> indexOf(second) < 0);
        assertEquals(10, orders.getCount());
    }

    @Test
    public void detailsShowCodesShareAndRefundProgress() throws Exception {
        OrderInfo paid = tickets.get(9), refunded = tickets.get(8);
        AppTestSupport.server().markPaid(paid.getOrderNo());
        AppTestSupport.server().markPaid(refunded.getOrderNo());
        AppTestSupport.server().order(paid.getOrderNo()).put("barCode", "GZ 0001/A");
        // Screens.send calls refundOrder directly through WebAPI for the second order, with the
        // reason 不想购买了. Its details then show the refund progress.
        Screens.send(new TypeReference<WebResult<RefundOrder>>() {
        }, reply -> new WebAPI().refundOrder(refunded.getOrderNo(), Integer.parseInt(user.getUserId()), "1", "不想购买了", "", reply));
        ordersTab();
        assertEquals("支付成功", state(paid));
        assertEquals(View.VISIBLE, row(paid).findViewById(R.id.imgBarCode).getVisibility());
        OrderDetailsActivity details = details(paid);
        idleUntil(() -> "分享给好友".equals(text(details, R.id.btnDo)));
        assertEquals(View.GONE, details.findViewById(R.id.layout_remain).getVisibility());
        click(details, R.id.btnDo);
        click(details, R.id.layoutQrCode);
        // The QR popup shows its logo. The bar code popup has none, and its code must read back as
        // the barCode set on the server.
        assertCode(true);
        Screens.popup().dismiss();
        click(details, R.id.layoutBarCode);
        assertEquals("GZ 0001/A", decode(assertCode(false)));
        new BarCodePopWindow(details).showPop(details.findViewById(R.id.layout_contain), "", true);
        idleUntil(() -> details.getSupportFragmentManager().findFragmentByTag("FragmentDialog") == null);
        Screens.close(details);

        OrderDetailsActivity refund = details(refunded);
        idleUntil(() -> refund.findViewById(R.id.layout_tkstate).isShown());
        assertTrue(refund.findViewById(R.id.tvTkwc).isEnabled());
        assertFalse(refund.findViewById(R.id.tvTkz).isEnabled());
    }

    @Test
    public void ordersTabAsksLoginReloadsFailuresAndStopsAtTheLastPage() throws Exception {
        // Writing null into the USERINFO config logs the user out. ordersTab(false) does not wait
        // for rows, because the tab shows the login tip instead.
        new BaseConfig<UserInfo>(RuntimeEnvironment.getApplication(), "USERINFO").updateObject(null);
        View tab = ordersTab(false);
        assertEquals("登录后才能查看订单", text(tab, R.id.tvTips));
        click(tab.findViewById(R.id.btnToDo));
        Screens.login(next(main, LoginActivity.class));
        // After logging in through btnToDo, the tab loads its first page by itself.
        idleUntil(() -> orders.getCount() == 10 && !tab.findViewById(R.id.layout_loading).isShown());

        // The failed myOrderList call on the pull down shows the 数据加载失败 tip, and btnToDo retries
        // the load.
        AppTestSupport.server().failNext("/user/myOrderList.srv", "9999");
        pull(true);
        idleUntil(() -> tab.findViewById(R.id.layout_tips).isShown());
        assertEquals("数据加载失败", text(tab, R.id.tvTips));
        click(tab.findViewById(R.id.btnToDo));
        idleUntil(() -> !tab.findViewById(R.id.layout_loading).isShown());
        AppTestSupport.server().failNext("/order/releaseOrder.srv", "9999");
        row(tickets.get(9)).findViewById(R.id.btnCancel).performClick();
        confirm(main);
        idleUntil(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Pulls up page after page until the end toast appears. Each step waits for more rows or
        // for that toast, so a page that adds nothing ends the loop. The set then checks that no
        // order number appears twice across the pages.
        while (!"已全部加载完毕".equals(ShadowToast.getTextOfLatestToast())) {
            int shown = orders.getCount();
            pull(false);
            idleUntil(() -> orders.getCount() > shown || "已全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        }
        Set<String> numbers = new HashSet<>();
        for (int i = 0; i < orders.getCount(); i++) numbers.add(((OrderEntity) orders.getItem(i)).getOrderNo());
        assertEquals(orders.getCount(), numbers.size());
    }

    /** The main screen on its orders tab, the first page listed. */
    private View ordersTab() throws Exception {
        return ordersTab(true);
    }

    private View ordersTab(boolean listed) throws Exception {
        main = Screens.main();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Screens.idle();
        View tab = main.getSupportFragmentManager().findFragmentByTag("订单查询").getView();
        pull = tab.findViewById(R.id.pullList);
        orders = adapter(pull);
        // When listed is true, the method waits for the first page of 10 rows before returning.
        if (listed) idleUntil(() -> orders.getCount() == 10);
        return tab;
    }

    static ListAdapter adapter(PullToRefreshListView pull) {
        // The list view wraps its adapter in a HeaderViewListAdapter for its header and footer
        // views, so the orders adapter is unwrapped from it.
        return ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /**
     * Searches by order number and returns -1 when the order is not listed.
     */
    private int indexOf(OrderInfo order) {
        for (int i = 0; i < orders.getCount(); i++) {
            if (order.getOrderNo().equals(((OrderEntity) orders.getItem(i)).getOrderNo())) return i;
        }
        return -1;
    }

    private View row(OrderInfo order) {
        // Builds a fresh row view for the order. Callers need the order to be listed, because an
        // index of -1 is passed on as it is; state checks this first.
        return orders.getView(indexOf(order), null, pull.getRefreshableView());
    }

    private String state(OrderInfo order) {
        return indexOf(order) < 0 ? null : text(row(order), R.id.tvOrderState);
    }

    private OrderDetailsActivity details(OrderInfo order) throws Exception {
        row(order).findViewById(R.id.layout_Container).performClick();
        OrderDetailsActivity details = next(main, OrderDetailsActivity.class);
        // settle gives the details screen time to load before the caller reads it.
        Screens.settle();
        return details;
    }

    /** Pulls the list down (from the top) or up (at the end): Robolectric has no finger, so its listener is called. */
    @SuppressWarnings("unchecked")
    private void pull(boolean down) throws Exception {
        // Reaches the library's private field mOnRefreshListener2 by reflection, so this depends
        // on that field's name in PullToRefreshBase.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pull);
        if (down) listener.onPullDownToRefresh(pull);
        else listener.onPullUpToRefresh(pull);
    }

    /** The code popup on show draws its code: its first row. */
    static View assertCode(boolean qr) throws Exception {
        // The code popup must be showing. Its list's first row is built, and the method waits for
        // the code image to be drawn.
        assertTrue(Screens.popup().isShowing());
        ListView codes = Screens.popup().getContentView().findViewById(R.id.listView);
        View code = codes.getAdapter().getView(0, null, codes);
        idleUntil(() -> ((ImageView) code.findViewById(R.id.imgCode)).getDrawable() != null);
        // Only a QR code shows the logo over it, so the logo is visible for QR and gone for a bar
        // code.
        assertEquals(qr ? View.VISIBLE : View.GONE, code.findViewById(R.id.imgLogo).getVisibility());
        return code;
    }

    /** What a scanner reads from the row's code. */
    static String decode(View code) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.imgCode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the bitmap's ARGB pixels row by row, with the stride equal to the width. ZXing
        // builds a luminance source from them, binarizes it and tries its readers. If no code is
        // found, ZXing's decode throws.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
