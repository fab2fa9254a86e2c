/*
 * Drives Main's four tabs as a coach does: the student list, the class form, the exam list and the
 * calendar. tab() logs in and builds Main once per test, then switches tabs by their titles, so a
 * later tab(i) reuses the same activity and shows what re-entering a tab does. The tests read the
 * fragments' own fields and views, build MotionEvents at computed points, and use reflection to
 * read the calendar's private marks and call the server's addExam. Several tests end by leaving
 * Main while a call is still pending, through leaveMain, which runs the controller down and then
 * drains.
 */
package com.lorrotec.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrotec.coach.activity.ExamDetailActivity;
import com.lorrotec.coach.activity.MainActivity;
import com.lorrotec.coach.activity.SelectStartingDateActivity;
import com.lorrotec.coach.entity.Exam;
import com.lorrotec.coach.fragment.ExamScheduleFragment;
import com.lorrotec.coach.fragment.StudentManagementFragment;
import com.lorrotec.coach.restapi.CancelClassApi;
import com.lorrotec.coach.widget.CalendarView;
import com.lorrotec.coach.widget.MyGridView;
import com.lorrotec.coach.widget.swiperefresh.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10-15: the four tabs of Main, driven as the coach uses them, against the server stand-in. */
public class MainTabsTest extends AppTest {
    /**
     * Kept so leaveMain can run the lifecycle down; null until the first tab() call.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Logs in once, starts Main and switches to tab i; returns its fragment. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tab(int i) {
        // JUnit makes a new instance for each test, so every test logs in and builds Main exactly
        // once.
        if (main == null) {
            login();
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
        }
        String tag = main.getResources().getStringArray(R.array.tab_title)[i];
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        idle();
        // The cast is unchecked: the caller's declared type must match the tab's fragment class,
        // or a ClassCastException is thrown at the assignment.
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The coach leaves Main while its server calls still run; their late replies are let be. */
    private void leaveMain() {
        // Pause, stop and destroy in order, then drain lets replies that were still in flight
        // arrive at a destroyed screen.
        controller.pause().stop().destroy();
        drain();
    }

    /** The server refuses the next pull-up; the list stays, and once logged in again it loads. */
    private void refusedPullUp(SwipeRefreshLayout layout, ListView list) throws Exception {
        // Records the row count, empties the server's token set so the session is refused, pulls
        // up and checks the list kept its rows; login() afterwards restores the session for the
        // following steps.
        int before = rows(list);
        this.<Set<?>>serverField("tokens").clear();
        pullUp(layout, list);
        waitFor(() -> !isLoading(layout));
        assertEquals(before, rows(list));
        login();
    }

    private static int rows(ListView list) {
        // Gives -1 while no adapter is set, so "not loaded yet" differs from an empty result of 0
        // rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and metaState is 0, enough for the views
        // to treat it as a plain touch.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** An upward drag ending while the list shows its last row, as the user pulls up to load more. */
    private static void pullUp(SwipeRefreshLayout layout, ListView list) {
        // Selecting the last row puts the list at its end, and idling lays it out before the drag
        // starts.
        list.setSelection(rows(list) - 1);
        idle();
        dragUp(layout);
    }

    @Test
    public void studentListPagesRefreshesSearchesAndCalls() throws Exception {
        StudentManagementFragment f = tab(0);
        // The first page holds 20 students.
        waitFor(() -> rows(f.stulist) == 20);
        View row = f.stulist.getChildAt(0);
        assertEquals("张伟", text(row, R.id.tv_name));
        assertEquals("等待32天", text(row, R.id.tv_waittime));

        // Job 12: the row's phone button asks with the number in 3-4-4 form, then calls.
        row.findViewById(R.id.iv_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the number split 3-4-4; the call itself uses the digits alone.
        assertEquals("139-0000-0101", ((TextView) dialog.findViewById(R.id.dialog_back_msg)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000101", call.getDataString());

        // Job 11: the icon search gives one page of matches; loading more keeps to the matches.
        f.mEdtKeyWord.setText("1390000010");
        f.mIvSearch.performClick();
        // Nine students match the search, fewer than a page.
        waitFor(() -> rows(f.stulist) == 9);
        pullUp(f.mSwipeLayout, f.stulist);
        waitFor(() -> !isLoading(f.mSwipeLayout));
        // Loading more after a search keeps to the matches, so the count stays at 9.
        assertEquals(9, rows(f.stulist));

        // Job 10: pull-down refresh brings the first page back; pull-up appends the second, also after a refusal.
        f.onRefresh();
        waitFor(() -> rows(f.stulist) == 20);
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        refusedPullUp(f.mSwipeLayout, f.stulist);
        pullUp(f.mSwipeLayout, f.stulist);
        // The second page holds the remaining 4 students, giving 24.
        waitFor(() -> rows(f.stulist) == 24);

        // Back on the tab, the list starts again at the first page.
        setStudent(124, "waiting", "");
        tab(1);
        StudentManagementFragment g = tab(0);
        waitFor(() -> rows(g.stulist) > 0);
        // Re-entering reloads from the first page: 20 rows, not the 24 shown before.
        assertEquals(20, rows(g.stulist));
        pullUp(g.mSwipeLayout, g.stulist);
        waitFor(() -> rows(g.stulist) == 24);
        // Only the blocked student's row is grey, and only hers shows no wait, also when scrolling back reuses it.
        g.stulist.setSelection(23);
        idle();
        // Three passes, each scrolling up 150 pixels, so recycled row views get bound to other
        // students.
        for (int j = 0; j < 3; j++) {
            for (int k = 0; k < g.stulist.getChildCount(); k++) {
                TextView name = (TextView) g.stulist.getChildAt(k).findViewById(R.id.tv_name);
                // The two booleans must match: the row text is grey exactly for that one student
                // and for no other row.
                assertEquals(name.getText().toString().equals("宋雪"), name.getCurrentTextColor() == 0xffaaaaaa);
            }
            assertRowsShowTheirWait(g.stulist);
            g.stulist.scrollListBy(-150);
            idle();
        }

        // The keyboard's search key replaces the list too, also after a load-more.
        g.mEdtKeyWord.setText("李");
        g.mEdtKeyWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(g.stulist) == 1);
        assertEquals("李娜", text(g.stulist.getChildAt(0), R.id.tv_name));
        g.mEdtKeyWord.setText("没有这个人");
        g.mEdtKeyWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match empties the list and shows the empty-state view with the
        // search-specific message.
        waitFor(() -> rows(g.stulist) == 0);
        assertEquals(View.VISIBLE, g.ll_nodate.getVisibility());
        assertEquals("sorry,没有您要找的学员\n请更改搜索关键字", g.tv_nodate.getText().toString());

        // A coach without students is told so.
        ((Map<?, ?>) serverField("students")).clear();
        // With the server's student map emptied, a refresh shows a different empty-state message.
        g.onRefresh();
        waitFor(() -> "您当前名下还没有学员哦~".equals(g.tv_nodate.getText().toString()));
        assertEquals(0, rows(g.stulist));

        // A refresh that a search replaced may answer after the coach left.
        g.onRefresh();
        // The search is sent before the refresh answers, and Main is left while both are pending.
        g.mEdtKeyWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        leaveMain();
    }

    /** Taps the field, sets the time picker it opens and confirms it. */
    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker, the positive button confirms it, and idling lets its
        // callback write the fields.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void curriculumChecksBeforeOpeningTheDatePicker() {
        View v = tab(1).getView();
        // Minutes are shown without padding: 9:05 reads "9:5".
        pickTime(v.findViewById(R.id.start_hour), 9, 5);
        // One pick on the end field sets both its hour and its minute.
        pickTime(v.findViewById(R.id.end_minute), 11, 30);
        assertEquals("9:5", text(v, R.id.start_hour) + ":" + text(v, R.id.start_minute));
        assertEquals("11:30", text(v, R.id.end_hour) + ":" + text(v, R.id.end_minute));
        // This radio button leads to class_type 3 in the intent below.
        v.findViewById(R.id.radio2).performClick();

        // The seeded pending plan makes the server refuse.
        v.findViewById(R.id.select_date).performClick();
        waitFor(() -> "您还有未处理的排课邀请，请先开课或取消".equals(ShadowToast.getTextOfLatestToast()));

        // Cancelling the seeded plan lifts the refusal, so the same tap now opens the date screen.
        new CancelClassApi("1").call(false);
        v.findViewById(R.id.select_date).performClick();
        Intent next = nextStarted();
        assertEquals(SelectStartingDateActivity.class.getName(), next.getComponent().getClassName());
        // The begin and end times travel in the same unpadded H:m form the fields show.
        assertEquals(3, next.getIntExtra("class_type", 0));
        assertEquals("9:5", next.getStringExtra("begin_time"));
        assertEquals("11:30", next.getStringExtra("end_time"));

        // The check may answer after the coach left.
        v.findViewById(R.id.select_date).performClick();
        leaveMain();
    }

    @Test
    public void examListPagesAndOpensAnExam() throws Exception {
        // addExam is private on the server, so it is looked up with its exact parameter types, the
        // last being an Object[] for its trailing arguments.
        Method addExam = server.getClass().getDeclaredMethod("addExam", int.class, String.class, String.class,
                LocalDate.class, String.class, String.class, String.class, Object[].class);
        addExam.setAccessible(true);
        // Twenty exams dated 20 to 39 days ahead give two pages: 20 rows on the first, 22 in all.
        for (int i = 0; i < 20; i++) {
            addExam.invoke(server, 301 + i, "科目三", "补考安排", LocalDate.now().plusDays(20 + i), "09:00", "10:00",
                    "昌平科目三考场", new Object[0]);
        }
        ExamScheduleFragment f = tab(2);
        waitFor(() -> rows(f.examlist) == 20);
        View row = f.examlist.getChildAt(0);
        // The first row is the earliest seeded exam, five days from today.
        assertEquals("科目二", text(row, R.id.tv_exam_type));
        assertEquals("科目二考试安排", text(row, R.id.tv_exam_note));
        assertTrue(text(row, R.id.tv_exam_time).endsWith(LocalDate.now().plusDays(5).toString()));
        refusedPullUp(f.mSwipeLayout, f.examlist);
        pullUp(f.mSwipeLayout, f.examlist);
        waitFor(() -> rows(f.examlist) == 22);
        f.onRefresh();
        // A refresh drops back to the first page; loading more brings back the two rows.
        waitFor(() -> rows(f.examlist) == 20);
        pullUp(f.mSwipeLayout, f.examlist);
        waitFor(() -> rows(f.examlist) == 22);

        // Back on the tab, the list starts again at the first page; a row opens its exam.
        tab(3);
        ExamScheduleFragment g = tab(2);
        waitFor(() -> rows(g.examlist) > 0);
        assertEquals(20, rows(g.examlist));
        // Tapping row 1 opens the detail screen with that exam serialized as its extra.
        g.examlist.performItemClick(g.examlist.getChildAt(1), 1, 1);
        Intent next = nextStarted();
        assertEquals(ExamDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(202, ((Exam) next.getSerializableExtra("exam")).getSchedule_id());
        // Built through a controller so recreate() can rebuild it as a configuration change would.
        ActivityController<ExamDetailActivity> detail = Robolectric.buildActivity(ExamDetailActivity.class, next).setup();
        // Turned, the recreated screen shows the same exam.
        for (int turn = 0; turn < 2; turn++) {
            if (turn == 1) {
                detail.recreate();
            }
            // The count text begins with a newline, so the comparison includes it.
            waitFor(() -> "\n考试人数：2".equals(text(detail.get(), R.id.tv_exam_detail_peoples)));
            assertEquals("科目三考试安排", text(detail.get(), R.id.tv_exam_detail_title));
            assertEquals(1, ((MyGridView) detail.get().findViewById(R.id.exam_gridview_accept)).getAdapter().getCount());
        }

        // A refused refresh shows the server's message.
        this.<Set<?>>serverField("tokens").clear();
        g.onRefresh();
        // The refusal shows as the server's own toast message.
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Days the calendar marks, as "yyyy-MM-dd". */
    @SuppressWarnings("unchecked")
    private static TreeSet<String> marks(CalendarView calendar) throws Exception {
        // The calendar keeps its marks in a private field, read here by reflection.
        Field f = CalendarView.class.getDeclaredField("marks");
        f.setAccessible(true);
        TreeSet<String> days = new TreeSet<String>();
        for (Date d : (List<Date>) f.get(calendar)) {
            // Formatting every Date into a sorted set makes the comparison ignore order and time
            // of day.
            days.add(new SimpleDateFormat("yyyy-MM-dd").format(d));
        }
        return days;
    }

    /** The seeded classes (yesterday, today, tomorrow) that fall in the month of the given day. */
    private static TreeSet<String> classDays(LocalDate month) {
        TreeSet<String> days = new TreeSet<String>();
        // On the first of a month yesterday falls in the previous month, so only today and
        // tomorrow are counted for the current one.
        for (int i = -1; i <= 1; i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            if (d.getMonth() == month.getMonth()) {
                days.add(d.toString());
            }
        }
        return days;
    }

    /** Index of the day's cell in its month's grid, Sunday first; 35 and on lie in the sixth week. */
    private static int cell(LocalDate day) {
        // getDayOfWeek gives Monday 1 to Sunday 7, and % 7 turns Sunday into 0; a month starting
        // on a Saturday (6) puts its 30th at 6 + 29 = 35, the sixth week.
        return day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
    }

    /** Taps the day's cell through the frame the calendar shares with the sliding drawer, as a finger does. */
    private static void tapDay(CalendarView calendar, LocalDate day) {
        int idx = cell(day);
        // x is the centre of the cell's column; y is the centre of its row, shifted down one
        // seventh of the height for the band above the first week.
        float x = (idx % 7 + 0.5f) * calendar.getWidth() / 7, y = (idx / 7 + 1.5f) * calendar.getHeight() / 7;
        // A down and an up at the same point make a tap, sent to the parent so the drawer sharing
        // the frame sees it first.
        touch((View) calendar.getParent(), MotionEvent.ACTION_DOWN, x, y);
        touch((View) calendar.getParent(), MotionEvent.ACTION_UP, x, y);
    }

    /** Waits until every HUD the screen showed is closed, i.e. its server calls have answered. */
    private static void settle() {
        // Every shown dialog must be closed, not only the latest, since several calls may each
        // have opened one.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void calendarMarksClassDaysAndListsADaysClasses() throws Exception {
        View v = tab(3).getView();
        CalendarView calendar = (CalendarView) v.findViewById(R.id.calendar);
        ListView list = (ListView) v.findViewById(R.id.contentText);
        LocalDate today = LocalDate.now();
        // The month and today's classes load on opening, so the test waits before reading them.
        settle();
        // The header shows year and month without padding.
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", text(v, R.id.calendarCenter));
        assertEquals(classDays(today), marks(calendar));
        // Today's class is listed at once.
        assertEquals("当天课程", text(v, R.id.txt_title_calendar));
        assertEquals(1, rows(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("19:00-21:00", text(row, R.id.txt_time));
        assertEquals("夜间班 科目二 场地训练", text(row, R.id.edt_content));
        assertEquals("陈静、杨帆", text(row, R.id.txt_trainees));

        // Day 25 when today is at most the 15th, else day 5: always ten or more days from today,
        // same month, clear of the seeded classes.
        tapDay(calendar, today.withDayOfMonth(today.getDayOfMonth() <= 15 ? 25 : 5));
        settle();
        assertEquals("当天没有课程", text(v, R.id.txt_title_calendar));
        assertEquals(0, rows(list));
        tapDay(calendar, today);
        settle();
        assertEquals("当天课程", text(v, R.id.txt_title_calendar));
        assertEquals(1, rows(list));

        // The arrows show the next and the previous month with their class days.
        v.findViewById(R.id.iv_next).performClick();
        settle();
        LocalDate next = today.plusMonths(1);
        assertEquals(next.getYear() + "年" + next.getMonthValue() + "月", text(v, R.id.calendarCenter));
        assertEquals(classDays(next), marks(calendar));
        // Two taps back from the next month reach the previous one.
        v.findViewById(R.id.iv_before).performClick();
        settle();
        v.findViewById(R.id.iv_before).performClick();
        settle();
        LocalDate before = today.minusMonths(1);
        assertEquals(before.getYear() + "年" + before.getMonthValue() + "月", text(v, R.id.calendarCenter));
        assertEquals(classDays(before), marks(calendar));

        // The last day of the next month with a sixth week can be tapped too, clear of the closed drawer's handle.
        LocalDate last = before;
        // Each pass shows the next month and takes its last day; it stops at the first month from
        // next month on whose last day lies in the sixth week, cell 35 or later.
        do {
            v.findViewById(R.id.iv_next).performClick();
            settle();
            last = last.plusMonths(1);
            last = last.withDayOfMonth(last.lengthOfMonth());
        } while (last.isBefore(next) || cell(last) < 35);
        tapDay(calendar, last);
        settle();
        // The calendar reports the tapped day as yyyy-MM-dd, the same form LocalDate prints.
        assertEquals(last.toString(), calendar.getYearAndmonthAndDay());
        assertEquals("当天没有课程", text(v, R.id.txt_title_calendar));

        // A month may answer after the coach left.
        v.findViewById(R.id.iv_next).performClick();
        leaveMain();
    }
}
