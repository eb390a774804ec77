/*
 * Lists every file in one external-storage folder in a GridView and opens the tapped one in
 * GalleryPreview. loadAlbum reads the folder into pictures and sets a fresh adapter over that
 * array. onCreate calls loadAlbum once. onResume calls it again only when the shared static
 * isRestart flag is set, and clears the flag first so one delete causes one reload.
 */
package albumn;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.pd.magnify.R;

import java.io.File;

/**
 * Shows the pictures of the external-storage folder named by the "name" extra as a grid. A tap
 * opens GalleryPreview; GalleryPreview sets isRestart after a delete, so the grid reloads when it
 * comes back to the front.
 */
public class AlbumActivity extends AppCompatActivity {
    /**
     * Static, so another activity can set it without a reference to this one; it stays set until
     * the next onResume here reads it.
     */
    public static boolean isRestart = false;
    GridView gridView;
    File[] pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        gridView = findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(AlbumActivity.this, GalleryPreview.class);
                // The grid position indexes pictures directly, which holds because the adapter
                // serves that same array in the same order.
                i.putExtra("path", pictures[position].getAbsolutePath());
                startActivity(i);
            }
        });
        loadAlbum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRestart) {
            isRestart = false;
            loadAlbum();
        }
    }

    void loadAlbum() {
        File folder = new File(Environment.getExternalStorageDirectory(), getIntent().getStringExtra("name"));
        // listFiles gives null for a missing folder, which shows as an empty grid.
        File[] files = folder.listFiles();
        pictures = files == null ? new File[0] : files;
        // A new adapter on each load makes the grid redraw from the replaced array; every file in
        // the folder counts, whatever its type.
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.length;
            }

            @Override
            public Object getItem(int position) {
                return pictures[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SingleAlbumViewHolder holder;
                // Recycled rows keep their holder in the view tag, so only a new row inflates the
                // layout and looks up the ImageView.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.album_item, parent, false);
                    holder = new SingleAlbumViewHolder();
                    holder.galleryImage = convertView.findViewById(R.id.galleryImage);
                    convertView.setTag(holder);
                } else {
                    holder = (SingleAlbumViewHolder) convertView.getTag();
                }
                // Glide loads the file off the main thread, with the request tied to this
                // activity's lifecycle.
                Glide.with(AlbumActivity.this).load(pictures[position]).into(holder.galleryImage);
                return convertView;
            }
        });
    }
}
