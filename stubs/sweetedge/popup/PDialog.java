/*
 * Stand-in for the sweetedge helper library, which no registry serves: a two-button alert dialog whose
 * buttons report to the listener as BUTTON_POSITIVE and BUTTON_NEGATIVE.
 */
package sweetedge.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PDialog {
    public static void showSimple(Context context, DialogInterface.OnClickListener listener, String title,
                                  String message, String positive, String negative) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, listener)
                .show();
    }
}
