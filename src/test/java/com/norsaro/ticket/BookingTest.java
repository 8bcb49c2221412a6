package com.norsaro.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Booking a schedule: login, passengers, the ticket picker, fares, children and a coupon. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
    }

    @Test
    public void bookingAsksLoginThenMakesTheOrder() throws Exception {
        TicketListActivity tickets = Screens.tomorrow("深圳", "广州");
        ListView rows = tickets.findViewById(R.id.pullList);
        Screens.row(rows, R.id.tvDeparture_time, "09:30").findViewById(R.id.layout_container).performClick();
        LoginActivity login = Screens.await(tickets, LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_name)).setText("13800138000");
        ((EditText) login.findViewById(R.id.pwd)).setText("123456");
        login.findViewById(R.id.login).performClick();
        BookTicketActivity book = Screens.await(login, BookTicketActivity.class);
        assertEquals("福田汽车站", Screens.text(book, R.id.tvBeStation));
        assertEquals("09:30", Screens.text(book, R.id.tvTime));

        book.findViewById(R.id.layout_addPassenger).performClick();
        PassengersActivity passengers = Screens.next(book, PassengersActivity.class);
        ListView people = passengers.findViewById(R.id.swipelistview);
        AppTestSupport.idleUntil(() -> people.getAdapter().getCount() >= 2);
        add(passengers, "赵六", "110101198505123027");
        int before = people.getAdapter().getCount();
        Screens.row(people, R.id.tvFullname, "赵六").findViewById(R.id.btn_del).performClick();
        AppTestSupport.idleUntil(() -> people.getAdapter().getCount() == before - 1);
        add(passengers, "王五", "110101199003072017");
        Screens.check(people, "张三");
        Screens.check(people, "王五");
        passengers.findViewById(R.id.layout_right).performClick();
        Screens.idle();
        assertTrue(passengers.isFinishing());
        ListView chosen = book.findViewById(R.id.list);
        assertEquals(2, chosen.getAdapter().getCount());
        assertEquals("张三", Screens.text(book, R.id.tvPicker));
        assertEquals("150", Screens.text(book, R.id.tvTotalPrice));

        EditPassengersActivity edit = edit(book, "王五");
        assertTrue(edit.findViewById(R.id.layout_buy_insurance).isShown());
        edit.findViewById(R.id.tvBuy_insurance).performClick();
        ListView counts = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        counts.getAdapter().getView(1, null, counts).performClick();
        assertEquals("购买1份保险（3元/份）", Screens.text(edit, R.id.tvBuy_insurance));
        save(edit, "13700137001");
        View wang = Screens.row(chosen, R.id.tvName, "王五");
        assertEquals("保险3元×1份", ((TextView) wang.findViewById(R.id.tvInsurance)).getText().toString());
        assertEquals("155", Screens.text(book, R.id.tvTotalPrice));
        halfFare(wang);
        assertEquals("118", Screens.text(book, R.id.tvTotalPrice));

        pick(book, "王五");
        assertEquals("13700137001", Screens.text(book, R.id.tvMobile));
        assertEquals("110101199003072017", Screens.text(book, R.id.tvIDCard));
        ((CompoundButton) book.findViewById(R.id.cbXieTong)).setChecked(true);
        assertEquals("1", Screens.text(book, R.id.tvXTCount));
        book.findViewById(R.id.layoutQuan).performClick();
        CouponActivity coupons = Screens.await(book, CouponActivity.class);
        Screens.row(coupons.findViewById(R.id.coupon_listview), R.id.coupon_limit, "满50").performClick();
        Screens.idle();
        assertEquals("10元", Screens.text(book, R.id.tvQuan));
        assertEquals("108", Screens.text(book, R.id.tvTotalPrice));

        book.findViewById(R.id.btnPay).performClick();
        PayActivity pay = Screens.await(book, PayActivity.class);
        assertTrue(book.isFinishing());
        AppTestSupport.idleUntil(() -> Screens.text(pay, R.id.amount_payable).equals("108"));
        assertEquals("(共1人)", Screens.text(pay, R.id.tvTicketCount));
        Screens.cancel(pay.getIntent().getStringExtra("orderId"), Screens.text(pay, R.id.tvOrderNo).replace("订单号：", ""));
    }

    @Test
    public void pickerChosenOnItsScreenFollowsEditAndDelete() throws Exception {
        BookTicketActivity book = Screens.book();
        book.findViewById(R.id.layout_addPassenger).performClick();
        PassengersActivity passengers = Screens.next(book, PassengersActivity.class);
        ListView people = passengers.findViewById(R.id.swipelistview);
        AppTestSupport.idleUntil(() -> people.getAdapter().getCount() >= 2);
        add(passengers, "孙七", "110101198808081012");
        Screens.check(people, "张三");
        Screens.check(people, "孙七");
        passengers.findViewById(R.id.layout_right).performClick();
        pick(book, "孙七");

        PassengersActivity again = pick(book, null);
        View sun = Screens.row(again.findViewById(R.id.swipelistview), R.id.tvFullname, "孙七");
        assertTrue(((CheckBox) sun.findViewById(R.id.checkbox)).isChecked());
        Screens.close(again);
        save(edit(book, "孙七"), "13600136000");
        assertEquals("13600136000", Screens.text(book, R.id.tvMobile));

        book.findViewById(R.id.layout_addPassenger).performClick();
        PassengersActivity delete = Screens.next(book, PassengersActivity.class);
        ListView list = delete.findViewById(R.id.swipelistview);
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() >= 3);
        Screens.row(list, R.id.tvFullname, "孙七").findViewById(R.id.btn_del).performClick();
        AppTestSupport.idleUntil(() -> ((ListView) book.findViewById(R.id.list)).getAdapter().getCount() == 1);
        assertEquals("", Screens.text(book, R.id.tvPicker));
        assertEquals("", Screens.text(book, R.id.tvMobile));
    }

    @Test
    public void fareChangeCountsForTheCouponsOffered() throws Exception {
        BookTicketActivity book = Screens.book();
        book.findViewById(R.id.layout_addPassenger).performClick();
        PassengersActivity passengers = Screens.next(book, PassengersActivity.class);
        ListView people = passengers.findViewById(R.id.swipelistview);
        AppTestSupport.idleUntil(() -> people.getAdapter().getCount() >= 2);
        Screens.check(people, "张三");
        passengers.findViewById(R.id.layout_right).performClick();
        Screens.idle();
        assertEquals("75", Screens.text(book, R.id.tvTotalPrice));
        halfFare(Screens.row(book.findViewById(R.id.list), R.id.tvName, "张三"));
        assertEquals("38", Screens.text(book, R.id.tvTotalPrice));
        book.findViewById(R.id.layoutQuan).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(book).peekNextStartedActivity() != null
                || "没有可使用的优惠券".equals(ShadowToast.getTextOfLatestToast()));
        Intent coupons = shadowOf(book).getNextStartedActivity();
        List<CouponEntity> offered = coupons == null ? List.of() : coupons.<CouponEntity>getParcelableArrayListExtra("Coupons");
        for (CouponEntity coupon : offered) {
            assertTrue(Double.parseDouble(coupon.getLimitUsePrice()) <= 38);
        }
    }

    @Test
    public void bookingRefusesMissingOrWrongDetails() throws Exception {
        BookTicketActivity book = Screens.book();
        book.findViewById(R.id.btnPay).performClick();
        assertEquals("请添加乘客", ShadowToast.getTextOfLatestToast());
        book.findViewById(R.id.layout_addPassenger).performClick();
        PassengersActivity passengers = Screens.next(book, PassengersActivity.class);
        ListView people = passengers.findViewById(R.id.swipelistview);
        AppTestSupport.idleUntil(() -> people.getAdapter().getCount() >= 2);
        passengers.findViewById(R.id.layout_add).performClick();
        EditPassengersActivity add = Screens.next(passengers, EditPassengersActivity.class);
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入乘车人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etPassenger)).setText("张三");
        ((EditText) add.findViewById(R.id.etCredentialsno)).setText("440301199001011235");
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etCredentialsno)).setText("440301199001011234");
        ((EditText) add.findViewById(R.id.etMobiel_number)).setText("1380013800");
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etMobiel_number)).setText("13800138000");
        add.findViewById(R.id.btnSave).performClick();
        AppTestSupport.idleUntil(() -> "该证件号码的乘客已存在".equals(ShadowToast.getTextOfLatestToast()));
        Screens.close(add);

        Screens.check(people, "李四");
        passengers.findViewById(R.id.layout_right).performClick();
        Screens.idle();
        book.findViewById(R.id.btnPay).performClick();
        assertEquals("请填写正确的取票人身份证号码", ShadowToast.getTextOfLatestToast());
        pick(book, "张三");
        AppTestSupport.server().failNext("/order/confirmOrder.srv", "9999");
        book.findViewById(R.id.btnPay).performClick();
        assertTrue(!book.findViewById(R.id.btnPay).isEnabled());
        AppTestSupport.idleUntil(() -> book.findViewById(R.id.btnPay).isEnabled());
        assertEquals("服务器繁忙，请稍后再试", Screens.message(book));
        assertTrue(!book.isFinishing());
    }

    /** Adds a passenger on the passengers screen. */
    static void add(PassengersActivity passengers, String name, String certificateNo) throws Exception {
        passengers.findViewById(R.id.layout_add).performClick();
        EditPassengersActivity add = Screens.next(passengers, EditPassengersActivity.class);
        ((EditText) add.findViewById(R.id.etPassenger)).setText(name);
        ((EditText) add.findViewById(R.id.etCredentialsno)).setText(certificateNo);
        save(add, "13700137000");
    }

    static void save(EditPassengersActivity edit, String mobile) throws Exception {
        ((EditText) edit.findViewById(R.id.etMobiel_number)).setText(mobile);
        edit.findViewById(R.id.btnSave).performClick();
        AppTestSupport.idleUntil(edit::isFinishing);
    }

    static EditPassengersActivity edit(BookTicketActivity book, String name) {
        Screens.row(book.findViewById(R.id.list), R.id.tvName, name).findViewById(R.id.layout_contain).performClick();
        return Screens.next(book, EditPassengersActivity.class);
    }

    /** Chooses the ticket picker on its own screen. */
    static PassengersActivity pick(BookTicketActivity book, String name) throws Exception {
        book.findViewById(R.id.layout_Picker).performClick();
        PassengersActivity picker = Screens.next(book, PassengersActivity.class);
        ListView people = picker.findViewById(R.id.swipelistview);
        AppTestSupport.idleUntil(() -> people.getAdapter().getCount() >= 2);
        if (name != null) {
            Screens.check(people, name);
            Screens.idle();
            assertEquals(name, Screens.text(book, R.id.tvPicker));
        }
        return picker;
    }

    static void halfFare(View passenger) {
        passenger.findViewById(R.id.tvUserType).performClick();
        AlertDialog fare = ShadowAlertDialog.getLatestAlertDialog();
        fare.getListView().performItemClick(null, 1, 1);
        fare.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }
}
