/*
 * Tests the ticket booking flow under Robolectric, using the Screens helpers to move between
 * activities and AppTestSupport to reset the process and steer the test server. The main test
 * follows a schedule through login to the booking screen. There it adds, chooses, edits and
 * deletes passengers, and lets insurance and a half fare change the total. It then picks a ticket
 * picker, applies a coupon and pays. Other tests check that the picker follows edits and deletes,
 * that coupons are re-checked after a fare change, that bad input and server failures are refused,
 * and how the passenger and coupon screens handle missing data. The static helpers at the end are
 * shared steps, and each one waits until the app has reacted.
 */
package com.norsaro.ticket;

import static com.norsaro.AppTestSupport.idleUntil;
import static com.norsaro.ticket.Screens.await;
import static com.norsaro.ticket.Screens.click;
import static com.norsaro.ticket.Screens.next;
import static com.norsaro.ticket.Screens.tap;
import static com.norsaro.ticket.Screens.text;
import static com.norsaro.ticket.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsaro.AppTestSupport;
import com.norsaro.activity.BookTicketActivity;
import com.norsaro.activity.CouponActivity;
import com.norsaro.activity.EditPassengersActivity;
import com.norsaro.activity.LoginActivity;
import com.norsaro.activity.PassengersActivity;
import com.norsaro.activity.PayActivity;
import com.norsaro.activity.TicketListActivity;
import com.norsaro.model.CouponEntity;
import com.sz12308.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Booking a schedule: login, passengers, insurance, the ticket picker, fares, children and a coupon. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
    }

    @Test
    public void bookingAsksLoginThenMakesTheOrder() throws Exception {
        TicketListActivity tickets = Screens.tomorrow("深圳", "广州");
        // Tapping the 09:30 schedule while logged out leads to LoginActivity first. After login,
        // the booking screen opens for that schedule, which the departure station then confirms.
        tap(tickets.findViewById(R.id.pullList), R.id.tvDeparture_time, "09:30", R.id.layout_container);
        LoginActivity login = await(tickets, LoginActivity.class);
        Screens.login(login);
        BookTicketActivity book = await(login, BookTicketActivity.class);
        assertEquals("福田汽车站", text(book, R.id.tvBeStation));

        PassengersActivity passengers = Screens.passengers(book, R.id.layout_addPassenger);
        ListView people = passengers.findViewById(R.id.swipelistview);
        add(passengers, "赵六", "110101198505123027");
        // The count is read after the add, so the delete can be checked as exactly one row fewer.
        // The delete finishes asynchronously, which is why the test uses idleUntil.
        int count = people.getAdapter().getCount();
        tap(people, R.id.tvFullname, "赵六", R.id.btn_del);
        idleUntil(() -> people.getAdapter().getCount() == count - 1);
        add(passengers, "王五", "110101199003072017");
        // Tapping the rows marks 张三 and 王五 as chosen, and layout_right returns both to the booking
        // screen. The first chosen passenger becomes the picker, and two full fares of 75 each
        // give 150.
        tap(people, R.id.tvFullname, "张三", R.id.layout_content);
        tap(people, R.id.tvFullname, "王五", R.id.layout_content);
        click(passengers, R.id.layout_right);
        Screens.idle();
        ListView chosen = book.findViewById(R.id.list);
        assertEquals(2, chosen.getAdapter().getCount());
        assertEquals("张三", text(book, R.id.tvPicker));
        assertEquals("150", text(book, R.id.tvTotalPrice));

        EditPassengersActivity edit = edit(book, "王五");
        assertTrue(edit.findViewById(R.id.layout_buy_insurance).isShown());
        click(edit, R.id.tvBuy_insurance);
        // The insurance count choice is a dialog whose content view holds a ListView. Item 1 is
        // one policy, and the label then reads "购买1份保险（3元/份）".
        ListView counts = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        counts.getAdapter().getView(1, null, counts).performClick();
        assertEquals("购买1份保险（3元/份）", text(edit, R.id.tvBuy_insurance));
        save(edit, "13700137001");
        assertEquals("保险3元×1份", text(Screens.row(chosen, R.id.tvName, "王五"), R.id.tvInsurance));
        assertEquals("155", text(book, R.id.tvTotalPrice));
        // Halving 王五's fare takes the total from 155 to 118: the 75 fare becomes 38, so 155 − 75 +
        // 38 = 118.
        halfFare(Screens.row(chosen, R.id.tvName, "王五"));
        assertEquals("118", text(book, R.id.tvTotalPrice));

        // Choosing 王五 as picker fills the mobile and ID number from that passenger. The mobile is
        // the one just saved on the edit screen.
        pick(book, "王五");
        assertEquals("13700137001", text(book, R.id.tvMobile));
        assertEquals("110101199003072017", text(book, R.id.tvIDCard));
        ((CheckBox) book.findViewById(R.id.cbXieTong)).setChecked(true);
        assertEquals("1", text(book, R.id.tvXTCount));
        click(book, R.id.layoutQuan);
        // The 满50 coupon fits the 118 total, and choosing it shows 10元 off, so 118 − 10 = 108.
        tap(await(book, CouponActivity.class).findViewById(R.id.coupon_listview), R.id.coupon_limit, "满50", R.id.layoutItem);
        assertEquals("10元", text(book, R.id.tvQuan));
        assertEquals("108", text(book, R.id.tvTotalPrice));

        click(book, R.id.btnPay);
        PayActivity pay = await(book, PayActivity.class);
        // Paying replaces the booking screen: the booking activity is already finishing once
        // PayActivity is up.
        assertTrue(book.isFinishing());
        idleUntil(() -> text(pay, R.id.amount_payable).equals("108"));
        // Cancels the order this test created. Its id comes from the pay intent, and its number
        // comes from the label with the "订单号：" prefix stripped.
        Screens.cancel(pay.getIntent().getStringExtra("orderId"), text(pay, R.id.tvOrderNo).replace("订单号：", ""));
    }

    /**
     * A picker chosen on its own screen stays checked when the passenger list is reopened from
     * layout_Picker. Editing that passenger updates the mobile shown for the picker, and deleting
     * the passenger clears both the picker and its mobile.
     */
    @Test
    public void pickerChosenOnItsScreenFollowsEditAndDelete() throws Exception {
        BookTicketActivity book = Screens.book();
        PassengersActivity passengers = Screens.passengers(book, R.id.layout_addPassenger);
        add(passengers, "孙七", "110101198808081012");
        Screens.close(passengers);
        Screens.choose(book, "张三", "孙七");
        pick(book, "孙七");
        PassengersActivity again = Screens.passengers(book, R.id.layout_Picker);
        assertTrue(((CheckBox) Screens.row(again.findViewById(R.id.swipelistview), R.id.tvFullname, "孙七")
                .findViewById(R.id.checkbox)).isChecked());
        Screens.close(again);
        save(edit(book, "孙七"), "13600136000");
        assertEquals("13600136000", text(book, R.id.tvMobile));

        PassengersActivity delete = Screens.passengers(book, R.id.layout_addPassenger);
        tap(delete.findViewById(R.id.swipelistview), R.id.tvFullname, "孙七", R.id.btn_del);
        // Deleting 孙七 on the passengers screen leaves only 张三 in the booking screen's chosen list,
        // so the count drops to 1.
        idleUntil(() -> ((ListView) book.findViewById(R.id.list)).getAdapter().getCount() == 1);
        assertEquals("", text(book, R.id.tvPicker));
        assertEquals("", text(book, R.id.tvMobile));
    }

    @Test
    public void fareChangeCountsForTheCouponsOffered() throws Exception {
        BookTicketActivity book = Screens.book();
        Screens.choose(book, "张三");
        assertEquals("75", text(book, R.id.tvTotalPrice));
        halfFare(Screens.row(book.findViewById(R.id.list), R.id.tvName, "张三"));
        assertEquals("38", text(book, R.id.tvTotalPrice));
        click(book, R.id.layoutQuan);
        // Opening the coupons either starts CouponActivity or shows the toast that none apply, and
        // the wait accepts both. With no started activity the offered list is empty. Otherwise
        // every coupon sent must have a limit of at most the new total of 38, which is 75 halved
        // (37.5) shown as 38.
        idleUntil(() -> shadowOf(book).peekNextStartedActivity() != null || "没有可使用的优惠券".equals(ShadowToast.getTextOfLatestToast()));
        Intent coupons = shadowOf(book).getNextStartedActivity();
        List<CouponEntity> offered = coupons == null ? List.of() : coupons.<CouponEntity>getParcelableArrayListExtra("Coupons");
        for (CouponEntity coupon : offered) assertTrue(Double.parseDouble(coupon.getLimitUsePrice()) <= 38);
    }

    @Test
    public void couponBelowItsLimitAfterAFareChangeIsNotSent() throws Exception {
        BookTicketActivity book = Screens.book();
        Screens.choose(book, "张三");
        click(book, R.id.layoutQuan);
        tap(await(book, CouponActivity.class).findViewById(R.id.coupon_listview), R.id.coupon_limit, "满50", R.id.layoutItem);
        // The 满50 coupon takes 10 off the full fare of 75, giving 65.
        assertEquals("65", text(book, R.id.tvTotalPrice));
        halfFare(Screens.row(book.findViewById(R.id.list), R.id.tvName, "张三"));
        // After the fare drops to 38, the coupon's limit of 50 is no longer met. The coupon is
        // dropped, the total returns to the plain 38, and the payment that follows must ask for
        // 38.
        assertEquals("38 不使用优惠券", text(book, R.id.tvTotalPrice) + " " + text(book, R.id.tvQuan));
        click(book, R.id.btnPay);
        PayActivity pay = await(book, PayActivity.class);
        idleUntil(() -> text(pay, R.id.amount_payable).equals("38"));
        Screens.cancel(pay.getIntent().getStringExtra("orderId"), text(pay, R.id.tvOrderNo).replace("订单号：", ""));
    }

    @Test
    public void withoutAScheduleTheScreenCloses() {
        // The intent carries only a start date and no schedule, so the booking screen must finish
        // itself at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookTicketActivity.class).putExtra("startdate", "2026-01-01");
        assertTrue(Screens.start(BookTicketActivity.class, intent).isFinishing());
    }

    @Test
    public void bookingRefusesMissingOrWrongDetails() throws Exception {
        BookTicketActivity book = Screens.book();
        click(book, R.id.btnPay);
        // Paying with no passenger chosen is refused with a toast.
        assertEquals("请添加乘客", ShadowToast.getTextOfLatestToast());
        PassengersActivity passengers = Screens.passengers(book, R.id.layout_addPassenger);
        click(passengers, R.id.layout_add);
        EditPassengersActivity add = next(passengers, EditPassengersActivity.class);
        // Each row holds a name, an ID number, a mobile and the expected refusal, tried in order
        // on the same screen. The two ID numbers differ only in their last digit, and the first of
        // them is refused as wrong; the mobile has ten digits.
        String[][] entries = {{"", "", "", "请输入乘车人姓名"}, {"张三", "440301199001011235", "", "请输入正确的身份证号码"},
                {"张三", "440301199001011234", "1380013800", "请输入正确的手机号码"}};
        for (String[] entry : entries) {
            type(add, R.id.etPassenger, entry[0]);
            type(add, R.id.etCredentialsno, entry[1]);
            save(add, entry[2], entry[3]);
        }
        // The last entry's name and ID number stay typed. Saving them with a valid mobile is then
        // refused, because that ID already belongs to a listed passenger.
        save(add, "13800138000", "该证件号码的乘客已存在");
        Screens.close(add);

        tap(passengers.findViewById(R.id.swipelistview), R.id.tvFullname, "李四", R.id.layout_content);
        click(passengers, R.id.layout_right);
        Screens.idle();
        click(book, R.id.btnPay);
        // With only 李四 chosen, paying is refused over the picker's ID number. Picking 张三 next gets
        // past that check.
        assertEquals("请填写正确的取票人身份证号码", ShadowToast.getTextOfLatestToast());
        pick(book, "张三");
        // failNext makes the next confirmOrder call answer with code 9999. The pay button must
        // come back enabled and the message must be shown, while the screen stays open.
        AppTestSupport.server().failNext("/order/confirmOrder.srv", "9999");
        click(book, R.id.btnPay);
        idleUntil(() -> book.findViewById(R.id.btnPay).isEnabled());
        assertEquals("服务器繁忙，请稍后再试", Screens.message(book));
        assertFalse(book.isFinishing());
    }

    @Test
    public void passengerAndCouponScreensTakeWhatIsMissing() throws Exception {
        Screens.login();
        // the passenger list opened to choose from without a chosen list asks for a choice
        PassengersActivity passengers = Screens.start(PassengersActivity.class,
                new Intent().putExtra("FROM_BOOK", PassengersActivity.SELECT_PASSENGER));
        ListView people = passengers.findViewById(R.id.swipelistview);
        idleUntil(() -> people.getAdapter().getCount() >= 2);
        click(passengers, R.id.layout_right);
        assertEquals("亲,您还没有选择乘客哦!", ShadowToast.getTextOfLatestToast());

        // an edit the server accepts without sending the passenger back just closes the screen
        tap(people, R.id.tvFullname, "张三", R.id.tvEdit);
        EditPassengersActivity edit = next(passengers, EditPassengersActivity.class);
        AppTestSupport.server().failNext("/user/mergePassenger.srv", "0000");
        // save waits until the edit screen is finishing, so this step fails if the 0000 reply
        // leaves the screen open.
        save(edit, "13800138000");

        // a coupon without a platform is listed as not for this app
        CouponEntity coupon = new ObjectMapper().readValue("{\"price\": \"5\", \"limitUsePrice\": \"20\", \"status\": 1}", CouponEntity.class);
        CouponActivity coupons = Screens.start(CouponActivity.class, new Intent().putParcelableArrayListExtra("Coupons", new ArrayList<>(List.of(coupon))));
        // The row is found by its limit text, 满20, which comes from the coupon's limitUsePrice of
        // 20.
        assertEquals("不适用", text(Screens.row(coupons.findViewById(R.id.coupon_listview), R.id.coupon_limit, "满20"), R.id.coupon_used));
    }

    /** Adds a passenger on the passengers screen. */
    static void add(PassengersActivity passengers, String name, String certificateNo) throws Exception {
        // Every passenger added this way gets mobile 13700137000. The method returns once the edit
        // screen finishes.
        click(passengers, R.id.layout_add);
        EditPassengersActivity add = next(passengers, EditPassengersActivity.class);
        type(add, R.id.etPassenger, name);
        type(add, R.id.etCredentialsno, certificateNo);
        save(add, "13700137000");
    }

    /**
     * Types the mobile, saves, and waits until the edit screen finishes. A refused save leaves the
     * screen open, so the wait does not succeed.
     */
    static void save(EditPassengersActivity edit, String mobile) throws Exception {
        type(edit, R.id.etMobiel_number, mobile);
        click(edit, R.id.btnSave);
        idleUntil(edit::isFinishing);
    }

    /** Saves with this mobile number and waits for the refusal. */
    static void save(EditPassengersActivity edit, String mobile, String refusal) throws Exception {
        type(edit, R.id.etMobiel_number, mobile);
        click(edit, R.id.btnSave);
        idleUntil(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
    }

    static EditPassengersActivity edit(BookTicketActivity book, String name) {
        // Taps the passenger's row in the booking screen's chosen list, then returns the edit
        // screen that the tap starts.
        tap(book.findViewById(R.id.list), R.id.tvName, name, R.id.layout_contain);
        return next(book, EditPassengersActivity.class);
    }

    /** Chooses the ticket picker on its own screen. */
    static void pick(BookTicketActivity book, String name) throws Exception {
        PassengersActivity picker = Screens.passengers(book, R.id.layout_Picker);
        tap(picker.findViewById(R.id.swipelistview), R.id.tvFullname, name, R.id.layout_content);
        // After the tap, the booking screen must already show this name as the picker.
        assertEquals(name, text(book, R.id.tvPicker));
    }

    /**
     * Opens the fare type dialog from a passenger row and chooses item 1, the half fare that turns
     * 75 into 38 for the callers. It then presses the positive button, idles, and accepts the
     * confirm button of the dialog that appears next.
     */
    static void halfFare(View passenger) {
        passenger.findViewById(R.id.tvUserType).performClick();
        AlertDialog fare = ShadowAlertDialog.getLatestAlertDialog();
        fare.getListView().performItemClick(null, 1, 1);
        fare.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }
}
