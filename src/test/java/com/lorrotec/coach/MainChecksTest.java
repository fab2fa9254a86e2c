/*
 * Checks what MainActivity fetches on creation and on each resume: ad info stored as AppContext
 * properties, the version check with its update popup, the server's check that picks a screen to
 * open, and the unread badge. Server state is changed between resumes through the restapi call
 * objects, and an ActivityController's pause().resume() then replays the checks. prop reads the
 * stored properties; popup waits for a popup window other than the last one seen, since every
 * start of Main may show its own.
 */
package com.lorrotec.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrotec.coach.activity.LoginActivity;
import com.lorrotec.coach.activity.MainActivity;
import com.lorrotec.coach.activity.PushCommentActivity;
import com.lorrotec.coach.activity.PushResultActivity;
import com.lorrotec.coach.activity.StartClassActivity;
import com.lorrotec.coach.restapi.FinishApi;
import com.lorrotec.coach.restapi.NoteReadNotifyApi;
import com.lorrotec.coach.restapi.OpenClassApi;
import com.lorrotec.coach.restapi.ReOrderApi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 2, 7, 8 and 9: what the main screen asks the server on creation and on every resume. */
public class MainChecksTest extends AppTest {

    private static String prop(String key) {
        return AppContext.getInstance().getProperty(key);
    }

    /** Waits for a newly shown popup (not the given one) and returns it. */
    private static PopupWindow popup(PopupWindow old) {
        // A one-element array lets the lambda keep the popup it found.
        final PopupWindow[] p = new PopupWindow[1];
        // Comparing with old keeps a popup still latest from an earlier start from being taken as
        // the new one; a null old accepts the first shown.
        waitFor(() -> (p[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != old
                && p[0] != null && p[0].isShowing());
        return p[0];
    }

    @Test
    public void adInfoIsStoredOnLoginAndOnMainsResume() {
        // The login screen alone already stores the ad: its id, a flag of "1" and the image url
        // built from the server url.
        start(LoginActivity.class);
        waitFor(() -> "1".equals(prop("need_ad")));
        assertEquals("1", prop("ad_id"));
        assertEquals(server.url() + "/files/ad.png", prop("url"));

        // An ad other than the stored one: stored anew, and the next Back closes Main instead of going Home.
        login();
        // Stored values are changed to a different id, flag and url so Main's resume has to
        // overwrite them.
        AppContext.getInstance().setProperty("need_ad", "0");
        AppContext.getInstance().setProperty("ad_id", "7");
        AppContext.getInstance().setProperty("url", "");
        MainActivity main = start(MainActivity.class);
        waitFor(() -> "1".equals(prop("ad_id")));
        assertEquals("1", prop("need_ad"));
        assertEquals(server.url() + "/files/ad.png", prop("url"));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void olderVersionGetsUpdatePopupThatDownloadsAndInstallsOrCancels() throws Exception {
        // The server reports version 1.1, which the popup text below quotes.
        server.latestVersion = "1.1";
        // A mounted card lets the download write the APK to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] crash = new Throwable[1];
        // The default handler records any crash of the background download thread instead of
        // losing it; the original is put back at the end.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        start(MainActivity.class);
        PopupWindow popup = popup(null);
        View view = popup.getContentView();
        assertEquals("发现新版本 1.1，请更新。", ((TextView) view.findViewById(R.id.update_content)).getText().toString());
        // Update hides its own button and shows the progress bar while downloading.
        view.findViewById(R.id.btn_update_sure).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.btn_update_sure).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.update_progress).getVisibility());

        // The install intent views the downloaded file as a package archive, under
        // download/coach.apk on external storage, and the popup is closed by then.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "download/coach.apk"), apk);
        assertEquals("coach apk stand-in", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertFalse(popup.isShowing());

        // Each new start of Main shows a fresh popup; Cancel closes it without downloading.
        start(MainActivity.class);
        PopupWindow again = popup(popup);
        again.getContentView().findViewById(R.id.btn_update_cancel).performClick();
        assertFalse(again.isShowing());

        // Without an SD card, Update closes the popup and installs nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        start(MainActivity.class);
        PopupWindow noCard = popup(again);
        noCard.getContentView().findViewById(R.id.btn_update_sure).performClick();
        // Closing happens after the card check, so the test waits for it.
        waitFor(() -> !noCard.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Neither download thread crashed the app.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getSimpleName().equals("downloadApkThread")));
        Thread.setDefaultUncaughtExceptionHandler(old);
        assertNull(crash[0]);
    }

    @Test
    public void resumeOpensTheScreenTheServersCheckAsksFor() {
        login();
        new ReOrderApi("1", "109;").call(false); // plan 1 has a result not yet seen: 200
        // A controller is kept so pause().resume() can replay the check after each server change.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(PushResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("plan_id"));

        new OpenClassApi("1").call(false); // its first class, schedule 4, is in progress: 250
        main.pause().resume();
        next = nextStarted();
        assertEquals(StartClassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("s_id"));

        new FinishApi("4").call(false); // finished, awaiting ratings: 210
        main.pause().resume();
        next = nextStarted();
        assertEquals(PushCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("scheduleId"));
    }

    @Test
    public void unreadBadgeFollowsTheServersFlag() {
        login();
        // The badge starts visible because the server's unread flag is set.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View badge = main.get().findViewById(R.id.iv_have_notify);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        new NoteReadNotifyApi(1).call(false);
        new NoteReadNotifyApi(3).call(false);
        // After notices 1 and 3 are marked read, the next resume finds the flag cleared and hides
        // the badge.
        main.pause().resume();
        waitFor(() -> badge.getVisibility() == View.GONE);
    }
}
