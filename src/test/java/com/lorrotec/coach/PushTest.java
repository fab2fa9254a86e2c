/*
 * Tests exam details and push messages handled by the app's receiver. push() broadcasts a
 * push-message intent whose JSON content has a "t" field choosing the kind and an id field
 * choosing the record. foreground() sets what the activity manager reports for this process, which
 * decides whether a push starts its screen at once or posts a notification. Screens are checked
 * through the intents Robolectric records as started, and notifications through the shadow
 * notification manager.
 */
package com.lorrotec.coach;

import static com.lorrotec.coach.ClassFlowTest.assertStarted;
import static com.lorrotec.coach.ClassFlowTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.lorrotec.coach.activity.ExamDetailActivity;
import com.lorrotec.coach.activity.LoginActivity;
import com.lorrotec.coach.activity.MainActivity;
import com.lorrotec.coach.activity.PushCommentActivity;
import com.lorrotec.coach.activity.PushResultActivity;
import com.lorrotec.coach.activity.StartClassActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.time.LocalDate;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 27 and 28: the exam detail, and push messages opening their screens or posting notifications. */
public class PushTest extends AppTest {

    /**
     * The Robolectric application is used for the broadcasts, the system services and the record
     * of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Broadcasts a push message as the push service does; the manifest's receiver gets it. */
    private void push(String content) {
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra("title", "海报").putExtra("content", content));
        // Idling the main looper runs the receiver before the caller checks what it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets this app's process in the foreground or the background, as isRunningForeground reads it. */
    private void foreground(boolean front) {
        // Only the package name and the importance matter for this check.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // setProcesses replaces the list the activity manager returns, so this entry is the only
        // process seen.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private ExamDetailActivity examDetail(Intent intent) {
        assertStarted(ExamDetailActivity.class, intent);
        ExamDetailActivity detail = start(ExamDetailActivity.class, intent);
        // The wait ends when the accepted grid yields names, after which all three grids can be
        // read.
        waitFor(() -> names(detail, R.id.exam_gridview_accept) != null);
        return detail;
    }

    @Test
    public void examDetailFromTheListRowAndFromAPush() {
        login();
        MainActivity main = start(MainActivity.class);
        // Index 2 of tab_title is the exam tab, which lists two exams.
        String tag = main.getResources().getStringArray(R.array.tab_title)[2];
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.examlist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        ExamDetailActivity detail = examDetail(nextStarted());
        // The time text begins with a newline and a label line, then the date five days ahead in
        // ISO form, then the time range.
        assertEquals("\n考试时间：\n" + LocalDate.now().plusDays(5) + "\n08:30-11:30",
                text(detail, R.id.tv_exam_detail_time));
        assertEquals("科目二考试安排", text(detail, R.id.tv_exam_detail_title));
        assertEquals("\n考试人数：4", text(detail, R.id.tv_exam_detail_peoples));
        assertEquals("考试地点：海淀科目二考场", text(detail, R.id.text_exam_detail_address));
        assertEquals("张伟,王芳", names(detail, R.id.exam_gridview_accept));
        assertEquals("李娜", names(detail, R.id.exam_gridview_reject));
        assertEquals("刘洋", names(detail, R.id.exam_gridview_unreturn));

        foreground(true);
        // In the foreground, a type 301 push with schedule_id 202 opens that exam's detail, which
        // is a different exam from the one opened from the list.
        push("{\"t\":301,\"schedule_id\":\"202\"}");
        detail = examDetail(nextStarted());
        assertEquals("科目三考试安排", text(detail, R.id.tv_exam_detail_title));
        assertEquals("陈静", names(detail, R.id.exam_gridview_accept));
        assertEquals("杨帆", names(detail, R.id.exam_gridview_unreturn));
    }

    @Test
    public void pushOpensItsScreenInTheForeground() { // 301: examDetailFromTheListRowAndFromAPush
        login();
        foreground(true);
        push("{\"t\":200,\"plan_id\":\"1\"}");
        Intent next = nextStarted();
        assertStarted(PushResultActivity.class, next);
        assertEquals("1", next.getStringExtra("plan_id"));
        push("{\"t\":210,\"s_id\":\"2\"}");
        next = nextStarted();
        assertStarted(PushCommentActivity.class, next);
        // Type 210 passes its s_id on as "scheduleId", while type 250 keeps the key "s_id".
        assertEquals("2", next.getStringExtra("scheduleId"));
        push("{\"t\":250,\"s_id\":\"3\"}");
        next = nextStarted();
        assertStarted(StartClassActivity.class, next);
        assertEquals("3", next.getStringExtra("s_id"));

        // A message with no "t" field opens nothing.
        push("{\"plan_id\":\"1\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushPostsItsNotificationInTheBackground() {
        login();
        foreground(false);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("{\"t\":200,\"plan_id\":\"1\"}");
        push("{\"t\":210,\"s_id\":\"2\"}");
        push("{\"t\":250,\"s_id\":\"3\"}");
        push("{\"t\":301,\"schedule_id\":\"201\"}");
        // The last push has no type, so only four notifications are posted and nothing is started.
        push("{\"s_id\":\"3\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(4, shadowOf(manager).size());
        String[][] expected = {{"200", "排课通知"}, {"210", "课程结束通知"}, {"250", "正在上课通知"}, {"301", "考试安排变更通知"}};
        for (String[] e : expected) {
            // Each notification is posted with the push type's number as its id, so type 200 is
            // found under id 200.
            Notification n = shadowOf(manager).getNotification(Integer.parseInt(e[0]));
            assertEquals(e[1], shadowOf(n).getContentTitle().toString());
            // The auto-cancel flag removes the notification once it is tapped.
            assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        }
    }

    @Test
    public void pushWithoutATokenOpensLogin() {
        // Without login() there is no token, so a push opens the login screen and nothing else.
        foreground(true);
        push("{\"t\":200,\"plan_id\":\"1\"}");
        assertStarted(LoginActivity.class, nextStarted());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
