/*
 * Checks the settings screen opened from the user centre after a splash start. It covers the
 * update badge and popup when the server's version is newer, and the toast when it is not. It also
 * covers the three web pages the rows open, with their URLs and titles, and the dial intent of the
 * service phone. The version answer is steered by editing the server's live seed record, which
 * setUp fetches and tearDown puts back.
 */
package com.norsaro.user;

import static com.norsaro.user.Screens.click;
import static com.norsaro.user.Screens.next;
import static com.norsaro.user.Screens.text;
import static com.norsaro.user.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.norsaro.AppTestSupport;
import com.norsaro.activity.Html5Activity;
import com.norsaro.activity.SettingsActivity;
import com.sz12308.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Job 3, the settings: version check, about, disclaimer, more apps and the service phone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Map<String, Object> version;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        // Edits to this live record change what the server answers for the version on the next
        // request.
        version = (Map<String, Object>) AppTestSupport.server().seed("version");
    }

    @After
    public void tearDown() {
        // Puts the versionCode back so a test that raised it does not leave it raised.
        version.put("versionCode", 54);
    }

    @Test
    public void versionCheckPagesAndServicePhone() throws Exception {
        // Set before the splash so the version it caches is newer.
        version.put("versionCode", 60);
        Screens s = Screens.afterSplash();
        SettingsActivity settings = s.open(R.id.layout_settings, SettingsActivity.class);
        assertEquals("v1.0.1", text(settings, R.id.etSoft_version));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.imgNew).getVisibility());
        // Nobody is logged in, so the logout row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.layout_logout).getVisibility());

        click(settings, R.id.layoutCheckVersion);
        PopupWindow update = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(update.isShowing());
        assertEquals("发现新版本", text(update.getContentView(), R.id.tv_title));
        assertTrue(text(update.getContentView(), R.id.dialog_message).contains("优化购票流程"));
        // Cancelling closes the popup without updating.
        update.getContentView().findViewById(R.id.btn_cancel).performClick();

        String base = AppTestSupport.server().getBaseUrl();
        // Titles and server paths in the same order as the rows below.
        String[][] pages = {{"关于我们", "/page/about"}, {"免责声明", "/page/disclaimer"}, {"推荐应用", "/page/apps"}};
        int[] rows = {R.id.tvAbout, R.id.tvDisclaimer, R.id.tvMore_app};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            Html5Activity page = next(settings, Html5Activity.class);
            // Each page URL is the server base joined to its path, with the base given without a
            // trailing slash.
            assertEquals(base + pages[i][1], page.getIntent().getStringExtra("URL"));
            assertEquals(pages[i][0], text(page, R.id.tvTitle));
        }

        assertEquals("400-000-1234", text(settings, R.id.tvContact_tel));
        click(settings, R.id.tvContact_tel);
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent keeps only the digits of the shown number.
        assertEquals("tel:4000001234", dial.getDataString());
    }

    @Test
    public void sameVersionSaysLatest() throws Exception {
        SettingsActivity settings = Screens.afterSplash().open(R.id.layout_settings, SettingsActivity.class);
        // With the versionCode as tearDown leaves it, no new-version badge shows.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.imgNew).getVisibility());
        click(settings, R.id.layoutCheckVersion);
        assertEquals("亲,当前已是最新版本", toast());
    }
}
