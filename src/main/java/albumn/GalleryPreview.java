/*
 * Shows one image file, taken from the path in the launching intent, and lets the user share it
 * through a content URI or delete it after confirming. An interstitial ad is created and loaded in
 * onCreate. If the ad has loaded when a delete is confirmed, the ad is shown and a flag defers the
 * delete until the ad is dismissed or reports an error; otherwise the file is deleted at once.
 * Each delete branch removes the file, passes the path to the media-scanner helper, shows a toast,
 * finishes the activity and sets AlbumActivity.isRestart. Back presses also show the ad if it has
 * loaded.
 */
package albumn;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.pd.magnify.R;

import java.io.File;

import sweetedge.extra.PLog;
import sweetedge.picture.PGalleryUpdate;
import sweetedge.popup.PDialog;
import sweetedge.popup.PToast;

public class GalleryPreview extends AppCompatActivity {
    ImageView GalleryPreviewImg, share, del;
    String path;
    InterstitialAd interstitialAd;
    /**
     * Set only while a confirmed delete waits on the ad; the listener callbacks check and clear
     * it, so a dismissal or error unrelated to deleting does nothing.
     */
    boolean isDelpressed = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is shown only if it finished loading; otherwise the log just records whether it
        // was missing or still loading.
        if (interstitialAd != null) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else
                PLog.print("Not Loaded");
        } else
            PLog.print("Null");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.gallery_preview);
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // the delete was postponed until the ad closed
                if (isDelpressed) {
                    // Cleared before deleting so that a later callback cannot run the delete a
                    // second time.
                    isDelpressed = false;
                    File delfile = new File(path);
                    delfile.delete();
                    // Passes the removed path to the media-scanner helper so stored media records
                    // follow the deletion.
                    PGalleryUpdate.UpdatewithMediaScanner(GalleryPreview.this, path);
                    PToast.showT(GalleryPreview.this, "Deleted");
                    finish();
                    // The same file delete, scan, toast, finish and static flag follow every
                    // delete branch in this class.
                    AlbumActivity.isRestart = true;
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Mirrors the dismissal handler so a failing ad still completes a pending delete
                // instead of leaving it stuck.
                if (isDelpressed) {
                    isDelpressed = false;
                    File delfile = new File(path);
                    delfile.delete();
                    PGalleryUpdate.UpdatewithMediaScanner(GalleryPreview.this, path);
                    PToast.showT(GalleryPreview.this, "Deleted");
                    finish();
                    AlbumActivity.isRestart = true;
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                PToast.showT(GalleryPreview.this, "Welcome");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Loading runs asynchronously, so until it succeeds isAdLoaded is false and a confirmed
        // delete happens immediately.
        interstitialAd.loadAd();
        // The intent must carry a "path" extra; a null value makes new File throw
        // NullPointerException here and in the handlers.
        path = getIntent().getStringExtra("path");
        GalleryPreviewImg = findViewById(R.id.GalleryPreviewImg);
        Glide.with(this).load(new File(path)).into(GalleryPreviewImg);
        share = findViewById(R.id.shre);
        del = findViewById(R.id.del);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PLog.print("share");
                try {
                    // The authority must match a FileProvider declared for the app; a file outside
                    // its configured paths throws, which the catch below turns into a toast.
                    Uri image = FileProvider.getUriForFile(GalleryPreview.this, "com.pd.magnify.provider", new File(path));
                    PLog.print("Whole Image " + path);
                    final Intent shareintent = new Intent(Intent.ACTION_SEND);
                    shareintent.setType("image/*");
                    shareintent.putExtra(Intent.EXTRA_STREAM, image);
                    startActivity(Intent.createChooser(shareintent, "Share Image!"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    PToast.showT(GalleryPreview.this, "Sharing of Image is not Supported by your Phone !");
                }
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener delete = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int option) {
                        switch (option) {
                            // Only the positive button acts; any other option leaves the file
                            // untouched.
                            case DialogInterface.BUTTON_POSITIVE:
                                if (interstitialAd != null) {

                                    if (interstitialAd.isAdLoaded()) {
                                        interstitialAd.show();
                                        // The flag is raised right after show(), so the delete
                                        // runs from onInterstitialDismissed or onError.
                                        isDelpressed = true;
                                    } else {
                                        PLog.print("Not Loaded");
                                        File delfile = new File(path);
                                        delfile.delete();
                                        PGalleryUpdate.UpdatewithMediaScanner(GalleryPreview.this, path);
                                        PToast.showT(GalleryPreview.this, "Deleted");
                                        finish();
                                        AlbumActivity.isRestart = true;
                                    }
                                } else {
                                    PLog.print("Null");
                                    File delfile = new File(path);
                                    delfile.delete();
                                    PGalleryUpdate.UpdatewithMediaScanner(GalleryPreview.this, path);
                                    PToast.showT(GalleryPreview.this, "Deleted");
                                    finish();
                                    AlbumActivity.isRestart = true;
                                }
                        }
                    }
                };
                // The delete listener above runs only after the user answers this confirmation
                // dialog.
                PDialog.showSimple(GalleryPreview.this, delete, "Delete", "Are you sure you want to delete Image", "Yes", "No");
            }
        });
    }
}
