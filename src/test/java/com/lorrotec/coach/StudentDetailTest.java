/*
 * Opens a student's detail from MainActivity's list and checks the detail page, blocking behind a
 * confirmation dialog, the timeline and a revised schedule. Each next screen is started by hand
 * from the intent Robolectric recorded. openDetail is the shared entry: it logs in, taps row 0 and
 * returns only once the detail has loaded, which every later tap relies on. Server state is read
 * back through ListStudentApi (via listed) and StudentTimeLineListApi, and the expected texts
 * follow the server seed for student 101.
 */
package com.lorrotec.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorrotec.coach.activity.MainActivity;
import com.lorrotec.coach.activity.ReviseScheduleActivity;
import com.lorrotec.coach.activity.StudentDetailActivity;
import com.lorrotec.coach.activity.StudentTimelineActivity;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.entity.StudentTimeLine;
import com.lorrotec.coach.restapi.ListStudentApi;
import com.lorrotec.coach.restapi.StudentTimeLineListApi;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-19: a student's detail from the list, blocking, the timeline and a revised schedule. */
public class StudentDetailTest extends AppTest {

    /** Logs in, opens Main and taps the first row of the student list (张伟, 101). */
    private StudentDetailActivity openDetail() {
        login();
        MainActivity main = start(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.stulist);
        // The list fills asynchronously, and tapping before the adapter has rows would find no
        // child 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = nextStarted();
        assertEquals(StudentDetailActivity.class.getName(), next.getComponent().getClassName());
        StudentDetailActivity detail = start(StudentDetailActivity.class, next);
        // The phone holds 13900000 followed by the id, so seeing 13900000101 shows that 101's
        // detail has arrived.
        waitFor(() -> text(detail, R.id.txt_telphone).contains("13900000101"));
        return detail;
    }

    private boolean listed(String name) {
        ListStudentApi api = new ListStudentApi(1, null, null, null, name, 0);
        api.call(false);
        // Returns true when a name search finds anyone. After a confirmed block, the same search
        // comes back empty.
        return !api.students.isEmpty();
    }

    @Test
    public void showsDetailOfTheTappedStudent() {
        StudentDetailActivity detail = openDetail();
        // For 101 the seed gives the following. The wish is WISHES[101 % 4], which is 工作日晚上. The
        // exam is 科目二 待考 because 101 is not divisible by 3. The wait is 101·7 mod 45, which is 32
        // days. The course is 1 because the id is odd, at lesson 101 % 10 + 1, which is 2.
        assertEquals("张伟", text(detail, R.id.nav_bar_title));
        assertTrue(text(detail, R.id.txt_start_time).endsWith("工作日晚上"));
        assertTrue(text(detail, R.id.txt_exam).endsWith("科目二 待考"));
        assertTrue(text(detail, R.id.txt_wait_time).endsWith("32天"));
        assertTrue(text(detail, R.id.txt_schedule).endsWith("科目二 场地训练 第2课时"));
    }

    @Test
    public void blocksStudentOnlyAfterConfirming() {
        StudentDetailActivity detail = openDetail();
        detail.findViewById(R.id.bt_finish).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认屏蔽该学员吗？", shadowOf(ask).getTitle().toString());
        // The negative button only dismisses. Idling the main looper runs anything it posted, and
        // the student must still be listed afterwards.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listed("张伟"));

        detail.findViewById(R.id.bt_finish).performClick();
        // Confirming sends the block while a progress dialog shows. Once the dialog closes, the
        // server has blocked the student and the search no longer finds him.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog hud = ShadowDialog.getLatestDialog();
        waitFor(() -> !hud.isShowing());
        assertFalse(listed("张伟"));
    }

    @Test
    public void showsTimeline() {
        openDetail().findViewById(R.id.bt_time_line).performClick();
        StudentTimelineActivity timeline = start(StudentTimelineActivity.class, nextStarted());
        ListView list = (ListView) timeline.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // The server returns a student's timeline newest first. Of the two seeded entries, the
        // coach assignment was added last, so it is item 0.
        assertEquals("张伟", text(timeline, R.id.txt_name));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("分配教练：王建国", ((StudentTimeLine) list.getAdapter().getItem(0)).content);
    }

    @Test
    public void revisesScheduleWithChosenCourseDateAndTimes() {
        openDetail().findViewById(R.id.bt_schedule).performClick();
        ReviseScheduleActivity revise = start(ReviseScheduleActivity.class, nextStarted());
        waitFor(() -> text(revise, R.id.revise_coures_name).equals("科目二 场地训练"));

        // The popup lists the coach's courses by id, so position 1 is course 2. Choosing it must
        // close the popup and show its name.
        revise.findViewById(R.id.revise_coures_name).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ListView) popup.getContentView().findViewById(R.id.courelist)).performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("科目三 道路驾驶", text(revise, R.id.revise_coures_name));

        // The date is ten days ahead. DatePickerDialog counts months from 0, hence the minus one.
        LocalDate day = LocalDate.now().plusDays(10);
        revise.findViewById(R.id.revise_coures_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sets the start to 9:05 and the end to 10:30 through the start_hour and end_minute
        // pickers.
        setTime(revise, R.id.start_hour, 9, 5);
        setTime(revise, R.id.end_minute, 10, 30);

        // Saving returns to MainActivity. The server then adds the arrangement as the newest
        // timeline entry, with padded times such as 09:05-10:30.
        revise.findViewById(R.id.select_date).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        StudentTimeLineListApi line = new StudentTimeLineListApi("101");
        line.call(false);
        assertEquals("安排课程：" + day + " 09:05-10:30 科目三 道路驾驶", line.list.get(0).content);
    }

    private void setTime(ReviseScheduleActivity revise, int id, int hour, int minute) {
        revise.findViewById(id).performClick();
        // Idling lets the picker dialog show before it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** An empty or failed course list leaves the course unchosen; saving without a course asks for one. */
    @Test
    public void withoutCourseAsksForOne() throws Exception {
        openDetail().findViewById(R.id.bt_schedule).performClick();
        Intent next = nextStarted();
        // The server's course map is emptied before the screen starts, so the screen loads no
        // course.
        this.<Map<?, ?>>serverField("courses").clear();
        ReviseScheduleActivity none = start(ReviseScheduleActivity.class, next);
        drain();
        // Saving with no course is refused with a toast.
        none.findViewById(R.id.select_date).performClick();
        assertEquals("请选择课程", ShadowToast.getTextOfLatestToast());

        // The server never issued this token, so every request fails with 登录已失效. The course list
        // fails too and the course stays unchosen.
        AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).set("private_token", "expired");
        ReviseScheduleActivity revise = start(ReviseScheduleActivity.class, next);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        revise.findViewById(R.id.select_date).performClick();
        assertEquals("请选择课程", ShadowToast.getTextOfLatestToast());
        // Neither refused save started another screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
