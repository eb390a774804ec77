/*
 * Stand-in for the sweetedge helper library, which no registry serves: sets the status bar's colour.
 */
package sweetedge.statusbar;

import android.view.Window;
import android.view.WindowManager;

public class PStatusBar {
    public static void changeColor(Window window, int colour) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(colour);
    }
}
