/*
 * Runs the scheduling screens under Robolectric and then reads the results back through the
 * restapi classes; the expected values follow the coach server's seed. The flow goes from
 * MainActivity's 排课 tab to SelectStartingDateActivity, then SelectStudentActivity, then one or
 * more FilterStudentActivity screens. Each screen is started by hand from the intent the previous
 * one recorded. The helpers must run in a fixed order: openFilter must load a filter's first page
 * before pick can tap rows, and pick must hand the result back before notifyStudents can find the
 * notification button. A seeded student's answer to an invitation depends on his id modulo 4.
 */
package com.lorrotec.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrotec.coach.activity.FilterStudentActivity;
import com.lorrotec.coach.activity.MainActivity;
import com.lorrotec.coach.activity.PushResultActivity;
import com.lorrotec.coach.activity.SelectStartingDateActivity;
import com.lorrotec.coach.activity.SelectStudentActivity;
import com.lorrotec.coach.entity.Invitation;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.restapi.CancelClassApi;
import com.lorrotec.coach.restapi.OrderListApi;
import com.lorrotec.coach.restapi.OrderResultApi;
import com.squareup.timessquare.CalendarCellView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20-22: start dates, choosing students through the filter lists, inviting and re-inviting. */
public class SchedulingTest extends AppTest {

    /** Opens the filter list the entry leads to, waiting for its first page. */
    private FilterStudentActivity openFilter(SelectStudentActivity select, int entry) {
        // Robolectric only records the activity that the entry launches for a result, so the
        // filter is started here from that recorded intent.
        select.findViewById(entry).performClick();
        IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
        FilterStudentActivity filter = start(FilterStudentActivity.class, started.intent);
        // The first page arrives asynchronously. Idling afterwards lets the list lay out its rows,
        // which pick reaches by child index.
        waitFor(() -> filter.mAdapter != null);
        idle();
        return filter;
    }

    /**
     * Gives the trainee ids in adapter order, e.g. [105, 110, 115, 120] for the VIP list.
     */
    private static List<Integer> ids(FilterStudentActivity filter) {
        return ids(filter.mAdapter.list);
    }

    /** Taps the given rows, saves, and hands the picks back to the caller as the system does. */
    private static void pick(SelectStudentActivity select, FilterStudentActivity filter, int... rows) {
        // Rows are children of stulist, so an index counts from the first visible row, not from
        // the adapter's start, and only rows already laid out can be tapped.
        for (int row : rows) {
            filter.stulist.getChildAt(row).findViewById(R.id.ll_select_student).performClick();
        }
        // Saving must finish the filter. Its result code and intent are then delivered to the
        // select screen, with the filter's own intent as the request, because Robolectric does not
        // route results between activities by itself.
        filter.findViewById(R.id.txt_save).performClick();
        assertTrue(filter.isFinishing());
        Intent result = shadowOf(filter).getResultIntent();
        shadowOf(select).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), result);
        // The notification button only appears once picks have come back, so this checks that the
        // select screen accepted the result.
        assertEquals(View.VISIBLE, select.findViewById(R.id.bt_notification).getVisibility());
    }

    private static void notifyStudents(SelectStudentActivity select) {
        // Sending is asynchronous. The success toast marks the server's reply, and after it the
        // app is expected to return to MainActivity.
        select.findViewById(R.id.bt_notification).performClick();
        waitFor(() -> "通知成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** "9:5" as the server keeps it, "09:05". */
    private static String hm(String time) {
        // Pads both fields to two digits, so 19:0 becomes 19:00. Input without a colon throws
        // ArrayIndexOutOfBoundsException, and a non-number field throws NumberFormatException.
        String[] f = time.split(":");
        return String.format("%02d:%02d", Integer.parseInt(f[0]), Integer.parseInt(f[1]));
    }

    private static List<Integer> ids(List<Student> students) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Student s : students) {
            ids.add(s.trainee_id);
        }
        return ids;
    }

    /**
     * Walks depth-first in view order, so the first cell found is the earliest selectable day of
     * the shown month. Days of other months and unselectable days are dropped, and a cell's own
     * children are never searched.
     */
    private static void cells(View v, List<CalendarCellView> found) {
        if (v instanceof CalendarCellView) {
            CalendarCellView cell = (CalendarCellView) v;
            if (cell.isSelectable() && cell.isCurrentMonth()) {
                found.add(cell);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                cells(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    @Test
    public void picksDatesAndStudentsAndSendsInvitation() {
        login();
        MainActivity main = start(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("排课");
        idle();
        main.findViewById(R.id.select_date).performClick();
        // The seed leaves plan 1 pending, and the server refuses a new plan while any plan is
        // pending. This toast is that refusal.
        waitFor(() -> "您还有未处理的排课邀请，请先开课或取消".equals(ShadowToast.getTextOfLatestToast()));
        new CancelClassApi("1").call(false); // the coach cancels the pending plan elsewhere
        // With no pending plan left, the tap now starts the date screen. Its intent carries the
        // begin and end times that are later compared with the saved plan.
        main.findViewById(R.id.select_date).performClick();
        Intent next = nextStarted();
        String begin = next.getStringExtra("begin_time"), end = next.getStringExtra("end_time");

        SelectStartingDateActivity dates = start(SelectStartingDateActivity.class, next);
        dates.findViewById(R.id.txt_save).performClick();
        // Saving with no day picked only shows a toast and keeps the screen open.
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        List<CalendarCellView> cells = new ArrayList<CalendarCellView>();
        cells(dates.findViewById(R.id.calendar_view), cells);
        // These are the first two selectable cells of the shown month. The expected extra below
        // assumes they are today and tomorrow.
        cells.get(0).performClick();
        cells.get(1).performClick();
        dates.findViewById(R.id.txt_save).performClick();
        assertTrue(dates.isFinishing());
        next = nextStarted();
        LocalDate today = LocalDate.now();
        // Picked days travel as ISO dates joined by ';', e.g. today's date, a semicolon, then the
        // next day's date.
        assertEquals(today + ";" + today.plusDays(1), next.getStringExtra("days"));

        SelectStudentActivity select = start(SelectStudentActivity.class, next);
        // Rows 0 and 1 of the unfiltered list are 101 and 102, because the server lists students
        // by id.
        pick(select, openFilter(select, R.id.txt_select_student), 0, 1);
        notifyStudents(select);
        // The server lists plans newest first, and after the two seeded plans the new one gets id
        // 3.
        OrderListApi plans = new OrderListApi();
        plans.call(false);
        Invitation plan = plans.invitations.get(0);
        assertEquals(3, plan.plan_id);
        // class_date is the earliest picked day, and class_count is the number of days, sent as a
        // string.
        assertEquals(today.toString(), plan.class_date);
        assertEquals("2", plan.class_count);
        // The server stores times padded, so the raw extras are padded the same way before
        // comparing.
        assertEquals(hm(begin), plan.begin_time);
        assertEquals(hm(end), plan.end_time);
        OrderResultApi result = new OrderResultApi("3");
        result.call(false);
        // 101 and 102 leave remainders 1 and 2 modulo 4, which the seed treats as accepting at
        // once.
        assertEquals(List.of(101, 102), ids(result.accept));
    }

    @Test
    public void reinvitesFromPlanResult() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushResultActivity.class);
        // Plan 1 is the seeded pending plan, which already invites 101 to 104.
        PushResultActivity plan = start(PushResultActivity.class, intent.putExtra("plan_id", "1"));
        // The button appears only after the plan's result has loaded.
        waitFor(() -> plan.findViewById(R.id.bt_select).getVisibility() == View.VISIBLE);
        plan.findViewById(R.id.bt_select).performClick();
        SelectStudentActivity select = start(SelectStudentActivity.class, nextStarted());
        // The VIP list starts with 105, so row 0 adds 105 to the plan.
        pick(select, openFilter(select, R.id.txt_select_student3), 0);
        // Back asks whether to drop this scheduling. The dialog_btn_cancle button must leave the
        // select screen open so the picks survive for sending.
        select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("取消本次排课？", ((TextView) ask.findViewById(R.id.dialog_back_msg)).getText().toString());
        ask.findViewById(R.id.dialog_btn_cancle).performClick();
        assertFalse(select.isFinishing());
        // Because the screen was opened from plan 1, sending re-invites into that plan instead of
        // creating a new one.
        notifyStudents(select);
        OrderResultApi result = new OrderResultApi("1");
        result.call(false);
        // Accepted ids keep invitation order. 101 and 102 come from the seed, while 103 never
        // answers and 104 rejects. Then comes 105, which is 1 modulo 4.
        assertEquals(List.of(101, 102, 105), ids(result.accept));
    }

    /** The day, 30-day and VIP entries bring their lists; refresh and load more keep the filter. */
    @Test
    public void filtersStudents() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectStudentActivity.class);
        SelectStudentActivity select = start(SelectStudentActivity.class, intent.putExtra("type", 0));
        FilterStudentActivity vip = openFilter(select, R.id.txt_select_student3);
        assertEquals("VIP学员", text(vip, R.id.nav_bar_title));
        // The seeded VIPs are the ids divisible by 5.
        assertEquals(List.of(105, 110, 115, 120), ids(vip));
        FilterStudentActivity day = openFilter(select, R.id.txt_select_student1);
        assertEquals("当天学员", text(day, R.id.nav_bar_title));
        // Seeded waits are id·7 mod 45 days. 103 waits 1 day and the next shortest, 116, waits 2,
        // so the day list holds 103 alone.
        assertEquals(List.of(103), ids(day));
        // A refresh must bring back the same filtered list, not the unfiltered one.
        day.onRefresh();
        waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(103), ids(day));

        FilterStudentActivity month = openFilter(select, R.id.txt_select_student2);
        assertEquals("30天学员", text(month, R.id.nav_bar_title));
        // Every unblocked student waiting at most 30 days is listed. 120 waits exactly 30 and is
        // kept, while 101 waits 32 and is not. 124 waits 13 days but is missing because the seed
        // blocks it.
        assertEquals(List.of(103, 104, 105, 106, 107, 110, 111, 112, 113, 116, 117, 118, 119, 120, 123), ids(month));

        // Clears 123's wait text before the full list opens, so one row on the second page has no
        // wait time.
        setStudent(123, "waiting", "");
        FilterStudentActivity all = openFilter(select, R.id.txt_select_student);
        // There are 23 unblocked students at 20 per page, so the first page stops at 120.
        assertEquals(20, all.mAdapter.getCount());
        // The list is scrolled to its last row before the drag, so the drag pulls the next page.
        all.stulist.setSelection(19);
        idle();
        dragUp(all.mSwipeLayout);
        waitFor(() -> all.mAdapter.getCount() > 20);
        // The second page appends 121 to 123, making 23 rows.
        assertEquals(List.of(121, 122, 123), ids(all).subList(20, 23));
        assertEquals(23, all.mAdapter.getCount());
        // A student without a wait time shows none, also in a reused row.
        all.stulist.setSelection(22);
        idle();
        for (int j = 0; j < 3; j++) {
            assertRowsShowTheirWait(all.stulist);
            all.stulist.scrollListBy(-150);
            idle();
        }
    }
}
