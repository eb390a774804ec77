/*
 * Robolectric tests for the menu's buttons. Rate and share build store intents. The camera and
 * album buttons ask for runtime permissions one at a time, storage with request code 100 and
 * camera with 200, and open their screen only once everything they need is granted. Results reach
 * the menu by calling onRequestPermissionsResult directly, after the permission is granted on the
 * application shadow.
 */
package com.pd.magnify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import albumn.AlbumActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuPageTest {

    static MenuPage openMenu() {
        return Robolectric.buildActivity(MenuPage.class).setup().get();
    }

    static void assertAsked(MenuPage menu, int requestCode, String permission) {
        // Checks only the newest request, and that it named exactly one permission.
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
    }

    /** Only the system's permission requests were started, no screen of the app. */
    static void assertNothingOpened(MenuPage menu) {
        // Drains every started intent; permission requests appear there without a component, so
        // any explicit intent to an app screen fails the check.
        for (Intent started; (started = shadowOf(menu).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    @Test
    public void rateOpensTheAppsStorePage() {
        MenuPage menu = openMenu();
        menu.rate.performClick();
        Intent market = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.pd.magnify", market.getDataString());
    }

    @Test
    public void shareOffersTheTextAndTheStoreLink() {
        MenuPage menu = openMenu();
        menu.share.performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Only the text's start and the link's end are fixed.
        assertTrue(text.startsWith("Download Magnify camera and get Ultra Zooming Upto 100x : "));
        assertTrue(text.endsWith("details?id=com.pd.magnify"));
    }

    @Test
    public void cameraButtonAsksForStorageThenCameraAndOpensOnlyWhenBothAreGranted() {
        MenuPage menu = openMenu();
        menu.app.performClick();
        assertAsked(menu, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The storage grant's callback goes on to ask for the camera with code 200, and still
        // opens nothing.
        menu.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertAsked(menu, 200, Manifest.permission.CAMERA);
        assertNothingOpened(menu);

        grant(Manifest.permission.CAMERA);
        // With both granted, a new tap skips the requests and opens MainActivity.
        menu.app.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumButtonAsksForStorageThenOpensTheMagnifyAlbum() {
        MenuPage menu = openMenu();
        menu.gallery.performClick();
        assertAsked(menu, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Until storage is granted the album is not opened.
        assertNothingOpened(menu);

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu.gallery.performClick();
        Intent album = shadowOf(menu).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // Magnify is the folder the album lists and the camera saves into.
        assertEquals("Magnify", album.getStringExtra("name"));
    }
}
