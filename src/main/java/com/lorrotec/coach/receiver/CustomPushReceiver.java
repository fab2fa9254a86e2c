/*
 * Handles incoming push text messages from the XG push SDK, which calls back into this receiver.
 * onTextMessage first checks for a stored private token and opens the login screen if there is
 * none. Otherwise it parses the message content as JSON and picks a target screen from the type
 * code "t". If the app is in the foreground it opens that screen at once; if not, it posts a
 * system notification whose tap opens the same screen. The other SDK callbacks are left empty.
 */
package com.lorrotec.coach.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorrotec.coach.AppContext;
import com.lorrotec.coach.R;
import com.lorrotec.coach.activity.ExamDetailActivity;
import com.lorrotec.coach.activity.LoginActivity;
import com.lorrotec.coach.activity.PushCommentActivity;
import com.lorrotec.coach.activity.PushResultActivity;
import com.lorrotec.coach.activity.StartClassActivity;
import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.constant.NotificationKeys;
import com.lorrotec.coach.entity.Exam;
import com.lorrotec.coach.helper.JsonHelper;
import com.lorrotec.coach.helper.ZgtBase;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CustomPushReceiver extends XGPushBaseReceiver {
    private static final String T_PUSH = "CustomPushReceiver";

    private NotificationManager manager;
    private Notification.Builder builder;

    @Override
    public void onTextMessage(final Context context, XGPushTextMessage message) {
        // A null message is ignored without any side effect.
        if (message == null) {
            return;
        }
        // Without a token the push is dropped after opening the login screen; it is not queued for
        // later.
        if (AppConfig.getAppConfig(context).getPrivateToken() == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            // a receiver context can only start activities in a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        // The title becomes the notification ticker text, and the content must be a JSON object
        // carrying the type code.
        String title = message.getTitle();
        String content = message.getContent();

        NotificationManager manager = AppContext.getInstance().getNotificationManager();
        // The notification is built before the type is known and is used only in the background
        // branches below.
        Notification notification = new Notification(
                R.drawable.ic_launcher, title, System.currentTimeMillis());
        // Assigning rather than OR-ing replaces any other flags, so the notification is dismissed
        // when tapped. Only the default sound is set, with no vibration or light.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        try {
            // Content that is not valid JSON throws JSONException, so the push is silently dropped
            // by the catch below.
            JSONObject jsonObject = new JSONObject(content);
            // isNull is true both for a missing key and for an explicit JSON null, and either case
            // means no action.
            if (jsonObject.isNull("t")) {
                return;
            }
            int t = jsonObject.getInt("t");
            String planId = null;
            String s_id = null;
            Intent intent = null;
            PendingIntent pendingIntent = null;
            // A type code that matches no case falls through, and nothing is shown or started.
            switch (t) {
                case NotificationKeys.NOTIFICATION_ORDER_CLASS:
                    planId = JsonHelper.getString(jsonObject, "plan_id");
                    intent = new Intent(context, PushResultActivity.class);
                    intent.putExtra("plan_id", planId);
                    // CLEAR_TOP reuses the target screen if it is already in the stack and closes
                    // the screens above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A foreground app gets the screen directly, with no notification at all.
                    if (ZgtBase.isRunningForeground(context)) {
                        context.startActivity(intent);
                    } else {
                        // The type code serves as both the PendingIntent request code and the
                        // notification id. A later push of the same type therefore replaces the
                        // earlier notification, and FLAG_UPDATE_CURRENT swaps in the new extras.
                        // For example, pushes with plan_id 5 and then 7 leave one notification
                        // that opens plan 7.
                        pendingIntent = PendingIntent.getActivity(context, NotificationKeys.NOTIFICATION_ORDER_CLASS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.setLatestEventInfo(context, "排课通知", "确认排课结果", pendingIntent);
                        manager.notify(NotificationKeys.NOTIFICATION_ORDER_CLASS, notification);
                    }
                    break;
                case NotificationKeys.NOTIFICATION_END_CLASS:
                    s_id = JsonHelper.getString(jsonObject, "s_id");
                    intent = new Intent(context, PushCommentActivity.class);
                    // The JSON field s_id is forwarded under the extra name scheduleId, not under
                    // its own name.
                    intent.putExtra("scheduleId", s_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (ZgtBase.isRunningForeground(context)) {
                        context.startActivity(intent);
                    } else {
                        pendingIntent = PendingIntent.getActivity(context, NotificationKeys.NOTIFICATION_END_CLASS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.setLatestEventInfo(context, "课程结束通知", "课程已经结束", pendingIntent);
                        manager.notify(NotificationKeys.NOTIFICATION_END_CLASS, notification);
                    }
                    break;
                case NotificationKeys.NOTIFICATION_NOW_CLASS:
                    s_id = JsonHelper.getString(jsonObject, "s_id");
                    intent = new Intent(context, StartClassActivity.class);
                    intent.putExtra("s_id", s_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (ZgtBase.isRunningForeground(context)) {
                        context.startActivity(intent);
                    } else {
                        pendingIntent = PendingIntent.getActivity(context, NotificationKeys.NOTIFICATION_NOW_CLASS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.setLatestEventInfo(context, "正在上课通知", "正在上课中", pendingIntent);
                        manager.notify(NotificationKeys.NOTIFICATION_NOW_CLASS, notification);
                    }
                    break;
                // Type 301 opens the exam detail screen and reads its id from the JSON key
                // schedule_id, not s_id.
                case 301:
                    s_id = JsonHelper.getString(jsonObject, "schedule_id");
                    intent = new Intent(context, ExamDetailActivity.class);
                    Exam exam = new Exam();
                    // A schedule_id that is not numeric, such as "12a", throws
                    // NumberFormatException. The JSONException catch does not handle it, so it
                    // leaves onTextMessage.
                    exam.setSchedule_id(Integer.valueOf(s_id));
                    // Exam must be Serializable or Parcelable for this putExtra call to compile.
                    // Only its schedule id is filled; the detail screen receives every other field
                    // at its default.
                    intent.putExtra("exam",exam);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (ZgtBase.isRunningForeground(context)) {
                        context.startActivity(intent);
                    } else {
                        // The literal 301 is reused as the request code and notification id, so a
                        // newer exam push replaces the older one.
                        pendingIntent = PendingIntent.getActivity(context, 301, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.setLatestEventInfo(context, "考试安排变更通知", "考试安排已变更", pendingIntent);
                        manager.notify(301, notification);
                    }
            }

        } catch (JSONException e) {
            // Parse errors are only printed, and the user sees nothing for that push.
            e.printStackTrace();
        }

    }

    /**
     * Registration, unregistration and tag results are accepted and ignored.
     */
    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String message) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String message) {

    }

    /**
     * Clicks and displays of SDK-shown notifications are not handled here. Navigation comes from
     * the PendingIntents built in onTextMessage.
     */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
    }
}
