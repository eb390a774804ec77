/*
 * Stand-in for the sweetedge helper library, which no registry serves: writes a line to the log.
 */
package sweetedge.extra;

import android.util.Log;

public class PLog {
    public static void print(String message) {
        Log.d("PLog", message);
    }
}
