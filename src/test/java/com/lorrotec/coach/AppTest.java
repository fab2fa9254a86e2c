/*
 * Base class for the Robolectric tests. Each test gets a freshly started CoachServer, whose url
 * reaches the app through the coach.api.url system property. AppConfig's cached instance is also
 * dropped so the new application is used. The helpers start activities through their lifecycle,
 * run the main looper until a condition holds or a started intent appears, send touch drags, and
 * read or set private fields of the server and of SwipeRefreshLayout by reflection.
 */
package com.lorrotec.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrotec.coach.constant.AppConfig;
import com.lorrotec.coach.entity.Student;
import com.lorrotec.coach.helper.ZgtBase;
import com.lorrotec.coach.restapi.LoginApi;
import com.lorrotec.coach.widget.swiperefresh.SwipeRefreshLayout;

import coachserver.CoachServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: a fresh coach server stand-in per test, the app pointed at it, and helpers that wait for
 * the app's asynchronous server calls as the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ACCOUNT = "13800138000";
    protected static final String PASSWORD = "123456";

    protected CoachServer server;

    @Before
    public void startServer() throws Exception {
        server = CoachServer.start();
        // The property is set for each test and cleared in stopServer, so no test sees another
        // test's server.
        System.setProperty("coach.api.url", server.url());
        // AppConfig keeps the first context it is given; each test runs in a new application.
        Field field = AppConfig.class.getDeclaredField("appConfig");
        field.setAccessible(true);
        // Setting the static field to null drops the instance kept from the previous test.
        field.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("coach.api.url");
    }

    /** Logs the seeded coach in as LoginActivity does, so that the token and account are stored. */
    protected void login() {
        new LoginApi(ACCOUNT, ZgtBase.encryption(PASSWORD), null, ACCOUNT).call(false);
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned activity is on
        // screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline uses wall-clock time, because idling the looper does not move real time.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Boolean done = condition.call();
                // A null result counts as not met yet.
                if (done != null && done) {
                    return;
                }
                // The pause gives background threads time to post their results before the next
                // idle.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition or from the sleep fails the test.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until no server call is left running or waiting to report. */
    protected static void drain() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both must hold together. A task that has just finished but posted its result still
        // leaves the looper busy, so the wait goes on.
        waitFor(() -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    @SuppressWarnings("unchecked")
    protected <T> T serverField(String name) throws Exception {
        Field f = server.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(server);
    }

    /** Sets a field of the server's student with the given id. */
    protected void setStudent(int id, String name, Object value) throws Exception {
        // students is keyed by id. An unknown id gives null, and the next line then throws
        // NullPointerException.
        Object student = this.<Map<?, ?>>serverField("students").get(id);
        Field f = student.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(student, value);
    }

    /** Whether the layout's pull-up load is still waiting for its reply. */
    protected static boolean isLoading(SwipeRefreshLayout layout) {
        try {
            // Reads the private flag that dispatchTouchEvent sets and setLoading clears.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mLoading");
            f.setAccessible(true);
            return f.getBoolean(layout);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Each row the list shows gives its own student's wait time, and none where the student has none. */
    protected static void assertRowsShowTheirWait(ListView list) {
        for (int k = 0; k < list.getChildCount(); k++) {
            // Child k shows the adapter item at the first visible position plus k.
            Student s = (Student) list.getItemAtPosition(list.getFirstVisiblePosition() + k);
            // A student with no wait time must show empty text.
            assertEquals(s.waiting == null ? "" : s.waiting, text(list.getChildAt(k), R.id.tv_waittime));
        }
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger dragging up across the view, as when pulling a list's end up to load more. */
    protected static void dragUp(View view) {
        // All events share the down time t. The finger moves from y 600 to y 200 in 50 px steps,
        // with the event time rising 50 ms per step up to t+400.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 600, 0));
        for (int y = 550; y >= 200; y -= 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 - y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 200, 0));
    }

    /** The next activity the app started, waiting for it. */
    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call gives the next
        // started activity.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
