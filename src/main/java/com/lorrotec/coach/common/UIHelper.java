/*
 * Static helpers that open each app screen by building an explicit Intent for its activity class
 * and starting it from the caller's Context. Most pass no data; the exam and notification detail
 * screens receive the chosen object as an extra, and the student filter screen is opened for a
 * result.
 */
package com.lorrotec.coach.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorrotec.coach.activity.CourseInvitationActivity;
import com.lorrotec.coach.activity.ExamDetailActivity;
import com.lorrotec.coach.activity.FilterStudentActivity;
import com.lorrotec.coach.activity.LoginActivity;
import com.lorrotec.coach.activity.MainActivity;
import com.lorrotec.coach.activity.MyScheduleActivity;
import com.lorrotec.coach.activity.NotifyDetailActivity;
import com.lorrotec.coach.activity.PersonCenterActivity;
import com.lorrotec.coach.activity.RegisterActivity;
import com.lorrotec.coach.activity.RegisterSuccessActivity;
import com.lorrotec.coach.activity.SelectStartingDateActivity;
import com.lorrotec.coach.activity.SelectStudentActivity;
import com.lorrotec.coach.entity.Exam;
import com.lorrotec.coach.entity.Notify;

public class UIHelper {
    public static void gotoMainActivity(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        // CLEAR_TOP finishes any activities stacked above an existing MainActivity instance, so
        // returning to the main screen does not pile another copy onto the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    public static void gotoLoginActivity(Context ctx) {
        Intent intent = new Intent(ctx, LoginActivity.class);
        // The same clearing applies here, so activities above an existing login screen are
        // finished when the app returns to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    public static void gotoRegisterActivity(Context ctx) {
        Intent intent = new Intent(ctx, RegisterActivity.class);
        ctx.startActivity(intent);
    }

    public static void gotoRegisterSuccessActivity(Context ctx) {
        Intent intent = new Intent(ctx, RegisterSuccessActivity.class);
        ctx.startActivity(intent);
    }

    public static void gotoPersonCenterActivity(Context ctx) {
        Intent intent = new Intent(ctx, PersonCenterActivity.class);
        ctx.startActivity(intent);
    }

    public static void gotoCourseInvitationActivity(Context ctx) {
        Intent intent = new Intent(ctx, CourseInvitationActivity.class);
        ctx.startActivity(intent);
    }

    public static void gotoExamDetailActivity(Context ctx, Exam exam) {
        Intent intent = new Intent(ctx, ExamDetailActivity.class);
        // The receiving screen has to read the extra back under this exact key, "exam"; the
        // notification detail helper uses "notify" in the same way.
        intent.putExtra("exam", exam);
        ctx.startActivity(intent);
    }

    public static void gotoNotifyDetailActivity(Context ctx, Notify notify) {
        Intent intent = new Intent(ctx, NotifyDetailActivity.class);
        intent.putExtra("notify", notify);
        ctx.startActivity(intent);
    }

    public static void gotoMyScheduleActivity(Context ctx) {
        Intent intent = new Intent(ctx, MyScheduleActivity.class);
        ctx.startActivity(intent);
    }

    public static void gotoSelectStartingDateActivity(Context ctx) {
        Intent intent = new Intent(ctx, SelectStartingDateActivity.class);
        ctx.startActivity(intent);
    }

    public static void gotoSelectStudentActivity(Context ctx) {
        Intent intent = new Intent(ctx, SelectStudentActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Takes an Activity instead of a Context because only an Activity can start another for a
     * result. When the filter screen finishes, its result reaches this caller's onActivityResult
     * with request code 0, and type travels as an int extra under the key "type".
     */
    public static void gotoFilterStudentActivity(Activity ctx, int type) {
        Intent intent = new Intent(ctx, FilterStudentActivity.class);
        intent.putExtra("type", type);
        ctx.startActivityForResult(intent, 0);
    }
}
