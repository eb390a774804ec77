/*
 * Stand-in for the sweetedge helper library, which no registry serves: sets an asset font on text views.
 */
package sweetedge.decoration;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class PSetTypeface {
    public static void setTextViewBulk(Context context, TextView[] views, String font) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), font);
        for (TextView view : views) {
            view.setTypeface(typeface);
        }
    }
}
