/*
 * Robolectric tests cover the lists reached from the person centre: course invitations and their
 * detail, red money gifts with refresh and paging, the three notice tabs with unread marks and
 * empty views, a notice's detail, and screens started only by intent. open() clicks an entry in a
 * fresh person centre, checks where the started intent points, launches that screen and waits
 * until its list has an adapter. column() then builds every row through the adapter and reads one
 * text view per row, so assertions compare whole lists. Several tests change the server's state by
 * reflection, or empty its token set to make requests fail, then call login() again so later
 * requests succeed.
 */
package com.lorrotec.coach;

import static com.lorrotec.coach.PersonCenterTest.center;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrotec.coach.activity.CourseInvitationActivity;
import com.lorrotec.coach.activity.InvitationDetailActivity;
import com.lorrotec.coach.activity.MyScheduleActivity;
import com.lorrotec.coach.activity.NotifyDetailActivity;
import com.lorrotec.coach.activity.NotifyPersonActivity;
import com.lorrotec.coach.activity.PushReTeachActivity;
import com.lorrotec.coach.activity.PushResultActivity;
import com.lorrotec.coach.activity.RedMoneyGiftActivity;
import com.lorrotec.coach.activity.SelectDateActivity;
import com.lorrotec.coach.activity.SelectStudentActivity;
import com.lorrotec.coach.restapi.GetCoachInfoApi;
import com.lorrotec.coach.widget.NavBar;
import com.lorrotec.coach.widget.swiperefresh.SwipeRefreshLayout;

import coachserver.CoachServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 35-39: invitations, red money gifts, notices and the screens nothing opens. */
public class PersonListsTest extends AppTest {

    /** Opens a screen from the person centre and returns it once its list has an adapter. */
    private <T extends Activity> T open(int entry, Class<T> cls) {
        // center() comes from PersonCenterTest and already waits for the profile, so the entry is
        // clicked with data behind it.
        center().findViewById(entry).performClick();
        Intent intent = nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = start(cls, intent);
        // android.R.id.content is the screen's content root; the wait ends once its listview has
        // an adapter set.
        waitFor(() -> list(screen.findViewById(android.R.id.content)).getAdapter() != null);
        return screen;
    }

    private static ListView list(View root) {
        return (ListView) root.findViewById(R.id.listview);
    }

    /** The label shown above the figure in view id. */
    private static String label(View root, int id) {
        // The label is the first child of the figure's parent, so the test reads the caption laid
        // out beside the number.
        return ((TextView) ((ViewGroup) root.findViewById(id).getParent()).getChildAt(0)).getText().toString();
    }

    /** The text of view id in every row of the list. */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView view = (TextView) row.findViewById(id);
            // A missing or hidden view gives "-", so expected lists can mark rows where a field
            // does not show, such as rows without an unread mark.
            texts.add(view != null && view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-");
        }
        return texts;
    }

    @Test
    public void invitationsOpenTheirResultAndDetail() {
        login();
        CourseInvitationActivity invites = open(R.id.txt_invite, CourseInvitationActivity.class);
        ListView list = list(invites.getWindow().getDecorView());
        // The dates are relative to today. One invitation started yesterday and runs 3 days; one
        // starts in two days and runs 2. Each row prints LocalDate's ISO form, yyyy-MM-dd, before
        // its suffix.
        assertEquals(Arrays.asList(LocalDate.now().minusDays(1) + "日启动的课程,共3天",
                LocalDate.now().plusDays(2) + "日启动的课程,共2天"), column(list, R.id.txt_invite_time));
        assertEquals("上课时间,09:00-11:00", column(list, R.id.txt_calss_time).get(1));
        assertEquals("共邀请4人,2接受1人拒绝,1人未反馈", column(list, R.id.txt_info).get(1));
        View row = list.getAdapter().getView(1, null, list);
        // Clicking row 1 itself opens the push result for plan 1, while the detail link inside the
        // same row opens the invitation detail.
        list.performItemClick(row, 1, 1);
        Intent result = nextStarted();
        assertEquals(PushResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("1", result.getStringExtra("plan_id"));
        row.findViewById(R.id.txt_detail).performClick();
        InvitationDetailActivity detail = start(InvitationDetailActivity.class, nextStarted());
        ListView people = list(detail.getWindow().getDecorView());
        waitFor(() -> people.getAdapter() != null);
        assertEquals(Arrays.asList("张伟", "王芳"), column(people, R.id.tv_name));
        // The reject and accept radio buttons filter the people list in place; switching back to
        // accept brings the first two names back.
        detail.findViewById(R.id.rb_reject).performClick();
        assertEquals(Arrays.asList("刘洋"), column(people, R.id.tv_name));
        detail.findViewById(R.id.rb_accept).performClick();
        assertEquals(Arrays.asList("张伟", "王芳"), column(people, R.id.tv_name));
    }

    /** An upward drag over the view, as a finger pulling the list's end up. */
    @Test
    public void redMoneyGiftsShowTotalsRefreshAndLoadMore() throws Exception {
        // addGift is private on the server, so it is reached by reflection.
        Method gift = CoachServer.class.getDeclaredMethod("addGift", int.class, int.class, LocalDateTime.class,
                String.class, String.class);
        gift.setAccessible(true);
        // Twenty extra gifts fill the first page, so its last row is one of them, and the older
        // gifts are left for a second page.
        for (int i = 0; i < 20; i++) {
            gift.invoke(server, 2, 1, LocalDateTime.now(), "", "李娜");
        }
        login();
        RedMoneyGiftActivity gifts = open(R.id.txt_my_redmoneygift, RedMoneyGiftActivity.class);
        View nav = gifts.findViewById(R.id.nav_bar);
        assertEquals(gifts.getResources().getColor(R.color.bg_normal_button),
                ((ColorDrawable) nav.getBackground()).getColor());
        ListView list = list(nav.getRootView());
        // Position 0 of the adapter is the totals header, and gift rows start at 1.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("90", text(header, R.id.tv_redmoneygift_month));
        assertEquals("本月红包（元）", label(header, R.id.tv_redmoneygift_month));
        assertEquals("190", text(header, R.id.tv_redmoneygift_balance));
        assertEquals("红包余额（元）", label(header, R.id.tv_redmoneygift_balance));
        List<String> rows = column(list, R.id.tv_redmonegift_content);
        // 21 rows are the header plus 20 gifts; row 20 is the last gift of the first page.
        assertEquals(21, rows.size());
        assertEquals("陶师傅替学员李娜打赏1元。", rows.get(20));
        // onRefresh is called directly to reload the first page, and the count stays at 21.
        gifts.onRefresh();
        waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(21, list.getAdapter().getCount());
        // A refused refresh stops its spinner; a refused page is asked for again by the next pull-up.
        this.<Set<?>>serverField("tokens").clear();
        // Setting the spinner on first matches what the swipe gesture would show, so the wait
        // below proves the refused refresh turns it off.
        gifts.mSwipeLayout.setRefreshing(true);
        gifts.onRefresh();
        waitFor(() -> !gifts.mSwipeLayout.isRefreshing());
        // Selecting the last row and idling puts the list at its end, where a pull-up asks for the
        // next page.
        list.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        dragUp(gifts.mSwipeLayout);
        // The refused page leaves the count at 21; login() then gives the server a token again so
        // the next drag can load it.
        waitFor(() -> !isLoading(gifts.mSwipeLayout));
        assertEquals(21, list.getAdapter().getCount());
        login();
        dragUp(gifts.mSwipeLayout);
        waitFor(() -> list.getAdapter().getCount() > 21);
        assertEquals(Arrays.asList("您参与春季招生活动,达到活动要求，陶师傅奖励您100元红包。", "陶师傅替学员张伟打赏20元。",
                "您参与学员好评活动,达到活动要求，陶师傅奖励您50元红包。"), column(list, R.id.tv_redmonegift_content).subList(21, 24));
        // The second page holds the three gifts left on the server, so the list ends at 24 rows,
        // and the last row's time is today at 10:00.
        assertEquals(24, list.getAdapter().getCount());
        assertEquals(LocalDate.now() + " 10:00", column(list, R.id.tv_redmonegift_time).get(23));

        // Scrolling down reuses the header's row for a gift.
        list.setSelection(0);
        idle();
        // Eight scrolls of 150 pixels, each followed by idle() so layout runs, move the header out
        // of view. A first visible position above 0 shows the list scrolled past it.
        for (int i = 0; i < 8; i++) {
            list.scrollListBy(150);
            idle();
        }
        assertTrue(list.getFirstVisiblePosition() > 0);
    }

    /** Shows notice tab i (all, school, system) and returns its fragment once its list has loaded. */
    private static Fragment tab(NotifyPersonActivity notices, int i) {
        // The tab tags are the strings of tab_message_title, so index i selects a tab by its
        // title.
        String tag = notices.getResources().getStringArray(R.array.tab_message_title)[i];
        ((FragmentTabHost) notices.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        // Idling the main looper lets the tab host commit its fragment before findFragmentByTag is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = notices.getSupportFragmentManager().findFragmentByTag(tag);
        waitFor(() -> list(tab.getView()).getAdapter() != null);
        return tab;
    }

    @Test
    public void noticesInThreeTabsWithUnreadMarksAndEmptyText() throws Exception {
        login();
        center().findViewById(R.id.layout_message_person).performClick();
        NotifyPersonActivity notices = start(NotifyPersonActivity.class, nextStarted());
        // In each tab the first title is the header text and the rest are the row titles, in
        // order. The all tab merges the school and system notices.
        String[][] titles = {{"所有的通知", "考试安排", "排课邀请结果", "系统升级通知", "驾校通知"},
                {"驾校的通知", "考试安排", "驾校通知"}, {"系统的通知", "排课邀请结果", "系统升级通知"}};
        String[][] labels = {{"驾校通知", "系统通知", "系统通知", "驾校通知"}, {"驾校通知", "驾校通知"}, {"系统通知", "系统通知"}};
        // A row's mark is either the unread text or "-" when it is hidden, and the all tab shows
        // the same mark for a notice as its own tab does.
        String[][] dots = {{"-", "未读", "-", "未读"}, {"-", "未读"}, {"未读", "-"}};
        Fragment tab = null;
        for (int i = 0; i < 3; i++) {
            tab = tab(notices, i);
            View view = tab.getView();
            assertEquals(titles[i][0], text(view, R.id.message_title));
            ListView list = list(view);
            assertEquals(Arrays.asList(titles[i]).subList(1, titles[i].length), column(list, R.id.item_message_body_title));
            assertEquals(Arrays.asList(labels[i]), column(list, R.id.item_message_title));
            assertEquals(Arrays.asList(dots[i]), column(list, R.id.item_message_notice));
            assertEquals(View.GONE, view.findViewById(R.id.ll_nodate).getVisibility());
        }
        // Emptying the server's private notices map by reflection leaves nothing for any tab to
        // load.
        Field all = CoachServer.class.getDeclaredField("notices");
        all.setAccessible(true);
        ((Map<?, ?>) all.get(server)).clear();
        ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
        waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        // The loop starts at tab 2, the one just refreshed, then shows tabs 1 and 0, which must
        // also come up empty with the no-data view and its text.
        for (int i = 2; i >= 0; i--) {
            View view = tab(notices, i).getView();
            waitFor(() -> view.findViewById(R.id.ll_nodate).getVisibility() == View.VISIBLE);
            assertEquals(0, list(view).getAdapter().getCount());
            assertTrue(text(view, R.id.tv_nodate).startsWith("还没有任何消息哦~"));
        }
    }

    @Test
    public void openingANoticeShowsItAndMarksItRead() {
        login();
        center().findViewById(R.id.layout_message_person).performClick();
        NotifyPersonActivity notices = start(NotifyPersonActivity.class, nextStarted());
        Fragment total = tab(notices, 0);
        ListView list = list(total.getView());
        // A click with a null view at position 1 opens the invitation result row, which carries
        // plan id "1".
        list.performItemClick(null, 1, 1);
        Intent result = nextStarted();
        assertEquals(PushResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("1", result.getStringExtra("plan_id"));
        // Position 3 is the school notice, which opens in NotifyDetailActivity; the controller is
        // kept so the screen can be recreated.
        list.performItemClick(null, 3, 3);
        ActivityController<NotifyDetailActivity> detail = Robolectric.buildActivity(NotifyDetailActivity.class,
                nextStarted()).setup();
        // Turned, the recreated screen shows the same notice.
        for (int turn = 0; turn < 2; turn++) {
            if (turn == 1) {
                // recreate() matches a turn of the screen, so the second pass checks the same
                // title and text on the new instance.
                detail.recreate();
            }
            assertEquals("驾校通知", ((NavBar) detail.get().findViewById(R.id.nav_bar)).mTxtTitle.getText().toString());
            View page = detail.get().getWindow().getDecorView();
            assertEquals("驾校通知", text(page, R.id.tv_exam_detail_title));
            assertEquals("本周六下午两点全体教练在驾校会议室开会。", text(page, R.id.tv_notify_detail_content));
        }
        // A new GetCoachInfoApi is made on each try, so every check asks the server afresh. Both
        // unread rows opened above must be marked read before the count can reach 0.
        waitFor(() -> {
            GetCoachInfoApi info = new GetCoachInfoApi();
            info.call(false);
            return info.info.notice_count == 0;
        });
        ((SwipeRefreshLayout.OnRefreshListener) total).onRefresh();
        waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("-", "-", "-", "-"), column(list, R.id.item_message_notice));
    }

    /** Each notice tab asks again for a page the server refused, and lets a read mark answer after the coach left. */
    @Test
    public void noticeTabsAskAgainForARefusedPageAndOutliveAReadMark() throws Exception {
        // addNotice is private on the server and is reached by reflection.
        Method notice = CoachServer.class.getDeclaredMethod("addNotice", int.class, String.class, String.class,
                LocalDate.class, int.class, int.class, String.class);
        notice.setAccessible(true);
        for (int i = 0; i < 44; i++) {
            // The type alternates 1, 2, 1, 2, giving 22 notices of each kind, all dated ten days
            // back.
            notice.invoke(server, 1 + i % 2, "通知" + i, "内容" + i, LocalDate.now().minusDays(10), 1, 0, "");
        }
        login();
        // The counts fit pages of 20 rows. The all tab has these 44 plus its own 4, so it stops at
        // 40 after two pages. Each other tab has 22 plus 2 and shows all 24.
        int[] shown = {40, 24, 24};
        for (int i = 0; i < 3; i++) {
            // Each tab gets its own NotifyPersonActivity, so every pass starts from a first page.
            ActivityController<NotifyPersonActivity> notices = Robolectric.buildActivity(NotifyPersonActivity.class).setup();
            View view = tab(notices.get(), i).getView();
            ListView list = list(view);
            SwipeRefreshLayout layout = (SwipeRefreshLayout) view.findViewById(R.id.sweep_layout);
            // With the token set emptied, the first pull-up below is refused; the wait ends when
            // the layout stops loading.
            this.<Set<?>>serverField("tokens").clear();
            // Row 19 is the last row of a 20-row first page, so the drag asks for page two.
            list.setSelection(19);
            idle();
            dragUp(layout);
            waitFor(() -> !isLoading(layout));
            login();
            dragUp(layout);
            int rows = shown[i];
            waitFor(() -> list.getAdapter().getCount() == rows);
            // Clicking row 0 sends a read mark. The screen is then torn down before the answer
            // comes, and drain() lets that answer arrive with no activity left.
            list.performItemClick(null, 0, 0);
            notices.pause().stop().destroy();
            drain();
        }
    }

    @Test
    public void screensNothingOpensOpenByIntent() {
        // The class type and the two times in the extras must be passed on unchanged to the
        // student picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectDateActivity.class)
                .putExtra("month", 0).putExtra("class_type", 2).putExtra("begin_time", "09:00")
                .putExtra("end_time", "11:00");
        SelectDateActivity select = start(SelectDateActivity.class, intent);
        View calendar = select.findViewById(R.id.calendar);
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // DayOfWeek values run from Monday 1 to Sunday 7, so % 7 gives the 1st's column in a week
        // that starts on Sunday. Adding 14 moves two rows down, to the same weekday two weeks
        // later. If the 1st is a Wednesday, 3 % 7 + 14 = 17.
        int idx = first.getDayOfWeek().getValue() % 7 + 14;
        // The tap goes to the centre of a cell in a grid of seven columns and seven rows, one row
        // lower than idx alone gives. For idx 17 the column is 3 and the row 2, so x and y are
        // both 3.5/7 of the view.
        float x = (idx % 7 + 0.5f) * calendar.getWidth() / 7, y = (idx / 7 + 1.5f) * calendar.getHeight() / 7;
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ((NavBar) select.findViewById(R.id.nav_bar)).mTxtSave.performClick();
        Intent next = nextStarted();
        assertEquals(SelectStudentActivity.class.getName(), next.getComponent().getClassName());
        // The chosen day is the 1st plus 14 days, in ISO form.
        assertEquals(first.plusDays(14).toString(), next.getStringExtra("days"));
        assertEquals(2, next.getIntExtra("class_type", 0));
        assertEquals("09:00", next.getStringExtra("begin_time"));
        assertEquals("11:00", next.getStringExtra("end_time"));
        assertTrue(select.isFinishing());
        // These two screens are started with no extras and must still lay out their views.
        MyScheduleActivity schedule = start(MyScheduleActivity.class);
        assertEquals("我的日程", ((NavBar) schedule.findViewById(R.id.nav_bar)).mTxtTitle.getText().toString());
        PushReTeachActivity reTeach = start(PushReTeachActivity.class);
        assertEquals(View.VISIBLE, reTeach.findViewById(R.id.start_minute).getVisibility());
    }
}
