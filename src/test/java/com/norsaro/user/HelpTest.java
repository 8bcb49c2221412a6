/*
 * Exercises the help screens against the test API server. It browses the help centre's expanding
 * list, reads an answered question, and asks a new question of a chosen type. It sends feedback
 * that must arrive at the server, and pages through unsolved questions. It also checks logged-out
 * and expired-login tips, and that showing the orders tab sends no new question request. Pager
 * pages are found by their fragment tag. Views are reached through the private helpers at the end,
 * some of which read private fields by reflection.
 */
package com.norsaro.user;

import static com.norsaro.user.Screens.click;
import static com.norsaro.user.Screens.idle;
import static com.norsaro.user.Screens.next;
import static com.norsaro.user.Screens.text;
import static com.norsaro.user.Screens.toast;
import static com.norsaro.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norsaro.AppTestSupport;
import com.norsaro.activity.AskActivity;
import com.norsaro.activity.FeedbackActivity;
import com.norsaro.activity.HelpCenterActivity;
import com.norsaro.activity.LoginActivity;
import com.norsaro.activity.QuestionActivity;
import com.norsaro.activity.QuestionTypeActivity;
import com.norsaro.event.BaseEvent;
import com.norsaro.fragment.BaseFrag;
import com.norsaro.model.Question;
import com.norsaro.net.NetHelper;
import com.norsaro.net.WebAPI;
import com.sz12308.R;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Job 5, help: the help centre, my questions, asking a question and feedback. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * A new helper is built for each test, after the fresh process is set up.
     */
    private Screens s;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        s = new Screens();
    }

    @Test
    public void helpCentreMyQuestionsAskAndFeedback() throws Exception {
        s.logIn();
        HelpCenterActivity help = s.open(R.id.layout_helpcenter, HelpCenterActivity.class);
        LinearLayout column = help.findViewById(R.id.layout);
        // The column first shows the help types once they load. Expanding a type adds its
        // questions, and expanding a question shows its answer.
        AppTestSupport.idleUntil(() -> column.getChildCount() == 1);
        find(column, "购票问题").performClick();
        AppTestSupport.idleUntil(() -> column.getChildCount() == 3);
        find(column, "可以提前几天购票？").performClick();
        assertEquals("各出发城市的预售期不同，一般为5至10天，以查询页面可选日期为准。", text(column.getChildAt(4), R.id.name));

        // my questions: the answered ones on the first tab
        QuestionActivity mine = s.open(R.id.layout_question, QuestionActivity.class);
        ListView resolved = list(mine, 0);
        AppTestSupport.idleUntil(() -> find(resolved, "学生票怎么买？") != null);
        View row = find(resolved, "学生票怎么买？");
        // Climbs from the matched text view to the row that is a direct child of the list, so the
        // answer is read from that row and not from another one.
        while (row.getParent() != resolved) {
            row = (View) row.getParent();
        }
        assertEquals("目前暂不支持网上购买学生票，请持学生证到车站窗口购买。", text(row, R.id.answer));

        // ask a question of a type picked from the list; it shows on the second tab
        click(mine, R.id.layout_right);
        AskActivity ask = next(mine, AskActivity.class);
        click(ask, R.id.select);
        QuestionTypeActivity types = next(ask, QuestionTypeActivity.class);
        GridView grid = types.findViewById(R.id.type_gv);
        AppTestSupport.idleUntil(() -> grid.getChildCount() == 5);
        // The third type in the grid is chosen; the ask screen closes the picker and shows its
        // name.
        shadowOf(grid).performItemClick(2);
        assertTrue(types.isFinishing());
        assertEquals("退票问题", text(ask, R.id.select));
        type(ask, R.id.title, "退票手续费怎么算？");
        type(ask, R.id.content, "开车前一小时退票");
        click(ask, R.id.btnSubmit);
        AppTestSupport.idleUntil(ask::isFinishing);
        ((ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
        ListView unsolved = list(mine, 1);
        AppTestSupport.idleUntil(() -> find(unsolved, "退票手续费怎么算？") != null);

        FeedbackActivity feedback = s.open(R.id.layout_feedback, FeedbackActivity.class);
        type(feedback, R.id.etContent, "希望增加夜班车");
        // The counter text is updated as content is typed.
        assertEquals("193", text(feedback, R.id.tvNumber));
        type(feedback, R.id.tvContact_email, "rider@example.com");
        click(feedback, R.id.btnSave);
        AppTestSupport.idleUntil(feedback::isFinishing);
        // The feedback just sent is the last entry the server has recorded; the contact email is
        // stored under the qq key.
        List<Map<String, Object>> all = AppTestSupport.server().feedback();
        assertEquals("希望增加夜班车", all.get(all.size() - 1).get("content"));
        assertEquals("rider@example.com", all.get(all.size() - 1).get("qq"));
    }

    @Test
    public void loadMoreOnTheUnsolvedTabKeepsItsStatusUntilAllAreLoaded() throws Exception {
        s.logIn();
        // A one-element array is used so that the reply callbacks can count, since a lambda cannot
        // assign a local variable.
        int[] asked = {0};
        for (int i = 1; i <= 11; i++) {
            // Eleven questions are posted straight through the API, so the unsolved tab has one
            // more than fits on a first page of ten.
            new WebAPI().postNewQuestion(Screens.user().getUserId(), "1", "第" + i + "个问题", "描述", null, reply -> asked[0]++);
        }
        AppTestSupport.idleUntil(() -> asked[0] == 11);

        QuestionActivity mine = s.open(R.id.layout_question, QuestionActivity.class);
        ((ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
        ListView unsolved = list(mine, 1);
        AppTestSupport.idleUntil(() -> questions(unsolved).length == 10);
        // The inner list sits one layout down inside the pull-to-refresh view, so it takes two
        // steps up to reach the wrapper.
        PullToRefreshListView pull = (PullToRefreshListView) unsolved.getParent().getParent();
        // The private listener field is read so that the pull-up handler can be called directly,
        // without simulating a drag.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> pullUp = (PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull);
        pullUp.onPullUpToRefresh(pull);
        AppTestSupport.idleUntil(() -> questions(unsolved).length > 10);
        for (Question q : questions(unsolved)) {
            // No question with status 2 may appear among the loaded rows; the question text labels
            // any failure.
            assertNotEquals(q.getQuestion(), 2, q.getStatus());
        }
        // All eleven are now loaded, so another pull-up only reports that there is nothing more.
        pullUp.onPullUpToRefresh(pull);
        idle();
        assertEquals("已全部加载完毕", toast());

        // a question asked meanwhile (event 12) lists the tab again from page 1
        int loaded = questions(unsolved).length;
        EventBus.getDefault().post(new BaseEvent(12));
        AppTestSupport.idleUntil(() -> questions(unsolved).length != loaded);
        // The reload starts again from page 1, which holds ten questions.
        assertEquals(10, questions(unsolved).length);
    }

    @Test
    public void loggedOutMyQuestionsOffersLoginAndAnExpiredLoginOpensTheLoginScreen() throws Exception {
        QuestionActivity mine = s.open(R.id.layout_question, QuestionActivity.class);
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, which is how
        // the first tab's view is found here.
        View tab = mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        assertEquals("登录后才能查看提问", text(tab, R.id.tvTips));
        tab.findViewById(R.id.btnToDo).performClick();
        next(mine, LoginActivity.class);

        // The next help-type request answers 401, which the help centre shows as an expired login.
        AppTestSupport.server().failNext("/help/helpType.srv", "401");
        HelpCenterActivity help = s.open(R.id.layout_helpcenter, HelpCenterActivity.class);
        AppTestSupport.idleUntil(() -> help.findViewById(R.id.layout_tips).getVisibility() == View.VISIBLE);
        assertEquals("登录已过期，请重新登录", text(help, R.id.tvTips));
        click(help, R.id.btnToDo);
        next(help, LoginActivity.class);
        // Opening the login screen from the tip leaves the help centre open underneath it.
        assertFalse(help.isFinishing());
    }

    @Test
    public void theOrdersTabShowingDoesNotReloadMyQuestions() throws Exception {
        s.logIn();
        QuestionActivity mine = s.open(R.id.layout_question, QuestionActivity.class);
        ListView resolved = list(mine, 0);
        AppTestSupport.idleUntil(() -> find(resolved, "学生票怎么买？") != null);
        int sent = requestsSent(mine, 0);
        // the orders tab posts its order refresh each time it shows
        ((TabHost) s.main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        assertEquals(sent, requestsSent(mine, 0));
    }

    @Test
    public void askAndFeedbackNeedTheirFields() throws Exception {
        s.logIn();
        HelpCenterActivity help = s.open(R.id.layout_helpcenter, HelpCenterActivity.class);
        click(help, R.id.layout_right);
        AskActivity ask = next(help, AskActivity.class);
        // A title of a single space is refused as empty.
        type(ask, R.id.title, " ");
        click(ask, R.id.btnSubmit);
        assertEquals("标题不能为空", toast());
        type(ask, R.id.title, "问题");
        type(ask, R.id.content, "描述");
        click(ask, R.id.btnSubmit);
        // With title and content given, a missing type is the next thing refused.
        assertEquals("请选择问题类型", toast());

        FeedbackActivity feedback = s.open(R.id.layout_feedback, FeedbackActivity.class);
        click(feedback, R.id.btnSave);
        assertEquals("请输入反馈内容", toast());
        assertFalse(feedback.isFinishing());
    }

    private static ListView list(QuestionActivity mine, int tab) {
        // Idling first lets the pager attach its fragments before they are looked up by tag.
        idle();
        View page = mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
        return ((PullToRefreshListView) page.findViewById(R.id.pullList)).getRefreshableView();
    }

    /** How many requests the question tab has sent so far. */
    private static int requestsSent(QuestionActivity mine, int tab) throws Exception {
        Fragment page = mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        // The tab's WebAPI is read from BaseFrag and its request set from NetHelper, so that field
        // is read on the same object.
        Field api = BaseFrag.class.getDeclaredField("mWebAPI");
        Field sent = NetHelper.class.getDeclaredField("mCurrentRequests");
        api.setAccessible(true);
        sent.setAccessible(true);
        return ((Set<?>) sent.get(api.get(page))).size();
    }

    private static Question[] questions(ListView list) {
        // The adapter's count includes header and footer views, so these are subtracted to get
        // only the question rows.
        Question[] all = new Question[list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()];
        for (int i = 0; i < all.length; i++) {
            // Question items start after the header views, so the index is shifted by their count.
            all[i] = (Question) list.getAdapter().getItem(i + list.getHeaderViewsCount());
        }
        return all;
    }

    /** The first text view under root showing exactly this text, or null. */
    private static TextView find(View root, String text) {
        // The search goes depth first in child order; a TextView is checked before its children
        // are looked at.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // The instanceof test in the loop condition means that views which are not groups are
        // simply skipped.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
