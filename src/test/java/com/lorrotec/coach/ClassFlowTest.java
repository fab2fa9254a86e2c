/*
 * Drives the class screens on Robolectric: a plan's result, the class in progress, the per-student
 * rating and the score summary. Each screen is opened with the extras it reads and judged by the
 * rows, toasts and next started activity it produces. The static helpers names, intent and
 * assertStarted are shared by the tests. Server state is changed between steps through the restapi
 * call objects (CancelClassApi, FinishApi), so the order of login, those calls and the clicks
 * decides what each screen sees.
 */
package com.lorrotec.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorrotec.coach.activity.MainActivity;
import com.lorrotec.coach.activity.PushCommentActivity;
import com.lorrotec.coach.activity.PushResultActivity;
import com.lorrotec.coach.activity.ReviseScheduleActivity;
import com.lorrotec.coach.activity.SelectStudentActivity;
import com.lorrotec.coach.activity.StartClassActivity;
import com.lorrotec.coach.activity.StudentScoreActivity;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.restapi.CancelClassApi;
import com.lorrotec.coach.restapi.FinishApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 23-26: a plan's result, the class in progress, rating its students and the score summary. */
public class ClassFlowTest extends AppTest {

    /** The names a grid of students shows, as its rows draw them. */
    static String names(Activity a, int gridId) {
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(gridId);
        // Returns null rather than an empty string while no adapter is set, so waitFor can tell a
        // grid still loading from one whose reply held no rows.
        if (grid.getAdapter() == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView, so the names come from what the
            // adapter draws, not from which rows the grid has laid out; two accepted replies give
            // "A,B".
            View row = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        }
        return String.join(",", names);
    }

    /**
     * Builds an explicit intent to cls on the test application, carrying one string extra, the way
     * these screens are opened.
     */
    static Intent intent(Class<?> cls, String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, value);
    }

    static void assertStarted(Class<?> cls, Intent next) {
        // Reads the component's class name, so it only works for explicit intents; an implicit one
        // has no component and this line would throw.
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }

    private PushResultActivity planResult() {
        // Plan 1 is the seeded plan; later tests call this again for a fresh screen after the
        // plan's state changed on the server.
        PushResultActivity result = start(PushResultActivity.class, intent(PushResultActivity.class, "plan_id", "1"));
        // The accepted grid gets its adapter only once the plan's replies arrive.
        waitFor(() -> names(result, R.id.accept_gridview) != null);
        return result;
    }

    @Test
    public void planResultShowsRepliesAddsStudentsAndOpensClass() {
        login();
        PushResultActivity result = planResult();
        assertEquals("张伟,王芳", names(result, R.id.accept_gridview));
        assertEquals("刘洋", names(result, R.id.reject_gridview));
        assertEquals("李娜", names(result, R.id.unknown_gridview));

        assertEquals(View.VISIBLE, result.findViewById(R.id.bt_cancel).getVisibility());
        // Adding students opens the selection screen for the same plan, with type 1.
        result.findViewById(R.id.bt_select).performClick();
        Intent select = nextStarted();
        assertStarted(SelectStudentActivity.class, select);
        assertEquals("1", select.getStringExtra("plan_id"));
        assertEquals(1, select.getIntExtra("type", 0));

        // Opening the class returns to Main with a success toast and leaves the button disabled,
        // so it cannot be tapped twice.
        View open = result.findViewById(R.id.bt_finish);
        open.performClick();
        assertStarted(MainActivity.class, nextStarted());
        assertEquals("开课成功", ShadowToast.getTextOfLatestToast());
        assertFalse(open.isEnabled());

        // Opened: the buttons go and Back simply leaves.
        PushResultActivity opened = planResult();
        assertEquals(View.GONE, opened.findViewById(R.id.bt_cancel).getVisibility());
        // Only the key code is passed, with a null event, so the opened screen's Back handling
        // must not read the event.
        opened.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(opened.isFinishing());
    }

    @Test
    public void planResultCancelsThePlanAfterItsDialogAndShowsARefusal() {
        login();
        PushResultActivity result = planResult();
        // Cancel asks in a dialog first; only its OK finishes the screen and returns to Main.
        result.findViewById(R.id.bt_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue(result.isFinishing());
        assertStarted(MainActivity.class, nextStarted());

        // Opening a plan cancelled meanwhile shows the refusal and lets the coach try again.
        PushResultActivity stale = planResult();
        View open = stale.findViewById(R.id.bt_finish);
        open.performClick();
        // The refusal comes back asynchronously, so the test waits for the toast before checking
        // that the button was enabled again.
        waitFor(() -> "该排课已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(open.isEnabled());
    }

    @Test
    public void inClassShowsTheScheduleAndFinishingOpensTheRating() {
        login();
        // The date part is matched only by pattern because it follows the day the test runs; the
        // hours and content are fixed.
        StartClassActivity inClass = start(StartClassActivity.class, intent(StartClassActivity.class, "s_id", "2"));
        waitFor(() -> names(inClass, R.id.student_gridview) != null);
        assertTrue(text(inClass, R.id.start_time).matches("\\d{4}-\\d\\d-\\d\\d 19:00-21:00"));
        assertEquals("夜间班 科目二 场地训练", text(inClass, R.id.start_content));
        assertEquals("陈静,杨帆", names(inClass, R.id.student_gridview));
        // Back is swallowed while a class runs: the screen does not finish.
        inClass.onBackPressed();
        assertFalse(inClass.isFinishing());

        // Finishing hands the schedule id on as scheduleId to the rating screen and closes this
        // one.
        inClass.findViewById(R.id.bt_finish).performClick();
        Intent rating = nextStarted();
        assertStarted(PushCommentActivity.class, rating);
        assertEquals("2", rating.getStringExtra("scheduleId"));
        assertTrue(inClass.isFinishing());
    }

    @Test
    public void finishingAClassTheServerRefusesShowsItsMessage() {
        login();
        StartClassActivity inClass = start(StartClassActivity.class, intent(StartClassActivity.class, "s_id", "3"));
        waitFor(() -> names(inClass, R.id.student_gridview) != null);
        // Changing the server state after the screen loaded makes the later Finish refused with
        // the server's message.
        new CancelClassApi("2").call(false);
        inClass.findViewById(R.id.bt_finish).performClick();
        waitFor(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(inClass.isFinishing());
        // The queue is read directly, so an empty one gives null: nothing was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void ratingGoesStudentByStudentThenToTheSummary() {
        login();
        // Both schedules are finished first so each has students awaiting ratings.
        new FinishApi("2").call(false);
        new FinishApi("3").call(false);
        // Built through a controller rather than start, so a new intent can be delivered to the
        // same screen further down.
        ActivityController<PushCommentActivity> controller = Robolectric.buildActivity(PushCommentActivity.class,
                intent(PushCommentActivity.class, "scheduleId", "2")).setup();
        PushCommentActivity rate = controller.get();
        waitFor(() -> "陈静".equals(text(rate, R.id.tv_username)));
        RatingBar stars = (RatingBar) rate.findViewById(R.id.ratingBar1);
        View next = rate.findViewById(R.id.bt_next);
        // Next without a rating only toasts and stays on the first student.
        next.performClick();
        assertEquals("请先评分", ShadowToast.getTextOfLatestToast());

        // The make-up button opens the revise screen with type 1, the course id and the current
        // student serialized.
        rate.findViewById(R.id.bt_buke).performClick();
        Intent buke = nextStarted();
        assertStarted(ReviseScheduleActivity.class, buke);
        assertEquals(1, buke.getIntExtra("type", 0));
        assertEquals("1", buke.getStringExtra("course_id"));
        assertEquals("陈静", ((Student) buke.getSerializableExtra("student")).trainee_name);

        stars.setRating(4);
        next.performClick();
        // The screen waits for the reply behind a HUD, so next cannot send it twice.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "杨帆".equals(text(rate, R.id.tv_username)));
        // The rating bar is reset to 0 for each student, so a score never carries over.
        assertEquals(0f, stars.getRating(), 0f);

        // A new class-ended message restarts at its first student.
        controller.newIntent(intent(PushCommentActivity.class, "scheduleId", "3"));
        waitFor(() -> "陈静".equals(text(rate, R.id.tv_username)));
        // i = 0 rates 5 and waits for the second student; i = 1 rates 4 on the last one, which
        // leads to the summary.
        for (int i = 0; i < 2; i++) {
            stars.setRating(5 - i);
            next.performClick();
            if (i == 0) {
                waitFor(() -> "杨帆".equals(text(rate, R.id.tv_username)));
            }
        }
        Intent summary = nextStarted();
        assertStarted(StudentScoreActivity.class, summary);
        // The summary gets the course name and the students in rating order.
        assertEquals("夜间班 科目二 场地训练", summary.getStringExtra("course_name"));
        ArrayList<?> students = (ArrayList<?>) summary.getSerializableExtra("students");
        // Scores travel as strings: a rating of 5 becomes "5.0".
        assertEquals("5.0", ((Student) students.get(0)).score);
        assertEquals("4.0", ((Student) students.get(1)).score);
        assertTrue(rate.isFinishing());
    }

    @Test
    public void scoreSummaryShowsEachScoreAndReturnsToMain() {
        // No login: the summary screen works only from its extras.
        ArrayList<Student> students = new ArrayList<Student>();
        for (String[] s : new String[][] {{"陈静", "5.0"}, {"杨帆", "4.0"}}) {
            Student student = new Student();
            student.trainee_name = s[0];
            student.score = s[1];
            students.add(student);
        }
        StudentScoreActivity score = start(StudentScoreActivity.class, intent(StudentScoreActivity.class,
                "course_name", "科目二 场地训练").putExtra("students", students));
        // The course name is shown after a fixed prefix.
        assertEquals("您已完成了科目二 场地训练", text(score, R.id.tv_course_name));
        AdapterView<?> grid = (AdapterView<?>) score.findViewById(R.id.listview);
        assertEquals(2, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("杨帆", ((TextView) row.findViewById(R.id.tv_assess_stuname)).getText().toString());
        // Each row shows its score as the string from the extra, wrapped in fixed text.
        assertEquals("得分4.0分", ((TextView) row.findViewById(R.id.tv_assess_stuscore)).getText().toString());
        // The finish button returns to Main and closes the summary.
        score.findViewById(R.id.bt_finish).performClick();
        assertStarted(MainActivity.class, nextStarted());
        assertTrue(score.isFinishing());
    }
}
