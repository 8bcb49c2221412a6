/*
 * Drives the pay screen through every answer a payment can get, from an order made with
 * Screens.order. Each test first waits for the payment-type list, then taps a type and the pay
 * button (the payWith helper does both) and reads the dialog, toast or next screen that follows.
 * PayTask.setAnswer decides what an Alipay payment reports, so the test that sets a paid answer
 * relies on tearDown to put the unpaid one back for the tests after it.
 */
package com.norsaro.ticket;

import static com.norsaro.AppTestSupport.idleUntil;
import static com.norsaro.ticket.Screens.click;
import static com.norsaro.ticket.Screens.message;
import static com.norsaro.ticket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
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
        // Runs after every test, so a paid answer set by one test is never what a later test gets
        // from Alipay.
        PayTask.setAnswer(PayTask.UNPAID);
    }

    @Test
    public void payingListsTypesCountsDownAndShowsUnpaid() throws Exception {
        // A null coupon limit books with no coupon, which leaves 75 to pay.
        PayActivity pay = Screens.order(null);
        ListView types = pay.findViewById(R.id.lvUp);
        idleUntil(() -> types.getAdapter().getCount() == 3);
        for (String type : new String[]{"支付宝", "银联支付", "QQ钱包"}) Screens.row(types, R.id.tvTitle, type);
        // The pattern accepts 14 or 15 minutes left, so it still passes if a minute boundary falls
        // between order and check.
        assertTrue(text(pay, R.id.tvTime_remaining).matches("请在1[45]分\\d\\d秒内完成支付.*"));
        assertEquals("75", text(pay, R.id.amount_payable));

        // With PayTask's default unpaid answer, paying by Alipay ends in the unpaid dialog.
        click(pay, R.id.btnPay);
        idleUntil(() -> "订单未支付成功，请重新支付或选择其他支付方式".equals(message(pay)));
        // The positive button only closes the dialog; the screen stays so another type can be
        // tried.
        Screens.dialog(pay).findViewById(R.id.btn_positive).performClick();
        payWith(types, "银联支付", pay);
        // UnionPay is started for a result: that screen is built from the same intent and its
        // result code and data are handed back to the pay screen.
        idleUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        Intent union = shadowOf(pay).getNextStartedActivityForResult().intent;
        Activity uppay = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, union).setup().get();
        shadowOf(pay).receiveResult(union, shadowOf(uppay).getResultCode(), shadowOf(uppay).getResultIntent());
        // Lets the pay screen handle the UnionPay result and post its server request before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Any server reply closes the dialog on show, so the dialog shown last is read.
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("订单未支付成功，请重新支付或选择其他支付方式",
                ((TextView) failed.findViewById(R.id.dialog_message)).getText().toString());
        failed.dismiss();
        payWith(types, "QQ钱包", pay);
        // QQ wallet only raises a toast; nothing is started.
        idleUntil(() -> "不支持qq财付通支付".equals(ShadowToast.getTextOfLatestToast()));

        pay.onBackPressed();
        // Back on an unpaid order asks first, and the negative button keeps the pay screen open.
        assertEquals("订单尚未支付，确认退出吗？", message(pay));
        Screens.dialog(pay).findViewById(R.id.btn_negative).performClick();
        assertFalse(pay.isFinishing());

        payWith(types, "支付宝", pay);
        idleUntil(() -> "订单未支付成功，请重新支付或选择其他支付方式".equals(message(pay)));
        // On the unpaid dialog the negative button gives up paying: the pay screen finishes and
        // the order details open with the remaining-time block shown.
        Screens.dialog(pay).findViewById(R.id.btn_negative).performClick();
        OrderDetailsActivity details = Screens.next(pay, OrderDetailsActivity.class);
        assertTrue(pay.isFinishing());
        idleUntil(() -> details.findViewById(R.id.layout_remain).isShown());
        // Both screens must show the same order number.
        assertEquals(text(pay, R.id.tvOrderNo), text(details, R.id.tvOrderNo));
    }

    @Test
    public void orderDueNothingIsPaidThroughToNoPay() throws Exception {
        PayActivity pay = Screens.order("满0");
        // With the coupon applied nothing is due, so the payment-type title is hidden.
        assertEquals("0", text(pay, R.id.amount_payable));
        assertEquals(View.GONE, pay.findViewById(R.id.tvPayTitle).getVisibility());
        click(pay, R.id.btnPay);
        // Paying nothing goes straight to the details: no countdown block, and a toast saying the
        // ticket password was sent.
        OrderDetailsActivity details = Screens.await(pay, OrderDetailsActivity.class);
        idleUntil(() -> "分享给好友".equals(text(details, R.id.btnDo)));
        assertEquals(View.GONE, details.findViewById(R.id.layout_remain).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("亲,取票密码已发送至您的手机"));
    }

    @Test
    public void failedRepliesShowAndTheCountdownEnds() throws Exception {
        // The first order-status request fails, so the pay screen shows its tips block; btnToDo
        // retries it and the list loads.
        AppTestSupport.server().failNext("/order/orderStatus.srv", "9999");
        PayActivity pay = Screens.order(null);
        assertTrue(pay.findViewById(R.id.layout_tips).isShown());
        click(pay, R.id.btnToDo);
        ListView types = pay.findViewById(R.id.lvUp);
        idleUntil(() -> types.getAdapter().getCount() == 3 && !pay.findViewById(R.id.layout_loading).isShown());
        // A failed Alipay request surfaces as the server-busy toast rather than the unpaid dialog.
        AppTestSupport.server().failNext("/pay/alipay.srv", "9999");
        click(pay, R.id.btnPay);
        idleUntil(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

        // Sixteen minutes outlasts the countdown, which starts at no more than 15, so paying is
        // disabled and the time line is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertFalse(pay.findViewById(R.id.btnPay).isEnabled());
        assertEquals(View.GONE, pay.findViewById(R.id.tvTime_remaining).getVisibility());
    }

    /** A payment list of WeChat alone, which the screen drops, leaves nothing to pay with: paying does nothing. */
    @Test
    public void listOfWeChatAloneLeavesNothingToPay() throws Exception {
        AppTestSupport.withWeChatAloneToPayWith(() -> {
            PayActivity pay = Screens.order(null);
            ListView types = pay.findViewById(R.id.lvUp);
            // The list takes the height of its rows once they arrive: none.
            idleUntil(() -> types.getLayoutParams().height == 0);
            click(pay, R.id.btnPay);
            // With no type to pay with, the pay button leaves the screen where it is.
            assertFalse(pay.isFinishing());
        });
    }

    /** Details opened on a paid answer poll the order while the server has it unpaid; closed, their countdown stops. */
    @Test
    public void pollingDetailsKeepOneCountdownAndStopItWhenClosed() throws Exception {
        PayActivity pay = Screens.order(null);
        idleUntil(() -> ((ListView) pay.findViewById(R.id.lvUp)).getAdapter().getCount() == 3);
        // A resultStatus of 9000 counts as paid, so paying opens the order details.
        PayTask.setAnswer("resultStatus={9000};memo={};result={}");
        click(pay, R.id.btnPay);
        OrderDetailsActivity details = Screens.await(pay, OrderDetailsActivity.class);
        idleUntil(() -> details.findViewById(R.id.layout_remain).isShown());
        ((TextView) details.findViewById(R.id.tvOrderNo)).setText("");
        // The order number is cleared so that its reappearance within the next polls shows the
        // details reloaded the order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> !text(details, R.id.tvOrderNo).isEmpty());
        // Once closed, the seconds field must stay put for two more seconds: a running countdown
        // would change it.
        Screens.close(details);
        String seconds = text(details, R.id.tvM2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(seconds, text(details, R.id.tvM2));
    }

    /**
     * Taps the row whose title starts with this type, then pays; this chooses the type for the
     * next payment.
     */
    static void payWith(ListView types, String type, PayActivity pay) {
        Screens.tap(types, R.id.tvTitle, type, R.id.layout_item);
        click(pay, R.id.btnPay);
    }
}
