package com.norsaro.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norsaro.AppTestSupport;
import com.norsaro.activity.OrderDetailsActivity;
import com.norsaro.activity.PayActivity;
import com.sz12308.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Paying an order: the payment types, the countdown, the stand-ins' answers, a free order, leaving. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
    }

    @After
    public void tearDown() {
        PayTask.setAnswer(PayTask.UNPAID);
    }

    @Test
    public void payingListsTypesCountsDownAndShowsUnpaid() throws Exception {
        PayActivity pay = Screens.order(null);
        ListView types = pay.findViewById(R.id.lvUp);
        AppTestSupport.idleUntil(() -> types.getAdapter().getCount() == 3);
        assertEquals("支付宝", title(types, 0));
        assertEquals("银联支付", title(types, 1));
        assertEquals("QQ钱包", title(types, 2));
        assertTrue(Screens.text(pay, R.id.tvTime_remaining).matches("请在1[45]分\\d\\d秒内完成支付.*"));
        assertEquals("75", Screens.text(pay, R.id.amount_payable));

        pay.findViewById(R.id.btnPay).performClick();
        AppTestSupport.idleUntil(() -> "您已取消支付".equals(dialogMessage(pay)));
        types.getAdapter().getView(1, null, types).findViewById(R.id.layout_item).performClick();
        pay.findViewById(R.id.btnPay).performClick();
        Intent union = awaitStarted(pay);
        Activity uppay = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, union).setup().get();
        shadowOf(pay).receiveResult(union, shadowOf(uppay).getResultCode(), shadowOf(uppay).getResultIntent());
        Screens.idle();
        assertEquals("您已取消支付", Screens.message(pay));
        types.getAdapter().getView(2, null, types).findViewById(R.id.layout_item).performClick();
        pay.findViewById(R.id.btnPay).performClick();
        AppTestSupport.idleUntil(() -> "不支持qq财付通支付".equals(ShadowToast.getTextOfLatestToast()));

        pay.onBackPressed();
        Screens.idle();
        assertEquals("订单尚未支付，确认退出吗？", Screens.message(pay));
        Screens.dialog(pay).findViewById(R.id.btn_negative).performClick();
        assertTrue(!pay.isFinishing());

        PayTask.setAnswer("resultStatus={4000};memo={系统繁忙};result={}");
        types.getAdapter().getView(0, null, types).findViewById(R.id.layout_item).performClick();
        pay.findViewById(R.id.btnPay).performClick();
        AppTestSupport.idleUntil(() -> "订单未支付成功，请重新支付或选择其他支付方式".equals(dialogMessage(pay)));
        Screens.dialog(pay).findViewById(R.id.btn_negative).performClick();
        OrderDetailsActivity details = Screens.next(pay, OrderDetailsActivity.class);
        assertTrue(pay.isFinishing());
        AppTestSupport.idleUntil(() -> !details.findViewById(R.id.layout_loading).isShown());
        assertEquals(Screens.text(pay, R.id.tvOrderNo), Screens.text(details, R.id.tvOrderNo));
        assertTrue(details.findViewById(R.id.layout_remain).isShown());
    }

    @Test
    public void orderDueNothingIsPaidThroughToNoPay() throws Exception {
        PayActivity pay = Screens.order("满0");
        assertEquals("0", Screens.text(pay, R.id.amount_payable));
        assertEquals(View.GONE, pay.findViewById(R.id.tvPayTitle).getVisibility());
        pay.findViewById(R.id.btnPay).performClick();
        OrderDetailsActivity details = Screens.await(pay, OrderDetailsActivity.class);
        assertEquals(1, details.getIntent().getIntExtra("Pay_Status", 0));
        AppTestSupport.idleUntil(() -> !details.findViewById(R.id.layout_loading).isShown());
        assertEquals("分享给好友", Screens.text(details, R.id.btnDo));
        assertEquals(View.GONE, details.findViewById(R.id.layout_remain).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("亲,取票密码已发送至您的手机"));
    }

    @Test
    public void failedRepliesShowAndTheCountdownEnds() throws Exception {
        AppTestSupport.server().failNext("/order/orderStatus.srv", "9999");
        PayActivity pay = Screens.order(null);
        assertTrue(pay.findViewById(R.id.layout_tips).isShown());
        pay.findViewById(R.id.btnToDo).performClick();
        AppTestSupport.idleUntil(() -> "75".equals(Screens.text(pay, R.id.amount_payable)) && !pay.findViewById(R.id.layout_loading).isShown());
        ListView types = pay.findViewById(R.id.lvUp);
        AppTestSupport.idleUntil(() -> types.getAdapter().getCount() == 3);
        AppTestSupport.server().failNext("/pay/alipay.srv", "9999");
        pay.findViewById(R.id.btnPay).performClick();
        AppTestSupport.idleUntil(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertTrue(!pay.findViewById(R.id.btnPay).isEnabled());
        assertEquals(View.GONE, pay.findViewById(R.id.tvTime_remaining).getVisibility());
    }

    static String title(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle)).getText().toString();
    }

    static String dialogMessage(PayActivity pay) {
        try {
            return Screens.message(pay);
        } catch (NullPointerException notYet) {
            return null;
        }
    }

    static Intent awaitStarted(Activity from) throws Exception {
        AppTestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }
}
