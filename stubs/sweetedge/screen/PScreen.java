/*
 * Stand-in for the sweetedge helper library, which no registry serves: puts an activity's window in full
 * screen.
 */
package sweetedge.screen;

import android.app.Activity;
import android.view.WindowManager;

public class PScreen {
    public static void FullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
