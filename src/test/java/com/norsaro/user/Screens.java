/*
 * Helpers that drive the app's screens as a user would under Robolectric: tapping rows of the
 * user-centre tab, typing, clicking, logging in and registering, and reading texts, toasts,
 * dialogs and the stored user. The flows do not launch the screens they move to. Each step takes
 * the intent the previous screen started and builds that activity from it with next, so the order
 * of taps must match what the app starts. Clicks run the main looper afterwards, and waits for
 * server answers go through AppTestSupport.idleUntil.
 */
package com.norsaro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.norsaro.AppTestSupport;
import com.norsaro.activity.LoginActivity;
import com.norsaro.activity.MainActivity;
import com.norsaro.activity.RegistActivity;
import com.norsaro.activity.WelcomeActivity;
import com.norsaro.config.BaseConfig;
import com.norsaro.fragment.MyFrag;
import com.norsaro.model.UserInfo;
import com.norsaro.model.VersionInfo;
import com.sz12308.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/** The user-centre tab and the screens it opens, driven as a user would. */
final class Screens {
    /**
     * Credentials of the seed user that logIn() signs in with.
     */
    static final String MOBILE = "13800138000";
    static final String PASSWORD = "123456";

    final MainActivity main;
    final MyFrag my;

    /** The main screen with the user-centre tab on show. */
    Screens() {
        this(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    Screens(MainActivity main) {
        this.main = main;
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        my = (MyFrag) main.getSupportFragmentManager().findFragmentByTag("用户中心");
    }

    /** A later start: the splash caches the version and the modules and moves on to the main screen. */
    static Screens afterSplash() throws InterruptedException {
        // A cacheVersion of "1" is stored before the splash starts, so a version cache is already
        // in place.
        new BaseConfig<Map<String, String>>(RuntimeEnvironment.getApplication(), "VERSIONINFO")
                .updateObject(Collections.singletonMap("cacheVersion", "1"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash is taken to be done once the modules are cached and the cached version info
        // has a positive versionCode.
        AppTestSupport.idleUntil(() -> new BaseConfig<Object>(welcome, "MODULES").getObject(Object.class) != null
                && new BaseConfig<VersionInfo>(welcome, "VERSIONINFO").getObject(VersionInfo.class).getVersionCode() > 0);
        // Two seconds of main-looper time pass so any delayed move to the main screen runs before
        // its intent is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return new Screens(next(welcome, MainActivity.class));
    }

    /** Taps a row of the user centre and opens the screen it starts. */
    <T extends Activity> T open(int row, Class<T> screen) {
        // Screens started from the fragment are recorded on the main activity, so the intent is
        // taken from main.
        my.getView().findViewById(row).performClick();
        return next(main, screen);
    }

    String userName() {
        return text(my.getView(), R.id.tvUserName);
    }

    /** Logs the seed user in through the login screen. */
    void logIn() throws InterruptedException {
        logIn(MOBILE, PASSWORD);
    }

    void logIn(String mobile, String password) throws InterruptedException {
        // Expects nobody logged in: the row must lead to the login screen, or next fails.
        LoginActivity login = open(R.id.layout_user, LoginActivity.class);
        type(login, R.id.user_name, mobile);
        type(login, R.id.pwd, password);
        click(login, R.id.login);
        // Login finishes only after the server answers, so on return the user is stored.
        AppTestSupport.idleUntil(login::isFinishing);
    }

    /** Registers this mobile from the login screen: a code from the server, then the password. */
    static void register(LoginActivity login, String mobile, String password) throws Exception {
        click(login, R.id.btnRegist);
        RegistActivity regist = next(login, RegistActivity.class);
        type(regist, R.id.phone, mobile);
        click(regist, R.id.bntNext);
        // The code section shows once the server has answered, so the code can then be read back
        // from the server.
        AppTestSupport.idleUntil(() -> regist.findViewById(R.id.layout_regist).getVisibility() == View.VISIBLE);
        type(regist, R.id.yanzhengma, AppTestSupport.server().lastSmsCode(mobile));
        type(regist, R.id.pwd, password);
        type(regist, R.id.surepwd, password);
        click(regist, R.id.btnRegister);
        AppTestSupport.idleUntil(regist::isFinishing);
    }

    static UserInfo user() {
        // Reflects what the app stored under USERINFO, not what any screen shows.
        return new BaseConfig<UserInfo>(RuntimeEnvironment.getApplication(), "USERINFO").getObject(UserInfo.class);
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Consumes the next started intent, so each call needs its own start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built with that intent so the new screen receives its extras, then run up to shown.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Sets the text only; unlike click, it does not run the main looper.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs posted work so the click's immediate effects show, but server answers still need
        // idleUntil.
        idle();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        // The latest toast of the test, which may be left over from an earlier step.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the server's answer to show as this toast. */
    static void toastSays(String text) throws InterruptedException {
        AppTestSupport.idleUntil(() -> text.equals(toast()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog the activity shows through its FragmentDialog, or null. */
    static DialogFragment dialog(FragmentActivity a) {
        // Idling first applies pending fragment transactions, so a dialog just shown or dismissed
        // is seen.
        idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("FragmentDialog");
    }
}
