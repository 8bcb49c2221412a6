/*
 * Covers the account screens against the test API server: registering, logging in, logging out,
 * recovering a forgotten password by SMS and changing the password. The long test chains these in
 * order, and each step depends on the state the one before left: the registered number, the
 * remembered password, the latest SMS code. Each test starts from a fresh process. Before it runs,
 * a key store provider is installed so that the login screen can encrypt the password it
 * remembers. The two shorter tests check the toasts and the state left behind when input is empty,
 * mismatched or refused by the server.
 */
package com.norsaro.user;

import static com.norsaro.user.Screens.click;
import static com.norsaro.user.Screens.dialog;
import static com.norsaro.user.Screens.idle;
import static com.norsaro.user.Screens.next;
import static com.norsaro.user.Screens.start;
import static com.norsaro.user.Screens.text;
import static com.norsaro.user.Screens.toast;
import static com.norsaro.user.Screens.toastSays;
import static com.norsaro.user.Screens.type;
import static com.norsaro.user.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;

import apiserver.ApiServer;

import com.norsaro.AppTestSupport;
import com.norsaro.activity.AccountActivity;
import com.norsaro.activity.FindPwdActivity;
import com.norsaro.activity.LoginActivity;
import com.norsaro.activity.MainActivity;
import com.norsaro.activity.ModifyPwdActivity;
import com.norsaro.activity.RegistActivity;
import com.norsaro.activity.SettingsActivity;
import com.sz12308.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1, the account: register, log in, forgotten password, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        // Must run before any login screen opens, because remembering a password needs an AES key
        // from the AndroidKeyStore provider.
        FakeAndroidKeyStore.install();
    }

    @Test
    public void registerLogInLogOutForgetAndChangePassword() throws Exception {
        ApiServer server = AppTestSupport.server();
        Screens s = new Screens();
        // 未登录 is the name shown while nobody is logged in.
        assertEquals("未登录", s.userName());
        LoginActivity login = s.open(R.id.layout_user, LoginActivity.class);
        // Both social login buttons answer with a toast in this environment.
        click(login, R.id.imgQQ);
        assertEquals("您还没有安装QQ，无法使用QQ登录", toast());
        click(login, R.id.imgWeibo);
        assertEquals("授权取消", toast());

        String mobile = "13912345678";
        Screens.register(login, mobile, "abc123");
        assertEquals("注册成功，请登录", toast());
        type(login, R.id.user_name, mobile);
        type(login, R.id.pwd, "abc123");
        click(login, R.id.login);
        // The login screen finishing is the sign that the server accepted the credentials.
        AppTestSupport.idleUntil(login::isFinishing);
        assertEquals(mobile, s.userName());
        // A newly started login screen is filled with the remembered password.
        assertEquals("abc123", text(start(LoginActivity.class), R.id.pwd));
        assertFalse("the remembered password is kept only encrypted", login.getSharedPreferences("config", Context.MODE_PRIVATE).getAll().toString().contains("abc123"));

        SettingsActivity settings = s.open(R.id.layout_settings, SettingsActivity.class);
        click(settings, R.id.layout_logout);
        // Logging out waits for the confirmation dialog's positive button.
        dialog(settings).getDialog().findViewById(R.id.btn_positive).performClick();
        idle();
        assertNull(user());
        // Logging out leads to the main screen, which from here on is the one the helper drives.
        s = new Screens(next(settings, MainActivity.class));
        assertEquals("未登录", s.userName());

        // forgotten password: a code, then a new password by SMS
        login = s.open(R.id.layout_user, LoginActivity.class);
        click(login, R.id.forget_pwd);
        FindPwdActivity find = next(login, FindPwdActivity.class);
        type(find, R.id.phone, mobile);
        // The previous code is kept so that the wait below ends only when the server has recorded
        // a new one.
        String before = server.lastSmsCode(mobile);
        click(find, R.id.get_verify);
        AppTestSupport.idleUntil(() -> !before.equals(server.lastSmsCode(mobile)));
        // Retyping the number checks that new text does not re-enable the button while the
        // countdown runs.
        type(find, R.id.phone, mobile);
        assertFalse("no second code during the countdown", find.findViewById(R.id.get_verify).isEnabled());
        type(find, R.id.verify, server.lastSmsCode(mobile));
        click(find, R.id.btnSubmit);
        AppTestSupport.idleUntil(() -> dialog(find) != null);
        dialog(find).getDialog().findViewById(R.id.btn_positive).performClick();
        idle();
        assertTrue(find.isFinishing());
        // Submitting the code makes the server send a new password as the latest SMS, so that
        // value is read back as the password.
        String newPassword = server.lastSmsCode(mobile);
        // The login screen opened earlier is still open under the finished recovery screen, and it
        // is reused here.
        type(login, R.id.pwd, newPassword);
        click(login, R.id.login);
        AppTestSupport.idleUntil(login::isFinishing);

        // a changed password logs out and asks for a login without the old password
        AccountActivity account = s.open(R.id.layout_user, AccountActivity.class);
        click(account, R.id.layout_right);
        ModifyPwdActivity modify = next(account, ModifyPwdActivity.class);
        type(modify, R.id.etOldpwd, newPassword);
        type(modify, R.id.etNewpwd, "xyz789");
        type(modify, R.id.etRepwd, "xyz789");
        click(modify, R.id.btnSave);
        AppTestSupport.idleUntil(modify::isFinishing);
        // Saving a new password leaves nobody logged in.
        assertNull(user());
        LoginActivity relogin = next(modify, LoginActivity.class);
        // The remember box comes back unchecked and the password field empty, so the old password
        // is not offered again.
        assertFalse(((CheckBox) relogin.findViewById(R.id.checkbox)).isChecked());
        assertEquals("", text(relogin, R.id.pwd));
        // logging in again goes on to the main screen
        type(relogin, R.id.pwd, "xyz789");
        click(relogin, R.id.login);
        AppTestSupport.idleUntil(relogin::isFinishing);
        next(relogin, MainActivity.class);
    }

    @Test
    public void loginRefusesEmptyOrWrongInputAndForgetsAnUncheckedPassword() throws Exception {
        LoginActivity login = new Screens().open(R.id.layout_user, LoginActivity.class);
        // With both fields empty, the user name is the first thing checked.
        click(login, R.id.login);
        assertEquals("请输入用户名", toast());
        type(login, R.id.user_name, Screens.MOBILE);
        type(login, R.id.pwd, "654321");
        click(login, R.id.login);
        toastSays("手机号或密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.pwd, Screens.PASSWORD);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(false);
        click(login, R.id.login);
        AppTestSupport.idleUntil(login::isFinishing);
        assertEquals("", text(start(LoginActivity.class), R.id.pwd));
    }

    @Test
    public void registerAndPasswordScreensReportRefusals() throws Exception {
        RegistActivity regist = start(RegistActivity.class);
        type(regist, R.id.phone, "13911112222");
        // The code is requested first, so that the register step below reaches the server.
        click(regist, R.id.bntNext);
        toastSays("验证码已发送，请注意查收");
        type(regist, R.id.yanzhengma, "abcdef");
        type(regist, R.id.pwd, "abc123");
        // The two entries differ by one character; the local check refuses them, shows a toast and
        // clears the password field.
        type(regist, R.id.surepwd, "abc124");
        click(regist, R.id.btnRegister);
        assertEquals("两次输入的密码不一致", toast());
        assertEquals("", text(regist, R.id.pwd));
        type(regist, R.id.pwd, "abc123");
        type(regist, R.id.surepwd, "abc123");
        click(regist, R.id.btnRegister);
        // With matching passwords the request reaches the server, which rejects the made-up code,
        // and the screen stays open.
        toastSays("验证码错误");
        assertFalse(regist.isFinishing());

        FindPwdActivity find = start(FindPwdActivity.class);
        type(find, R.id.phone, "13933334444");
        click(find, R.id.get_verify);
        // An unknown number gets no code, and the button stays enabled because no countdown
        // started.
        toastSays("该手机号未注册");
        assertTrue(find.findViewById(R.id.get_verify).isEnabled());

        new Screens().logIn();
        ModifyPwdActivity modify = start(ModifyPwdActivity.class);
        type(modify, R.id.etOldpwd, "000000");
        type(modify, R.id.etNewpwd, "xyz789");
        type(modify, R.id.etRepwd, "xyz789");
        click(modify, R.id.btnSave);
        toastSays("原密码错误");
        // A wrong old password leaves the logged-in user as it was.
        assertEquals(Screens.MOBILE, user().getUserName());
    }
}
