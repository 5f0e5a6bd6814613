/*
 * Launches the app under Robolectric the way a device would. mainScreen resets MainActivity's
 * static state, runs SplashActivity and follows the intent it started into a fully set-up
 * MainActivity. It then drains the main looper. idle lets tests flush work posted by their own
 * later actions.
 */
package countdown.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does: the launcher activity from the manifest, then the screen that
 * it opens.
 */
public final class AppStart {

    private AppStart() {
    }

    /**
     * Runs SplashActivity and opens the MainActivity that it starts.
     */
    public static ActivityController<MainActivity> mainScreen() {
        // These fields are static, so they outlive a single test's activities. Resetting them
        // keeps each start independent of earlier tests.
        MainActivity.isUpdateRequired = false;
        MainActivity.isCalendarUpdateRequired = false;
        MainActivity.mLastPosition = 0;
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return controller;
    }

    /**
     * Runs what is waiting on the main thread.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
