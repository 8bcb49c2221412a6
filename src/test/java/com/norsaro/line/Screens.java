package com.norsaro.line;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.AppTestSupport;
import com.norsaro.activity.MainActivity;
import com.norsaro.config.BaseConfig;
import com.norsaro.dao.CitysHelper;
import com.norsaro.model.UserInfo;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** What the line tests do as a user: open screens, read texts, tap rows and dialogs. */
final class Screens {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Screens() {
    }

    /** The main screen, once its line cities are in. */
    static MainActivity mainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() returns before the city list has loaded. Waiting until CitysHelper's list 2 is
        // non-empty means a tile tap right after this does not meet an empty picker.
        AppTestSupport.idleUntil(() -> !CitysHelper.getInstance().getList(2).isEmpty());
        return main;
    }

    /** A tap on a tile of the ticket tab: the screen it opens. */
    static FragmentActivity open(MainActivity main, int tileId) throws Exception {
        // This finds the ticket tab by its fragment tag. If the tag changes, findFragmentByTag
        // returns null and this line throws NullPointerException.
        main.getSupportFragmentManager().findFragmentByTag("车票预订").getView().findViewById(tileId).performClick();
        return next(main);
    }

    /** MyFragmentActivity as a tile or a menu row opens it. */
    static FragmentActivity screen(int titleId) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), com.norsaro.activity.MyFragmentActivity.class)
                .putExtra("titleId", titleId));
    }

    /** The view of the fragment MyFragmentActivity shows. */
    static View frag(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.layout_frag).getView();
    }

    /** The screen this one started last, created and shown as Android would. */
    static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent. A second call gives the one started after
        // it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must be explicit; an implicit
        // one has no component and this throws. The cast is unchecked, so a T that does not match
        // the started screen fails with ClassCastException at the caller.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** A tap on this view of the screen, and the screen the tap (or the reply it waits for) opens. */
    static <T extends Activity> T via(Activity from, View button) throws Exception {
        button.performClick();
        // A tap that waits for a server reply starts its screen only after idling. The wait must
        // come before next(), which fails at once on nothing.
        awaitNext(from);
        return next(from);
    }

    static <T extends Activity> T via(Activity from, int id) throws Exception {
        return via(from, from.findViewById(id));
    }

    /** Waits until this screen has started another. */
    private static void awaitNext(Activity from) throws InterruptedException {
        // This uses peek, not get, so the intent is still there for next() to consume.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        AppTestSupport.idleUntil(done);
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    static ListView pullList(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.pullList)).getRefreshableView();
    }

    /** The end of a pull-up gesture on the pull-to-refresh list under root: the next page. */
    @SuppressWarnings("unchecked")
    static void pullUp(View root) throws Exception {
        PullToRefreshListView list = root.findViewById(R.id.pullList);
        // The listener is read through reflection by its field name. If the library renames the
        // field, getDeclaredField throws NoSuchFieldException. Calling the listener directly runs
        // only the page load, with no drag.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
        // This idles a single time, so a reply that arrives after it is not waited for.
        idle();
    }

    /** The list's own adapter, without the pull-to-refresh header and footer. */
    static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        // The list may come wrapped in a HeaderViewListAdapter. Counts and positions taken from
        // the wrapper would include the header and footer rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(ListView list) {
        // A list with no adapter yet counts as 0. A lookup on it then ends in "no city" rather
        // than a NullPointerException.
        return adapter(list) == null ? 0 : adapter(list).getCount();
    }

    /** Row i as the list draws it. */
    static View row(ListView list, int i) {
        // A null convertView builds a fresh row. A click on it runs the listeners the adapter set
        // on that row, not on a row on screen.
        return adapter(list).getView(i, null, list);
    }

    /** Taps the city named so in a city picker. */
    static void tapCity(Activity picker, String name) {
        ListView list = picker.findViewById(R.id.list);
        for (int i = 0; i < count(list); i++) {
            View row = row(list, i);
            TextView city = row.findViewById(R.id.tvCityName);
            // Only a visible name counts: a row whose name view is hidden is skipped even when its
            // text matches. The first match wins.
            if (city.getVisibility() == View.VISIBLE && name.equals(city.getText().toString())) {
                row.findViewById(R.id.layout_container).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no city " + name);
    }

    private static Dialog dialog(Activity a) {
        // Idling first lets a dialog shown from a posted task exist before the lookup.
        idle();
        DialogFragment f = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("FragmentDialog");
        // This is null when no fragment has that tag, and confirm then throws
        // NullPointerException.
        return f == null ? null : f.getDialog();
    }

    /** The message of the dialog the screen shows, or null. */
    static String dialogText(Activity a) {
        return AppTestSupport.dialogMessage((FragmentActivity) a);
    }

    /** Taps the positive button of that dialog. */
    static void confirm(Activity a) {
        dialog(a).findViewById(R.id.btn_positive).performClick();
        idle();
    }

    /** Logs the seed user in as LoginActivity does: the login reply's UserInfo kept under USERINFO. */
    static UserInfo login() throws Exception {
        // The one-slot array lets the anonymous callback hand its result to the wait below.
        UserInfo[] user = new UserInfo[1];
        new WebAPI().login("13800138000", StringUtils.getMD5Str("123456"), null, null,
                new ResponseFactory<UserInfo>(new TypeReference<WebResult<UserInfo>>() {
                }) {
                    @Override
                    public void parseResponse(WebResult<UserInfo> reply) {
                        user[0] = reply.getObject();
                    }
                });
        AppTestSupport.idleUntil(() -> user[0] != null);
        new BaseConfig<UserInfo>(RuntimeEnvironment.getApplication(), "USERINFO").updateObject(user[0]);
        return user[0];
    }

    /** The seed's bus line with this id: a test edits it to change what the server answers. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> line(int id) throws Exception {
        for (Map<String, Object> l : (List<Map<String, Object>>) AppTestSupport.server().seed("lines")) {
            // The id is compared through Number, so an Integer or a Long in the seed both match. A
            // missing id throws NullPointerException.
            if (((Number) l.get("id")).intValue() == id) {
                return l;
            }
        }
        throw new AssertionError("no line " + id);
    }
}
