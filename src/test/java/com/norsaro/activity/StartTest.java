package com.norsaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.norsaro.AppTestSupport;
import com.norsaro.config.BaseConfig;
import com.norsaro.dao.CitysHelper;
import com.norsaro.model.VersionInfo;
import com.sz12308.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/** The start: splash (guide on a first start), version check, main screen with its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Map<String, Object> version;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        version = (Map<String, Object>) AppTestSupport.server().seed("version");
        version.put("versionCode", 54);
    }

    @Test
    public void firstStartShowsGuideThenMainScreenWithThreeTabs() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.layout_nav).getVisibility());
        // Waits until the reply is cached, then gives any delayed start two seconds, so the null
        // check shows the guide is really waiting.
        AppTestSupport.idleUntil(() -> cachedVersion() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("the guide waits for the user", shadowOf(welcome).getNextStartedActivity());
        for (int page = 0; page < 3; page++) {
            // Three leftward flings, from x 300 to x 100 at velocity -1000, move the guide forward
            // three times, after which imgOpen is visible.
            welcome.onFling(touch(300), touch(100), -1000, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.imgOpen).getVisibility());
        welcome.findViewById(R.id.imgOpen).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals("车票预订", ((TextView) main.findViewById(R.id.tabView)).getText().toString());
        assertEquals("订单查询", ((TextView) main.findViewById(R.id.tvMyorder)).getText().toString());
        assertEquals("用户中心", ((TextView) main.findViewById(R.id.tvMytext)).getText().toString());
        // Waits until CitysHelper's list for 2 has rows before switching tabs.
        AppTestSupport.idleUntil(() -> !CitysHelper.getInstance().getList(2).isEmpty());
        // Index 2 is the third tab, whose fragment is tagged with its title.
        tabs.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("用户中心").isVisible());
    }

    @Test
    public void laterStartMovesOnByItselfAndOffersANewerVersion() throws Exception {
        cacheVersion();
        // The server now offers 60, which is above the 54 cached by the other tests.
        version.put("versionCode", 60);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, welcome.findViewById(R.id.layout_nav).getVisibility());
        // The cached code changes to 60 only once the welcome screen has stored the new reply.
        AppTestSupport.idleUntil(() -> cachedVersion().getVersionCode() == 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The latest popup window of the application is the update prompt shown by the main
        // screen.
        PopupWindow update = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(update.isShowing());
        assertEquals("发现新版本", ((TextView) update.getContentView().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void failedVersionReplyShowsReloadAndReloadAsksAgain() throws Exception {
        cacheVersion();
        // Only the next request to this path fails, with this code; the reload that follows gets a
        // normal reply.
        AppTestSupport.server().failNext("/version/versionCache.srv", "9999");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View tips = welcome.findViewById(R.id.layout_tips);
        AppTestSupport.idleUntil(() -> tips.isShown());
        assertEquals("重新加载", ((TextView) welcome.findViewById(R.id.btnToDo)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // While the reload tips are shown, the screen does not move on.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        welcome.findViewById(R.id.btnToDo).performClick();
        // The click hides the tips at once, before any reply arrives.
        assertFalse(tips.isShown());
        // Reading 54, the seeded value, shows that the second request succeeded and was cached.
        AppTestSupport.idleUntil(() -> cachedVersion().getVersionCode() == 54);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** What an earlier start left: the version reply it cached. */
    private static void cacheVersion() {
        // Writes through the same VERSIONINFO config that cachedVersion reads.
        new BaseConfig<Map<String, String>>(RuntimeEnvironment.getApplication(), "VERSIONINFO")
                .updateObject(Collections.singletonMap("cacheVersion", "1"));
    }

    private static VersionInfo cachedVersion() {
        return new BaseConfig<VersionInfo>(RuntimeEnvironment.getApplication(), "VERSIONINFO").getObject(VersionInfo.class);
    }

    private static MotionEvent touch(float x) {
        // Both events of a fling differ only in x; y stays at 100.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0);
    }
}
