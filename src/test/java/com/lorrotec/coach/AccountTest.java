/*
 * Robolectric tests that drive the account screens through their views. They type into text
 * fields, click buttons, run the main looper, and check toasts, started activities and the stored
 * private token against the test server from AppTest. The login, register and change-password
 * tests walk through the input errors in the order the screens check them, with each submit adding
 * one field, before a valid submit. The logout and change-password tests also confirm that the
 * token is cleared and that LoginActivity then stays open.
 */
package com.lorrotec.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrotec.coach.activity.ChangePasswordActivity;
import com.lorrotec.coach.activity.LauncheActivity;
import com.lorrotec.coach.activity.LoginActivity;
import com.lorrotec.coach.activity.MainActivity;
import com.lorrotec.coach.activity.PersonCenterActivity;
import com.lorrotec.coach.activity.RegisterActivity;
import com.lorrotec.coach.activity.RegisterSuccessActivity;
import com.lorrotec.coach.constant.AppConfig;

import java.time.Duration;

import org.droidparts.util.Strings;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 (ad splash), 3 login, 4 register, 5 logout and 6 change password, typed and tapped as a user does. */
public class AccountTest extends AppTest {

    /** Fills the given fields (id, text, id, text ...), taps the button and returns the latest toast. */
    static String submit(Activity a, int button, Object... fields) {
        // Fields come in id/text pairs, so an odd count throws. Text stays in the views between
        // calls, so a later submit only passes the fields that change.
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        a.findViewById(button).performClick();
        // Idling runs whatever the click posted to the main looper before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the latest toast of the whole test, so it may be left over from an earlier
        // submit if this one showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String token() {
        // An empty token means no one is logged in.
        return AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).getPrivateToken();
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Runs the clock on a frame at a time: with the choreographer paused, a view animation moves one frame per frame. */
    private static void frames(int millis) {
        // The loop advances whole frames until at least millis have passed, so the clock can
        // overshoot by less than one frame.
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (Duration t = Duration.ZERO; t.toMillis() < millis; t = t.plus(frame)) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }

    @Test
    public void splashShowsTheAdImageThenOpensMain() {
        login();
        AppContext.getInstance().setProperty("need_ad", "1");
        AppContext.getInstance().setProperty("url", server.url() + "/files/ad.png");
        // While the choreographer is paused, animation frames run only as frames() moves the
        // clock.
        ShadowChoreographer.setPaused(true);
        LauncheActivity splash = start(LauncheActivity.class);
        // The first child of the content view is taken to be the ad image.
        ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // After about 1.1 s the image must have arrived from the server while the splash is still
        // open.
        frames(1100);
        waitFor(() -> image.getDrawable() != null);
        assertFalse(splash.isFinishing());
        // About 3.1 s later the splash has finished and opened MainActivity.
        frames(3100);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void loginChecksInputShowsRefusalAndOpensMain() {
        LoginActivity login = start(LoginActivity.class);
        int user = R.id.edt_user_name, pwd = R.id.edt_user_password, ok = R.id.bt_login;
        // Each step fills one more field. An empty account, a 10-digit account, and a valid
        // account with no password each get their own hint, and the last one moves focus to the
        // password field.
        assertEquals(login.getString(R.string.login_account_hint), submit(login, ok));
        assertEquals(login.getString(R.string.login_account_hint1), submit(login, ok, user, "1380013800"));
        assertEquals(login.getString(R.string.login_password_hint), submit(login, ok, user, ACCOUNT));
        assertTrue(login.findViewById(pwd).isFocused());

        // A wrong password gets the server's refusal toast. No token is stored and no activity is
        // started.
        submit(login, ok, pwd, "654321");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(Strings.isEmpty(token()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The right password is typed into the same field, and this submit opens MainActivity and
        // stores a token.
        submit(login, ok, pwd, PASSWORD);
        assertEquals(MainActivity.class.getName(), started(nextStarted()));
        assertTrue(login.isFinishing());
        assertFalse(Strings.isEmpty(token()));
    }

    @Test
    public void registerChecksInputThenOpensSuccess() {
        RegisterActivity reg = start(RegisterActivity.class);
        int user = R.id.edt_user_name, pwd = R.id.edt_user_password, again = R.id.edt_user_password_again;
        int code = R.id.edt_message_code, ok = R.id.bt_register;
        // The same rules as the login screen, then password confirmation, mismatch and message
        // code, each hint in turn.
        assertEquals(reg.getString(R.string.login_account_hint), submit(reg, ok));
        assertEquals(reg.getString(R.string.login_account_hint1), submit(reg, ok, user, "23800138000"));
        assertEquals(reg.getString(R.string.login_password_hint), submit(reg, ok, user, ACCOUNT));
        assertEquals(reg.getString(R.string.login_password_hint1), submit(reg, ok, pwd, "abc123"));
        assertEquals(reg.getString(R.string.login_password_hint1_error), submit(reg, ok, again, "abc124"));
        assertEquals(reg.getString(R.string.login_message_code), submit(reg, ok, again, "abc123"));
        // The hints alone start nothing. Only the submit with a code does.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        submit(reg, ok, code, "1234");
        assertEquals(RegisterSuccessActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void logoutReturnsToLoginWhichNoLongerSkipsToMain() {
        login();
        // With a stored token, LoginActivity finishes at once and opens MainActivity.
        assertTrue(start(LoginActivity.class).isFinishing());
        assertEquals(MainActivity.class.getName(), started(nextStarted()));

        PersonCenterActivity centre = start(PersonCenterActivity.class);
        centre.findViewById(R.id.bt_exit_login).performClick();
        // DialogUtil's confirmation dialog is found by its ids. Clicking ok, the right-hand
        // button, logs out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否退出登录？", ((TextView) dialog.findViewById(R.id.dialog_back_msg)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), started(next));
        assertTrue(Strings.isEmpty(token()));

        // Started again with the intent from logout, LoginActivity stays open now that the token
        // is empty.
        assertFalse(start(LoginActivity.class, next).isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changePasswordChecksInputChangesItAndTheNewOneLogsIn() {
        login();
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        Button send = (Button) change.findViewById(R.id.bt_send_message_code);
        send.performClick();
        // Waits for the server to have issued an SMS code and for the button to be disabled for
        // the countdown.
        waitFor(() -> server.smsCode() != null && !send.isEnabled());
        assertEquals("剩余59秒", send.getText().toString());
        // 60 s of looper time ends the countdown and restores the button's label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        assertEquals("发送验证码", send.getText().toString());

        int old = R.id.edt_password, pwd = R.id.edt_new_password, again = R.id.edt_new_password1;
        int code = R.id.message_code, ok = R.id.bt_ok;
        // The checks, in order: old password missing, old password wrong, new password missing,
        // confirmation mismatch, code missing.
        assertEquals("请输入原密码", submit(change, ok));
        assertEquals("原密码输入不正确", submit(change, ok, old, "000000"));
        assertEquals("请输入新密码", submit(change, ok, old, PASSWORD));
        assertEquals("两次密码输入不一致", submit(change, ok, pwd, "654321", again, "654320"));
        assertEquals("请输入验证码", submit(change, ok, again, "654321"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Uses the code the server issued, which logs the user out and goes back to login.
        submit(change, ok, code, server.smsCode());
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), started(next));
        assertTrue(Strings.isEmpty(token()));

        LoginActivity login = start(LoginActivity.class, next);
        // Logging in works with the new password.
        submit(login, R.id.bt_login, R.id.edt_user_name, ACCOUNT, R.id.edt_user_password, "654321");
        assertEquals(MainActivity.class.getName(), started(nextStarted()));
        assertFalse(Strings.isEmpty(token()));
    }
}
