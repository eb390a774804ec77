/*
 * Stand-in for the sweetedge helper library, which no registry serves: has the media scanner scan a file, so
 * galleries see a new picture and drop a deleted one.
 */
package sweetedge.picture;

import android.content.Context;
import android.media.MediaScannerConnection;

public class PGalleryUpdate {
    public static void UpdatewithMediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
