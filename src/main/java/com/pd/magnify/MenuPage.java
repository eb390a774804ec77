/*
 * Shows the start menu. A camera tile opens MainActivity once storage and camera permissions are
 * both held, a gallery tile opens AlbumActivity once storage is held, and there are rate and share
 * links and an ad image. A permission check requests a missing permission and returns false, so
 * the first tap only asks. onRequestPermissionsResult then asks for the other permission, and the
 * user taps again to go on.
 */
package com.pd.magnify;

import albumn.AlbumActivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sweetedge.decoration.PSetTypeface;
import sweetedge.default_package.PRateShareETC;
import sweetedge.statusbar.PStatusBar;

public class MenuPage extends AppCompatActivity {

    LinearLayout app,gallery;
    ImageView ads_Image;
    TextView share,rate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_page);
        PStatusBar.changeColor(getWindow(), Color.parseColor("#380989"));

        share = findViewById(R.id.share);
        rate = findViewById(R.id.rate);

        // Applies the appfont.ttf typeface from assets to the four labels at once.
        PSetTypeface.setTextViewBulk(this, new TextView[]{rate, share,findViewById(R.id.appname), findViewById(R.id.gallery)}, "appfont.ttf");
        ads_Image = findViewById(R.id.ads);
        app = findViewById(R.id.app_layout);
        gallery = findViewById(R.id.gallery_layout);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PRateShareETC.rate(MenuPage.this);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PRateShareETC.share(MenuPage.this,"Download Magnify camera and get Ultra Zooming Upto 100x : ");
            }
        });


        // The ad image loads ads at start. A tap shows the ad dialog when PAds reports it ready,
        // or loads again otherwise.
        PAds.loadAds(this, this, false, ads_Image);
        ads_Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PAds.isDialogReady) {
                    PAds.showAppDialog();
                } else {
                    PAds.loadAds(MenuPage.this, MenuPage.this, true, ads_Image);
                }
            }
        });


        app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && checks storage first; when storage is missing, only storage is requested on
                // this tap, and camera is requested later from the result callback.
                if (isStoragePermissionGranted()&&isCameraPermissionGranted())
                    startActivity(new Intent(MenuPage.this, MainActivity.class));
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStoragePermissionGranted()) {
                    Intent i = new Intent(MenuPage.this, AlbumActivity.class);
                    // The name extra is Magnify, the same folder name that MainActivity saves
                    // pictures into.
                    i.putExtra("name", "Magnify");
                    startActivity(i);
                }
            }
        });


    }

    /**
     * Below Android 6.0 permissions are granted at install, so true comes back at once. From 6.0
     * on, a missing permission is requested with code 100 and false is returned, with the answer
     * arriving in onRequestPermissionsResult.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("*","Permission is granted");
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return false;
            }
        }
        else {
            Log.v("*","Permission is granted");
            return true;
        }
    }

    /**
     * Works like the storage check but for CAMERA, using request code 200.
     */
    public  boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.v("*","Permission is granted");
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
                return false;
            }
        }
        else { Log.v("*","Permission is granted");
            return true;}
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 100 and 200 match the two requests. A grant of one checks, and if needed requests,
        // the other, so both dialogs can appear in turn. A denial does nothing, and no activity is
        // started here, so the user must tap a tile again.
        switch (requestCode) {

            case 100:
                {
                    // storage granted: go on to ask for the camera
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if(isCameraPermissionGranted())
                        {
                        }
                        } else  {
                        // permission denied
                    }
                    return;
                }

            case 200:
            {
                // camera granted: go on to ask for storage
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(isStoragePermissionGranted())
                    {
                    }
                } else  {
                    // permission denied
                }
                return;
            }
        }
    }
}
