/*
 * Stand-in for the sweetedge helper library, which no registry serves: shows a toast.
 */
package sweetedge.popup;

import android.content.Context;
import android.widget.Toast;

public class PToast {
    public static void showT(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
