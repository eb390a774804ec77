/*
 * Stand-in for the sweetedge helper library, which no registry serves: opens this app's store page, and
 * shares a text with the app's store link.
 */
package sweetedge.default_package;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PRateShareETC {
    public static void rate(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void share(Activity activity, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT,
                text + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(send, "Share"));
    }
}
