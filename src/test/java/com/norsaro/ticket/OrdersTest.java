package com.norsaro.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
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
import com.norsaro.activity.TicketListActivity;
import com.norsaro.config.BaseConfig;
import com.norsaro.model.OrderEntity;
import com.norsaro.model.OrderInfo;
import com.norsaro.model.RefundOrder;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.UserInfo;
import com.norsaro.model.WebResult;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.DateTimeUtil;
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

/** The orders tab: pages, refresh, history by month, cancel, pay, delete, details and refunds. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private UserInfo user;
    private final List<OrderInfo> tickets = new ArrayList<>();
    private OrderInfo bus;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        user = Screens.login();
        TicketListActivity list = Screens.tomorrow("深圳", "广州");
        ListView rows = list.findViewById(R.id.pullList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            ScheduleInfo schedule = (ScheduleInfo) rows.getAdapter().getItem(i);
            if ("64".equals(schedule.getInterfaceId())) {
                if (bus == null) bus = Screens.busOrder(user, schedule);
            } else {
                tickets.add(Screens.ticketOrder(user, schedule));
            }
        }
        AppTestSupport.server().markPaid(bus.getOrderNo());
    }

    @Test
    public void ordersTabPagesActsShowsHistoryAndRefunds() throws Exception {
        OrderInfo paid = tickets.get(0), cancelled = tickets.get(1), unpaid = tickets.get(2), toPay = tickets.get(3);
        AppTestSupport.server().markPaid(paid.getOrderNo());
        Screens.cancel(cancelled.getOrderId(), cancelled.getOrderNo());
        AppTestSupport.server().order(cancelled.getOrderNo()).put("startDate", DateTimeUtil.addDay(DateTimeUtil.getSysDateYMD(), -1));

        MainActivity main = Screens.main();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Screens.idle();
        View tab = main.getSupportFragmentManager().findFragmentByTag("订单查询").getView();
        PullToRefreshListView pull = tab.findViewById(R.id.pullList);
        ListAdapter orders = ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
        AppTestSupport.idleUntil(() -> orders.getCount() == 10);
        assertEquals(tickets.get(tickets.size() - 1).getOrderNo(), ((OrderEntity) orders.getItem(0)).getOrderNo());
        pullUp(pull);
        AppTestSupport.idleUntil(() -> orders.getCount() > 10);
        assertTrue(indexOf(orders, paid) > 9);
        pullDown(pull);
        AppTestSupport.idleUntil(() -> orders.getCount() == 10);

        row(pull, orders, toPay).findViewById(R.id.btnPay).performClick();
        PayActivity pay = Screens.next(main, PayActivity.class);
        AppTestSupport.idleUntil(() -> ((ListView) pay.findViewById(R.id.lvUp)).getAdapter().getCount() == 3);
        assertEquals(toPay.getOrderNo(), Screens.text(pay, R.id.tvOrderNo).replace("订单号：", ""));
        Screens.close(pay);
        View unpaidRow = row(pull, orders, unpaid);
        assertEquals("待支付", ((TextView) unpaidRow.findViewById(R.id.tvOrderState)).getText().toString());
        unpaidRow.findViewById(R.id.btnCancel).performClick();
        Screens.idle();
        Screens.dialog(main).findViewById(R.id.btn_positive).performClick();
        AppTestSupport.idleUntil(() -> "已取消".equals(state(pull, orders, unpaid)));
        View old = row(pull, orders, cancelled);
        assertEquals(View.GONE, old.findViewById(R.id.btnCancel).getVisibility());
        old.findViewById(R.id.btnDel).performClick();
        Screens.idle();
        Screens.dialog(main).findViewById(R.id.btn_positive).performClick();
        AppTestSupport.idleUntil(() -> indexOf(orders, cancelled) < 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        OrderInfo shown = tickets.get(4);
        row(pull, orders, shown).findViewById(R.id.layout_Container).performClick();
        OrderDetailsActivity details = Screens.next(main, OrderDetailsActivity.class);
        AppTestSupport.idleUntil(() -> details.findViewById(R.id.layout_remain).isShown());
        assertEquals("1", Screens.text(details, R.id.tvH1));
        details.findViewById(R.id.btnCancel).performClick();
        Screens.idle();
        Screens.dialog(details).findViewById(R.id.btn_positive).performClick();
        AppTestSupport.idleUntil(details::isFinishing);
        AppTestSupport.idleUntil(() -> "已取消".equals(state(pull, orders, shown)));

        tab.findViewById(R.id.layout_right).performClick();
        MyFragmentActivity history = Screens.next(main, MyFragmentActivity.class);
        View month = history.getSupportFragmentManager().findFragmentByTag("OrderListFrag").getView();
        AppTestSupport.idleUntil(() -> month.findViewById(R.id.layout_tips).isShown());
        assertEquals("没有历史订单", ((TextView) month.findViewById(R.id.tvTips)).getText().toString());
        assertEquals(DateTimeUtil.preMonth(DateTimeUtil.getSysDateYM()), ((TextView) month.findViewById(R.id.tvCurDay)).getText().toString());
        month.findViewById(R.id.tvNextMonth).performClick();
        PullToRefreshListView monthPull = month.findViewById(R.id.pullList);
        ListAdapter monthOrders = ((HeaderViewListAdapter) monthPull.getRefreshableView().getAdapter()).getWrappedAdapter();
        AppTestSupport.idleUntil(() -> monthOrders.getCount() == 10);
        month.findViewById(R.id.tvNextMonth).performClick();
        assertEquals("亲,只能查询小于或等于本月的数据哦", ShadowToast.getTextOfLatestToast());
        Screens.close(history);

        row(pull, orders, bus).findViewById(R.id.layout_Container).performClick();
        BusOrderDetailsActivity busDetails = Screens.next(main, BusOrderDetailsActivity.class);
        AppTestSupport.idleUntil(() -> busDetails.findViewById(R.id.layout_right).isShown());
        busDetails.findViewById(R.id.layout_right).performClick();
        RefundActivity rules = Screens.next(busDetails, RefundActivity.class);
        AppTestSupport.idleUntil(() -> !rules.findViewById(R.id.layout_loading).isShown());
        assertEquals("离开车时间24小时前办理退票,按票面额10%计收退票费;", Screens.text(rules, R.id.refund_tip_1));
        assertEquals("离开车时间2-24小时以内办理退票,按票面额20%计收退票费;", Screens.text(rules, R.id.refund_tip_2));
        assertEquals("发车后办理退票,按票面额50%收取退票费;", Screens.text(rules, R.id.refund_tip_3));
        rules.findViewById(R.id.agree_btn).performClick();
        RefundDetailActivity refund = Screens.next(rules, RefundDetailActivity.class);
        assertEquals("(共1张)", Screens.text(refund, R.id.ticket_acount));
        refund.findViewById(R.id.refund_reason).performClick();
        ListView reasons = Screens.popup().getContentView().findViewById(R.id.reason_listView);
        Screens.row(reasons, R.id.city_name, "不想购买了").performClick();
        refund.findViewById(R.id.btn_refund).performClick();
        Screens.idle();
        Screens.dialog(refund).findViewById(R.id.btn_positive).performClick();
        AppTestSupport.idleUntil(() -> "申请退票成功".equals(ShadowToast.getTextOfLatestToast()));
        AppTestSupport.idleUntil(() -> "退款成功".equals(state(pull, orders, bus)));
    }

    @Test
    public void reloadsAfterCancelStartFromTheFirstPage() throws Exception {
        MainActivity main = Screens.main();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Screens.idle();
        PullToRefreshListView pull = main.getSupportFragmentManager().findFragmentByTag("订单查询").getView().findViewById(R.id.pullList);
        ListAdapter orders = ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
        AppTestSupport.idleUntil(() -> orders.getCount() == 10);
        pullUp(pull);
        AppTestSupport.idleUntil(() -> orders.getCount() > 10);
        OrderInfo first = tickets.get(9), second = tickets.get(8);
        row(pull, orders, first).findViewById(R.id.btnCancel).performClick();
        Screens.idle();
        Screens.dialog(main).findViewById(R.id.btn_positive).performClick();
        AppTestSupport.idleUntil(() -> "已取消".equals(state(pull, orders, first)));
        assertEquals(10, orders.getCount());

        pullUp(pull);
        AppTestSupport.idleUntil(() -> orders.getCount() > 10);
        row(pull, orders, second).findViewById(R.id.layout_Container).performClick();
        OrderDetailsActivity details = Screens.next(main, OrderDetailsActivity.class);
        AppTestSupport.idleUntil(() -> details.findViewById(R.id.layout_remain).isShown());
        details.findViewById(R.id.btnCancel).performClick();
        Screens.idle();
        Screens.dialog(details).findViewById(R.id.btn_positive).performClick();
        AppTestSupport.idleUntil(() -> "已取消".equals(state(pull, orders, second)));
        assertEquals(10, orders.getCount());
    }

    @Test
    public void detailsShowCodesShareAndRefundProgress() throws Exception {
        OrderInfo paid = tickets.get(9), refunded = tickets.get(8);
        AppTestSupport.server().markPaid(paid.getOrderNo());
        AppTestSupport.server().markPaid(refunded.getOrderNo());
        Screens.send(new TypeReference<WebResult<RefundOrder>>() {
        }, reply -> new WebAPI().refundOrder(refunded.getOrderNo(), Integer.parseInt(user.getUserId()), "1", "不想购买了", "", reply));
        MainActivity main = Screens.main();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Screens.idle();
        PullToRefreshListView pull = main.getSupportFragmentManager().findFragmentByTag("订单查询").getView().findViewById(R.id.pullList);
        ListAdapter orders = ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
        AppTestSupport.idleUntil(() -> orders.getCount() == 10);
        View paidRow = row(pull, orders, paid);
        assertEquals("支付成功", ((TextView) paidRow.findViewById(R.id.tvOrderState)).getText().toString());
        assertEquals(View.VISIBLE, paidRow.findViewById(R.id.imgBarCode).getVisibility());
        paidRow.findViewById(R.id.layout_Container).performClick();
        OrderDetailsActivity details = Screens.next(main, OrderDetailsActivity.class);
        AppTestSupport.idleUntil(() -> "分享给好友".equals(Screens.text(details, R.id.btnDo)));
        assertEquals(View.GONE, details.findViewById(R.id.layout_remain).getVisibility());
        details.findViewById(R.id.btnDo).performClick();
        details.findViewById(R.id.layoutQrCode).performClick();
        assertCode(true);
        Screens.popup().dismiss();
        details.findViewById(R.id.layoutBarCode).performClick();
        assertCode(false);
        Screens.close(details);

        row(pull, orders, refunded).findViewById(R.id.layout_Container).performClick();
        OrderDetailsActivity refund = Screens.next(main, OrderDetailsActivity.class);
        AppTestSupport.idleUntil(() -> refund.findViewById(R.id.layout_tkstate).isShown());
        assertTrue(refund.findViewById(R.id.tvTkwc).isEnabled());
        assertTrue(!refund.findViewById(R.id.tvTkz).isEnabled());
    }

    @Test
    public void ordersTabAsksLoginReloadsFailuresAndStopsAtTheLastPage() throws Exception {
        new BaseConfig<UserInfo>(RuntimeEnvironment.getApplication(), "USERINFO").updateObject(null);
        MainActivity main = Screens.main();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Screens.idle();
        View tab = main.getSupportFragmentManager().findFragmentByTag("订单查询").getView();
        assertEquals("登录后才能查看订单", ((TextView) tab.findViewById(R.id.tvTips)).getText().toString());
        tab.findViewById(R.id.btnToDo).performClick();
        LoginActivity login = Screens.next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_name)).setText("13800138000");
        ((EditText) login.findViewById(R.id.pwd)).setText("123456");
        login.findViewById(R.id.login).performClick();
        PullToRefreshListView pull = tab.findViewById(R.id.pullList);
        ListAdapter orders = ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
        AppTestSupport.idleUntil(() -> orders.getCount() == 10 && !tab.findViewById(R.id.layout_loading).isShown());

        AppTestSupport.server().failNext("/user/myOrderList.srv", "9999");
        pullDown(pull);
        AppTestSupport.idleUntil(() -> tab.findViewById(R.id.layout_tips).isShown());
        assertEquals("数据加载失败", ((TextView) tab.findViewById(R.id.tvTips)).getText().toString());
        tab.findViewById(R.id.btnToDo).performClick();
        AppTestSupport.idleUntil(() -> !tab.findViewById(R.id.layout_loading).isShown());

        AppTestSupport.server().failNext("/order/releaseOrder.srv", "9999");
        row(pull, orders, tickets.get(9)).findViewById(R.id.btnCancel).performClick();
        Screens.idle();
        Screens.dialog(main).findViewById(R.id.btn_positive).performClick();
        AppTestSupport.idleUntil(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        while (!"已全部加载完毕".equals(ShadowToast.getTextOfLatestToast())) {
            int shown = orders.getCount();
            pullUp(pull);
            AppTestSupport.idleUntil(() -> orders.getCount() > shown || "已全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(orders.getCount(), new HashSet<>(numbers(orders)).size());
    }

    static List<String> numbers(ListAdapter orders) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < orders.getCount(); i++) numbers.add(((OrderEntity) orders.getItem(i)).getOrderNo());
        return numbers;
    }

    /** The code popup on show draws its code. */
    static void assertCode(boolean qr) throws Exception {
        ListView codes = Screens.popup().getContentView().findViewById(R.id.listView);
        assertTrue(Screens.popup().isShowing());
        View code = codes.getAdapter().getView(0, null, codes);
        AppTestSupport.idleUntil(() -> ((ImageView) code.findViewById(R.id.imgCode)).getDrawable() != null);
        assertEquals(qr ? View.VISIBLE : View.GONE, code.findViewById(R.id.imgLogo).getVisibility());
    }

    static int indexOf(ListAdapter orders, OrderInfo order) {
        for (int i = 0; i < orders.getCount(); i++) {
            if (order.getOrderNo().equals(((OrderEntity) orders.getItem(i)).getOrderNo())) return i;
        }
        return -1;
    }

    static View row(PullToRefreshListView pull, ListAdapter orders, OrderInfo order) {
        return orders.getView(indexOf(orders, order), null, pull.getRefreshableView());
    }

    static String state(PullToRefreshListView pull, ListAdapter orders, OrderInfo order) {
        int i = indexOf(orders, order);
        return i < 0 ? null : ((TextView) row(pull, orders, order).findViewById(R.id.tvOrderState)).getText().toString();
    }

    static void pullUp(PullToRefreshListView pull) throws Exception {
        listener(pull).onPullUpToRefresh(pull);
    }

    static void pullDown(PullToRefreshListView pull) throws Exception {
        listener(pull).onPullDownToRefresh(pull);
    }

    /** The list's pull listener: Robolectric has no finger to pull with. */
    @SuppressWarnings("unchecked")
    static PullToRefreshBase.OnRefreshListener2<ListView> listener(PullToRefreshListView pull) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pull);
    }
}
