/*
 * Sends three pass-through push broadcasts and follows them through the app: a single
 * notification, the unread count on the my tab and its badge, and the message list. In that list,
 * opening the message with a url shows a web page and marks it read, deleting one lowers the
 * count, and the right-hand button marks everything read. A second visit must show only what is
 * left, with all of it read. A separate test checks the empty list's tip.
 */
package com.norsaro.user;

import static com.norsaro.user.Screens.click;
import static com.norsaro.user.Screens.idle;
import static com.norsaro.user.Screens.next;
import static com.norsaro.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norsaro.AppTestSupport;
import com.norsaro.activity.Html5Activity;
import com.norsaro.activity.MessageActivity;
import com.sz12308.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** Job 4, the messages: a push is stored, notified and badged; the list opens, reads and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
    }

    @Test
    public void pushedMessagesAreNotifiedBadgedListedOpenedDeletedAndAllRead() throws Exception {
        Screens s = new Screens();
        // The badge is the second child of the my-tab label's parent.
        View tabBadge = ((ViewGroup) s.main.findViewById(R.id.tvMytext).getParent()).getChildAt(1);
        // The link points at a page on the test server, so opening it never needs the network.
        String page = AppTestSupport.server().getBaseUrl() + "/page/about";
        push("{\"title\":\"国庆售票通知\",\"content\":\"10月1日起预售期延长\",\"category\":\"公告\",\"url\":\"" + page + "\"}");
        push("{\"title\":\"系统维护\",\"content\":\"今晚维护\",\"category\":\"公告\",\"taskId\":\"t1\"}");
        push("{\"title\":\"优惠活动\",\"content\":\"满100减10\",\"category\":\"活动\"}");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Three pushes leave only one notification, for the last message, and it opens the message
        // list.
        assertEquals(1, shown.size());
        assertEquals("优惠活动", shown.get(0).tickerText.toString());
        assertEquals(MessageActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(View.VISIBLE, tabBadge.getVisibility());
        // All three messages count as unread.
        assertEquals("3", text(s.my.getView(), R.id.tvMsgCount));

        MessageActivity messages = s.open(R.id.layout_message, MessageActivity.class);
        ListView list = messages.findViewById(R.id.swipelistview);
        AppTestSupport.idleUntil(() -> list.getChildCount() == 3);

        shadowOf(list).performItemClick(row(list, "国庆售票通知"));
        Html5Activity opened = next(messages, Html5Activity.class);
        assertEquals(page, opened.getIntent().getStringExtra("URL"));
        // Opening the message hides its unread mark, and the count drops from 3 to 2.
        AppTestSupport.idleUntil(() -> unread(list, "国庆售票通知") == View.INVISIBLE);
        assertEquals("2", text(s.my.getView(), R.id.tvMsgCount));

        list.getChildAt(row(list, "系统维护")).findViewById(R.id.btn_del).performClick();
        idle();
        assertEquals(2, list.getChildCount());
        // The deleted message was unread, so the count drops to 1.
        assertEquals("1", text(s.my.getView(), R.id.tvMsgCount));

        click(messages, R.id.layout_right);
        // The right-hand button marks every message read, which hides both the count and the tab
        // badge.
        assertEquals(View.INVISIBLE, unread(list, "优惠活动"));
        assertEquals(View.GONE, s.my.getView().findViewById(R.id.tvMsgCount).getVisibility());
        assertEquals(View.GONE, tabBadge.getVisibility());

        // a later visit lists what is left, all read
        MessageActivity again = s.open(R.id.layout_message, MessageActivity.class);
        ListView left = again.findViewById(R.id.swipelistview);
        AppTestSupport.idleUntil(() -> left.getChildCount() == 2);
        assertEquals(View.INVISIBLE, unread(left, "国庆售票通知"));
        // The deleted message stays gone on a new visit.
        assertEquals(-1, row(left, "系统维护"));
    }

    @Test
    public void noMessagesSaysSo() throws Exception {
        MessageActivity messages = new Screens().open(R.id.layout_message, MessageActivity.class);
        AppTestSupport.idleUntil(() -> messages.findViewById(R.id.layout_tips).getVisibility() == View.VISIBLE);
        assertEquals("暂无消息", text(messages, R.id.tvTips));
        // With no messages, the screen opens nothing else.
        assertNull(shadowOf(messages).getNextStartedActivity());
    }

    /** Getui's broadcast of a pass-through message, as the manifest routes it to PushReceiver. */
    private static void push(String json) {
        // The package restricts the broadcast to this app's own receivers.
        Intent intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("action", 10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8))
                .putExtra("taskid", "t").putExtra("messageid", "m");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The receiver runs only once the looper idles, so each push is handled before the next
        // one is sent.
        idle();
    }

    /**
     * Only rows currently laid out as children are searched; the result is a child index, or -1
     * when no row has the title.
     */
    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.tvTitle))) {
                return i;
            }
        }
        return -1;
    }

    private static int unread(ListView list, String title) {
        // A title with no row gives getChildAt(-1), which is null, so the call throws instead of
        // returning a visibility.
        return list.getChildAt(row(list, title)).findViewById(R.id.imgUnread).getVisibility();
    }
}
