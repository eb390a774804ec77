/*
 * Robolectric tests for the camera screen, reached through the menu with storage and camera
 * permissions granted. No real surface appears, so openCamera calls surfaceCreated itself, which
 * is where the preview starts. shoot and capture hold the capture's AsyncTask in a list instead of
 * running it, then hand the activity a JPEG through its own callback, so a test controls when each
 * step of taking a picture happens. TestCamera replaces the shadow camera for tests that need
 * continuous focus, a failing open or refused settings. Its static switches are reset before each
 * test, along with Splash.isFirstRun.
 */
package com.pd.magnify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The camera screen's zoom, torch, capture, share and delete, opened from the menu's camera button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void notTheFirstRun() {
        // Statics outlive a test, and a set isFirstRun would make MainActivity run its first-run
        // auto-zoom.
        Splash.isFirstRun = false;
        TestCamera.busy = false;
        TestCamera.rejectsSettings = false;
    }

    /** Opens the camera from the menu's camera button, then creates the surface as the system would. */
    static MainActivity openCamera() {
        // Both permissions must be granted up front, or the menu asks for them and starts no
        // camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MenuPage menu = Robolectric.buildActivity(MenuPage.class).setup().get();
        menu.findViewById(R.id.app_layout).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        activity.surfaceCreated(activity.surfaceHolder);
        return activity;
    }

    static void idle(long millis) {
        // The main looper is paused, so this advances its clock and runs what was posted for that
        // span, such as repeated zoom steps while a button is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view, int action) {
        // The arguments are downTime, eventTime, action, x, y and metaState; only the action
        // varies between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Taps capture twice in a row; one shot is left pending, and returned. */
    static Runnable shoot(MainActivity activity) {
        List<Runnable> shots = new ArrayList<>();
        // Capture work queued on AsyncTask lands in shots instead of running, which leaves the
        // shot pending for the caller.
        ShadowPausedAsyncTask.overrideExecutor(shots::add);
        activity.timeinm -= 3100; // as if the screen had opened over 3 s ago
        activity.capture.performClick();
        // The assert below requires this second tap to queue nothing while the first shot is still
        // pending.
        activity.capture.performClick();
        assertEquals(1, shots.size());
        return shots.get(0);
    }

    /** Takes a picture: the shot is left pending, and the picture delivered as the device would. */
    static byte[] capture(MainActivity activity) {
        shoot(activity);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Feeds the encoded bytes to the activity's own picture callback, as the camera would
        // after the shot; the same bytes are returned so a test can compare the saved size.
        activity.jpegCallback.onPictureTaken(jpeg.toByteArray(), activity.camera);
        return jpeg.toByteArray();
    }

    @Test
    public void introShowsUntilOkWithDoNotShowAgain() {
        MainActivity first = openCamera();
        assertEquals(View.VISIBLE, first.dialogview.getVisibility());
        first.ok.performClick();
        assertEquals(View.GONE, first.dialogview.getVisibility());

        MainActivity second = openCamera();
        assertEquals(View.VISIBLE, second.dialogview.getVisibility());
        second.isShow.setChecked(true);
        second.ok.performClick();
        // The checkbox was ticked before ok, so a third opening starts with the intro hidden: the
        // choice outlives the activity.
        assertEquals(View.GONE, openCamera().dialogview.getVisibility());

        // After that choice the stored value reads back as a, and setTatto followed by getTatto
        // round-trips a new one.
        assertEquals("a", SharedPrefs.getTatto(second));
        SharedPrefs.setTatto(second, "b");
        assertEquals("b", SharedPrefs.getTatto(second));
    }

    @Test
    public void previewOpensWhenTheSurfaceIsCreated() {
        MainActivity activity = openCamera();
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertEquals(activity.surfaceHolder, shadowOf(activity.camera).getPreviewDisplay());
    }

    @Test
    public void holdingPlusZoomsInByOneAndMinusOutByThreeDownToZero() {
        MainActivity activity = openCamera();
        Camera.Parameters parameters = activity.camera.getParameters();
        // The zoom is later read from this same object, so the test assumes the shadow camera
        // hands out one shared Parameters, here given a maximum of 30.
        parameters.set("max-zoom", 30);

        touch(activity.CameraZoomp, MotionEvent.ACTION_DOWN);
        // Holding plus for 61 ms ends at zoom 7, and the 100 ms idle after release shows that no
        // step follows once the finger is up.
        idle(61);
        touch(activity.CameraZoomp, MotionEvent.ACTION_UP);
        idle(100);
        assertEquals(7, parameters.getZoom());

        touch(activity.CameraZoomm, MotionEvent.ACTION_DOWN);
        // A single step of minus takes 7 to 4, three at a time.
        idle(1);
        touch(activity.CameraZoomm, MotionEvent.ACTION_UP);
        idle(100);
        assertEquals(4, parameters.getZoom());

        touch(activity.CameraZoomm, MotionEvent.ACTION_DOWN);
        // Held longer, minus goes from 4 to 1, and the next step of three would pass 0, so the
        // zoom stops at 0 instead of going below it.
        idle(100);
        assertEquals(0, parameters.getZoom());
    }

    @Test
    public void torchSwitchesBetweenTorchAndOff() {
        MainActivity activity = openCamera();
        activity.cameraFlash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.camera.getParameters().getFlashMode());
        // getCreatedFromResId tells which drawable resource the icon was built from, so the icon
        // follows the torch state.
        assertEquals(R.drawable.flash_on, shadowOf(activity.cameraFlash.getDrawable()).getCreatedFromResId());
        activity.cameraFlash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash, shadowOf(activity.cameraFlash.getDrawable()).getCreatedFromResId());
    }

    /** A camera that has continuous-picture focus; a test may have another app hold it, or have it refuse settings. */
    @Implements(Camera.class)
    public static class TestCamera extends ShadowCamera {
        static boolean busy, rejectsSettings;

        @Implementation
        protected static Camera open() {
            if (busy) {
                // Stands for open failing because another app holds the camera.
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open();
        }

        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            if (rejectsSettings) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // focus-mode-values is the key behind getSupportedFocusModes, so continuous-picture
            // shows up as supported.
            parameters.set("focus-mode-values", "auto,continuous-picture");
            return parameters;
        }
    }

    @Test
    @Config(shadows = TestCamera.class)
    public void tapOnThePreviewSetsContinuousFocus() {
        MainActivity activity = openCamera();
        activity.surfaceView.performClick();
        // A tap on the preview must leave the focus mode at continuous-picture when the camera
        // offers it.
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, activity.camera.getParameters().getFocusMode());
    }

    @Test
    @Config(shadows = TestCamera.class)
    public void previewStartsWhenTheCameraRefusesItsSettings() {
        TestCamera.rejectsSettings = true;
        // setParameters throws on every call, yet the preview must still start.
        assertTrue(shadowOf(openCamera().camera).isPreviewing());
    }

    @Test
    @Config(shadows = TestCamera.class)
    public void cameraHeldByAnotherAppLeavesEveryButtonSafe() {
        MainActivity activity = openCamera();
        // The first camera is released, then reopening fails, so every later action runs with no
        // camera available.
        activity.surfaceDestroyed(activity.surfaceHolder);
        TestCamera.busy = true;
        activity.surfaceCreated(activity.surfaceHolder);
        activity.surfaceView.performClick();
        activity.cameraFlash.performClick();
        // Running the pending shot and idling pushes the whole capture through with the failed
        // camera; the test passes when nothing throws and activity.dialog is not left showing.
        shoot(activity).run();
        idle(0);
        assertFalse(activity.dialog.isShowing());
        // Destroying the surface again with no camera must not throw either.
        activity.surfaceDestroyed(activity.surfaceHolder);
    }

    @Test
    public void captureSavesTheTorchlessPictureAndShowsIt() {
        MainActivity activity = openCamera();
        // The torch is on before the shot, and after the capture the flash mode reads off, so the
        // picture is saved without the torch.
        activity.cameraFlash.performClick();
        byte[] jpeg = capture(activity);

        File saved = activity.myCapturedImage;
        assertEquals("Magnify", saved.getParentFile().getName());
        // The sizes match, so the bytes from the callback are written unchanged.
        assertEquals(jpeg.length, saved.length());
        assertEquals("Picture Saved", ShadowToast.getTextOfLatestToast());
        // The saved path goes to the media scanner so the picture shows in other apps.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.camera.getParameters().getFlashMode());
        assertEquals(View.VISIBLE, activity.ImagePopup.getVisibility());
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void pictureThatCannotBeWrittenIsReportedAndNotShown() throws Exception {
        MainActivity activity = openCamera();
        File folder = new File(Environment.getExternalStorageDirectory(), "Magnify");
        // File.delete succeeds only on an empty folder, so the assert also proves nothing was in
        // it before the plain file took its path.
        assertTrue(folder.delete() && folder.createNewFile()); // a file where the folder should be
        capture(activity);
        assertEquals("Picture not Saved", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the popup hidden and the dialog closed.
        assertEquals(View.GONE, activity.ImagePopup.getVisibility());
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void shareOffersThePicturesContentUri() {
        // FileProvider keeps its paths for good, and each test has storage of its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
        MainActivity activity = openCamera();
        capture(activity);
        activity.share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pd.magnify.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(activity.myCapturedImage.getName()));
    }

    @Test
    public void deleteAsksThenYesDeletesThePicture() {
        MainActivity activity = openCamera();
        capture(activity);
        activity.del.performClick();
        // Each answer is followed by idle(0) to run what the button posted; no keeps both the file
        // and the popup.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.myCapturedImage.exists());
        assertEquals(View.VISIBLE, activity.ImagePopup.getVisibility());

        activity.del.performClick();
        // Yes removes the file and hides the popup with GONE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(activity.myCapturedImage.exists());
        assertEquals(View.GONE, activity.ImagePopup.getVisibility());
    }

    @Test
    public void backClosesThePictureBeforeTheScreen() {
        MainActivity activity = openCamera();
        capture(activity);
        activity.onBackPressed();
        // The first back only hides the picture, as INVISIBLE rather than GONE, and the screen
        // stays; the second back finishes it.
        assertEquals(View.INVISIBLE, activity.ImagePopup.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
