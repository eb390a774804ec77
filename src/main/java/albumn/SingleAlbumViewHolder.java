/*
 * Holds a single ImageView reference for an album item, with no behavior.
 */
package albumn;

import android.widget.ImageView;

class SingleAlbumViewHolder 
{
         ImageView galleryImage;
}
