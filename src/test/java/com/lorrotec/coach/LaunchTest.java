/*
 * Checks the splash screen's routing. splash() starts it, advances the main looper five seconds so
 * its delayed hand-off runs, asserts it finished and returns the intent it started. Without a
 * stored token that intent goes to Login; with login() first it goes to Main, whose tabs are then
 * selected one by one by their titles to check that each tab's fragment is attached.
 */
package com.lorrotec.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.lorrotec.coach.activity.LauncheActivity;
import com.lorrotec.coach.activity.LoginActivity;
import com.lorrotec.coach.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;

/** Job 1: the splash opens Login without a stored token and Main, with its four tabs, with one. */
public class LaunchTest extends AppTest {

    private Intent splash() {
        LauncheActivity splash = start(LauncheActivity.class);
        // Five seconds of main-looper time are enough for the splash to move on; without idling
        // nothing would be started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        return nextStarted();
    }

    @Test
    public void opensLoginWithoutToken() {
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void opensMainWithItsTabsWithToken() {
        login();
        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // Tab tags are the tab title strings, so the resource array drives every tab in order.
        for (String tag : main.getResources().getStringArray(R.array.tab_title)) {
            tabs.setCurrentTabByTag(tag);
            // The tab host commits its fragment transaction on the looper, so it must idle before
            // the fragment is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tag, tabs.getCurrentTabTag());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(tag).isAdded());
        }
    }
}
