/*
 * Robolectric tests that drive the album and picture preview as a user would. The album is opened
 * through the menu's button, and pictures are written into the Magnify folder of each test's own
 * external storage. The preview's delete is confirmed through its alert dialog. The first test
 * follows the whole loop from grid to preview and back, checking the reload that the static
 * AlbumActivity.isRestart flag triggers; the second checks the preview's share and delete on their
 * own.
 */
package albumn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.ImageView;

import com.pd.magnify.MenuPage;
import com.pd.magnify.PAdsTest;
import com.pd.magnify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /**
     * Writes a real 8x8 JPEG under the given name, whatever its extension, so Glide has decodable
     * bytes for a thumbnail; the folder is created first so the first call also works.
     */
    static File picture(String name) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Magnify");
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Opens the album from the menu's album button. */
    static ActivityController<AlbumActivity> openAlbum() {
        // Without storage permission the menu asks for it instead of starting the album, and there
        // would be no intent to take.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuPage menu = Robolectric.buildActivity(MenuPage.class).setup().get();
        menu.findViewById(R.id.gallery_layout).performClick();
        // Building from the menu's own intent carries its folder-name extra into the album.
        return Robolectric.buildActivity(AlbumActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
    }

    static GalleryPreview openPreview(Intent intent) {
        return Robolectric.buildActivity(GalleryPreview.class, intent).setup().get();
    }

    /** Waits for Glide to put the picture in the view. */
    static void assertPictureShows(ImageView view) throws Exception {
        PAdsTest.waitFor(() -> view.getDrawable() != null);
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs whatever the button's handler posted before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumShowsThePicturesOpensTheTappedOneAndReloadsAfterADelete() throws Exception {
        // With no pictures yet the folder does not exist, listFiles gives null and the grid is
        // empty.
        assertEquals(0, openAlbum().get().gridView.getCount());
        picture("1.png");
        picture("2.png");

        ActivityController<AlbumActivity> controller = openAlbum();
        AlbumActivity album = controller.get();
        GridView grid = album.gridView;
        assertEquals(2, grid.getCount());
        ImageView thumbnail = (ImageView) grid.getChildAt(1).findViewById(R.id.galleryImage);
        assertPictureShows(thumbnail);

        // Position 1 with id 1 matches the adapter, whose ids equal positions.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent preview = shadowOf(album).getNextStartedActivity();
        File tapped = (File) grid.getItemAtPosition(1);
        assertEquals(tapped.getAbsolutePath(), preview.getStringExtra("path"));

        // Pausing the album before the preview opens and resuming it after lets onResume see the
        // flag the delete set, as returning from the preview would.
        controller.pause();
        openPreview(preview).del.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        controller.resume();
        assertEquals(1, grid.getCount());
        // listFiles promises no order, so the check is that the one remaining file is not the
        // tapped one rather than naming it.
        assertFalse(tapped.equals(grid.getItemAtPosition(0)));
    }

    @Test
    public void previewSharesTheContentUriAndDeletesOnlyOnYes() throws Exception {
        // FileProvider keeps its paths for good, and each test has storage of its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
        File file = picture("3.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPreview.class);
        GalleryPreview preview = openPreview(intent.putExtra("path", file.getAbsolutePath()));
        assertPictureShows(preview.GalleryPreviewImg);

        preview.share.performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pd.magnify.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/3.png"));

        preview.del.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertFalse(preview.isFinishing());

        preview.del.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertTrue(preview.isFinishing());
        assertTrue(AlbumActivity.isRestart);
    }
}
