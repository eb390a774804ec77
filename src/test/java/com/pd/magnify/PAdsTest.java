/*
 * Robolectric tests of PAds, the promotion and update check that starts with MenuPage, run against
 * a local AdServer that serves ads.json from a temporary folder. serve rewrites that file between
 * steps, so one menu can see several replies in turn. The fetch runs off the main thread, so
 * waitFor alternates real sleeps with idling the paused main looper until a condition holds.
 * PAds.SERVER and PAds.isDialogReady are statics, so they are set for each test before any menu is
 * built.
 */
package com.pd.magnify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.AdServer;

/** The cross-promotion and update check, from MenuPage's start against the stand-in ads server. */
@RunWith(RobolectricTestRunner.class)
public class PAdsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    AdServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 leaves the choice of port to the server, and SERVER is built from the one it
        // reports.
        server = new AdServer(folder.newFile("ads.json"), 0);
        PAds.SERVER = "http://127.0.0.1:" + server.port();
        // Cleared so a ready dialog from an earlier test is not reused.
        PAds.isDialogReady = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Has the server answer with one ad for TARGET_PACKAGE. */
    void serve(String target, String pkg, String isShow, String version) throws Exception {
        // Every value is a string, even ISSHOW and VERSION; IMAGE points at icon.png on the same
        // server, so that file must be in the folder for the icon to load.
        String ad = "{\"json\":[{\"TARGET_PACKAGE\":\"" + target + "\",\"NAME\":\"Zoom Pro\",\"DES\":\"See far\","
                + "\"PACKAGE\":\"" + pkg + "\",\"IMAGE\":\"" + PAds.SERVER + "/icon.png\","
                + "\"ISSHOW\":\"" + isShow + "\",\"VERSION\":\"" + version + "\"}]}";
        Files.write(new File(folder.getRoot(), "ads.json").toPath(), ad.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, 10 s at the most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round checks the condition and fails once 10 s of real time have passed. It then
        // runs 20 ms of posted main-looper work and sleeps 20 ms so background threads can answer.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given one exactly;
     * null if none.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the ad icon and waits for a new dialog to show. */
    static Dialog tapForDialog(ImageView icon) throws Exception {
        // Remembering the previous dialog makes the wait require a new one, since each tap here
        // builds a fresh dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        icon.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void iconOpensTheDialogEachTimeAndItsLinkOpensTheStoreAndCountsTheClick() throws Exception {
        // The icon is a real 16x16 PNG in the served folder, so the image load succeeds and the
        // icon gets a drawable.
        FileOutputStream icon = new FileOutputStream(folder.newFile("icon.png"));
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        icon.close();
        serve("com.pd.magnify", "com.example.zoom", "1", "1.0");
        MenuPage menu = Robolectric.buildActivity(MenuPage.class).setup().get();
        waitFor(() -> PAds.isDialogReady);
        assertEquals(View.VISIBLE, menu.ads_Image.getVisibility());
        assertNotNull(menu.ads_Image.getDrawable());
        // An animation is attached to the icon once the ad is shown.
        assertNotNull(menu.ads_Image.getAnimation());

        Dialog first = tapForDialog(menu.ads_Image);
        View content = first.getWindow().getDecorView();
        assertNotNull(findText(content, "Zoom Pro"));
        assertNotNull(findText(content, "See far"));
        // Tapping the view with text * dismisses the dialog without following the link.
        findText(content, "*").performClick();
        assertFalse(first.isShowing());

        // No dialog is ready now: the tap reloads, and the dialog shows once it is ready.
        Dialog second = tapForDialog(menu.ads_Image);
        findText(second.getWindow().getDecorView(), "2 View").performClick();
        // A PACKAGE that is a package name becomes a market details link.
        assertEquals("market://details?id=com.example.zoom", shadowOf(menu).getNextStartedActivity().getDataString());
        assertFalse(second.isShowing());
        // The click is reported to the server under the target package asynchronously, hence the
        // wait.
        waitFor(() -> server.clicks("com.pd.magnify") == 1);

        // A PACKAGE that is an http address is opened as it stands.
        serve("com.pd.magnify", "http://example.com/zoom", "1", "1.0");
        Dialog third = tapForDialog(menu.ads_Image);
        findText(third.getWindow().getDecorView(), "2 View").performClick();
        assertEquals("http://example.com/zoom", shadowOf(menu).getNextStartedActivity().getDataString());

        // With no store app, the link opens the store's web page in the browser.
        serve("com.pd.magnify", "com.example.zoom", "1", "1.0");
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.zoom"));
        // Only the store's web page gets a handler, and checkActivities makes starting an intent
        // with none fail. The market link therefore cannot open, and the code falls back to the
        // https page.
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(page, new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Dialog fourth = tapForDialog(menu.ads_Image);
        findText(fourth.getWindow().getDecorView(), "2 View").performClick();
        assertEquals(page.getDataString(), shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void anotherMinorVersionNotifiesAndAnotherMajorSendsToTheStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only VERSION differs between this reply and the next: 1.5 here, 2.0 there.
        serve("com.pd.magnify", "com.example.zoom", "0", "1.5");
        MenuPage menu = Robolectric.buildActivity(MenuPage.class).setup().get();
        // Version 1.5 posts one notification and leaves the menu open.
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification update = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Update to Version 1.5", update.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertFalse(menu.isFinishing());

        serve("com.pd.magnify", "com.example.zoom", "0", "2.0");
        MenuPage outdated = Robolectric.buildActivity(MenuPage.class).setup().get();
        // Version 2.0 instead finishes the menu, shows a toast and opens the app's store page.
        waitFor(() -> outdated.isFinishing());
        assertEquals("Please Update App", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.pd.magnify", shadowOf(outdated).getNextStartedActivity().getDataString());
    }

    @Test
    public void repliesWithoutAnAdForThisAppShowNothing() {
        MenuPage menu = Robolectric.buildActivity(MenuPage.class).setup().get();
        // Three replies: an ad with ISSHOW 0 at version 1.0, an ad for another app, and a reply
        // that is not JSON. None of them may show anything or close the menu.
        String[] replies = {
                "{\"json\":[{\"TARGET_PACKAGE\":\"com.pd.magnify\",\"NAME\":\"n\",\"DES\":\"d\",\"PACKAGE\":\"p\","
                        + "\"IMAGE\":\"i\",\"ISSHOW\":\"0\",\"VERSION\":\"1.0\"}]}",
                "{\"json\":[{\"TARGET_PACKAGE\":\"com.example.other\",\"NAME\":\"n\",\"DES\":\"d\",\"PACKAGE\":\"p\","
                        + "\"IMAGE\":\"i\",\"ISSHOW\":\"1\",\"VERSION\":\"1.0\"}]}",
                "<html>Not found</html>"};
        for (String reply : replies) {
            PAds.showJson(reply, menu, menu.ads_Image, menu);
        }
        // Idling runs anything showJson posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, menu.ads_Image.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void remoteViewsNotificationIsPostedWithItsViews() {
        Context context = RuntimeEnvironment.getApplication();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.gallery_preview);
        // With true among the arguments, the posted notification is expected to be ongoing and to
        // use the given RemoteViews as its content view.
        Notifier.createNotificationwithRemoteViewLayout(context, new Intent(context, MenuPage.class), views,
                R.mipmap.ic_launcher, true, "Magnify", "Magnify", "Zoom", 7);
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(views, posted.get(0).contentView);
        assertTrue((posted.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }
}
