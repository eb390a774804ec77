/*
 * Follows the app's launch path under Robolectric, then checks camera auto-zoom. The launcher
 * intent must name Splash, which must start MenuPage and finish. Two cameras opened through
 * MainActivityTest.openCamera then get a max-zoom of 32. The first must step to 3, then to 6, and
 * reach 32 after a one-second idle; the second must still be at 0 after the same idle.
 */
package com.pd.magnify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The app's start, as the launcher opens it; the README's start command runs this test. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void launcherOpensMenuAndOnlyTheFirstCameraAutoZoomsToTheMaximum() {
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so this checks the manifest's launcher entry
        // rather than only that Splash exists.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());

        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        // The shadow records the intent Splash started instead of launching it, so MenuPage is
        // built from that intent here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuPage.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MenuPage menu = Robolectric.buildActivity(MenuPage.class, next).setup().get();
        assertNotNull(menu.findViewById(R.id.app_layout));

        MainActivity first = MainActivityTest.openCamera();
        first.camera.getParameters().set("max-zoom", 32);
        assertEquals(3, nextZoom(first));
        assertEquals(6, nextZoom(first));
        // Runs every main-looper task that falls due within the next second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(32, first.camera.getParameters().getZoom());

        MainActivity second = MainActivityTest.openCamera();
        second.camera.getParameters().set("max-zoom", 32);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, second.camera.getParameters().getZoom());
    }

    /** Runs the main looper's tasks until the camera's zoom changes. */
    static int nextZoom(MainActivity activity) {
        // Runs one task at a time, so each call sees a single zoom step. It returns only once some
        // task has changed the zoom.
        int zoom = activity.camera.getParameters().getZoom();
        while (activity.camera.getParameters().getZoom() == zoom) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return activity.camera.getParameters().getZoom();
    }
}
