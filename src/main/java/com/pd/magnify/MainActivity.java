/*
 * Runs a full-screen magnifier camera. The SurfaceHolder callbacks open the camera, pick its
 * tallest preview size and start the preview, while touch handlers step the zoom, toggle the torch
 * and take a picture. A shot goes through the cap task, which shows a progress dialog and calls
 * takePicture. jpegCallback then writes the bytes under the Magnify folder, registers the file
 * with the media scanner and passes the bitmap to openImage, which shows it in a zoomable popup
 * with share and delete. The camera, Zoom, MaxZoom, handler, runnable and dialog fields are shared
 * by all these paths, and banner and interstitial ads are loaded in onCreate.
 */
package com.pd.magnify;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import sweetedge.extra.PLog;
import sweetedge.picture.PGalleryUpdate;
import sweetedge.popup.PDialog;
import sweetedge.popup.PToast;
import sweetedge.screen.PScreen;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    ImageView capture, cameraFlash;
    Camera.PictureCallback jpegCallback;
    List<Camera.Size> previewSizes;
    SurfaceView surfaceView;
    RelativeLayout ImagePopup, bottombar;
    TextView CameraZoomp, CameraZoomm;
    ImageView del, share, viewImage;
    Typeface tf;
    Handler handler;
    RelativeLayout dialogview;
    Runnable runnable;
    ProgressDialog dialog;
    SurfaceHolder surfaceHolder;
    Camera camera;
    Button ok;
    CheckBox isShow;
    boolean isSharePause = false;
    /**
     * Current zoom index, shared by the auto-zoom and button runnables and applied in
     * surfaceCreated; the steps keep it between 0 and MaxZoom.
     */
    int Zoom = 0;
    boolean isFlash = false;
    int rot = 0;
    /**
     * File of the last saved shot, set in jpegCallback and removed by the delete button.
     */
    File myCapturedImage = null;
    int widthofScreen, heightofScreen;
    /**
     * Set once the first-run auto-zoom reaches MaxZoom; after that its runnable does nothing.
     */
    boolean isStarted = false;
    boolean isProvideFocus = false;
    /**
     * Re-read from the camera parameters on every zoom tick, so it follows whichever camera is
     * open.
     */
    int MaxZoom = 0;
    /**
     * Picks the display orientation in refreshCamera: 0 gives 90 degrees, 3 gives 180, and any
     * other value leaves the orientation as it is.
     */
    int Rotate = 0;
    boolean isAllDone = false;
    /**
     * Height and index of the tallest supported preview size found in surfaceCreated;
     * refreshCamera uses id to index previewSizes.
     */
    int camHeight = 0, id;
    /**
     * Time of the last accepted capture tap, or of onCreate before the first tap; taps within 3000
     * ms of it are ignored.
     */
    long timeinm;
    /**
     * Path of the latest shot; the share button reads it when tapped, so it always shares the last
     * saved file.
     */
    String mPath;
    InterstitialAd interstitialAd ;
    AdView adView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner ad, and clears isAllDone so the view setup guarded by it runs again.
        isAllDone = false;
        if (adView != null) { adView.destroy(); }
    }

    @Override
    public void onBackPressed() {
        // While the captured-image popup is open, Back closes it, shows the interstitial if one
        // has loaded and restarts the preview, which takePicture left stopped; otherwise Back is
        // handled as usual.
        if (ImagePopup.getVisibility() == View.VISIBLE) {
            ImagePopup.setVisibility(View.INVISIBLE);
            if (interstitialAd != null) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();

                } else {
                    PLog.print("Not Loaded");
                }
            } else {
                PLog.print("Null");
            }
            this.refreshCamera();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // isSharePause is set just before the share chooser starts, so the interstitial is shown
        // once on coming back from sharing; the flag is cleared first so later resumes show
        // nothing.
        if (isSharePause) {
            isSharePause = false;
            if (interstitialAd != null) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    PLog.print("Not Loaded");
                }
            } else {
                PLog.print("Null");
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PScreen.FullScreen(this);
        setContentView(R.layout.activity_main);
        AudienceNetworkAds.initialize(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        widthofScreen = displaymetrics.widthPixels;
        heightofScreen = displaymetrics.heightPixels;

        ok = findViewById(R.id.ok);

        isShow = findViewById(R.id.isShow);
        dialogview = findViewById(R.id.dialogview);

        // The banner is built, added to banner_container and loaded at once.
        adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        // The empty listener makes the overlay clickable, so taps stop on it instead of reaching
        // the camera views behind it.
        dialogview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        // The overlay shows on each start until SharedPrefs.getShow returns false.
        if (SharedPrefs.getShow(MainActivity.this))
            dialogview.setVisibility(View.VISIBLE);
        else
            dialogview.setVisibility(View.GONE);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A ticked box stores false so later starts skip the overlay; either way the
                // overlay ends up GONE.
                if (isShow.isChecked()) {
                    SharedPrefs.setShow(MainActivity.this, false);
                } else {
                    dialogview.setVisibility(View.INVISIBLE);
                }
                dialogview.setVisibility(View.GONE);
            }
        });

        // One interstitial is loaded here; the Back, share-return and delete paths all show this
        // same object when it has loaded.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                PToast.showT(MainActivity.this, "Welcome");
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();
        // Starting the debounce clock here means the first capture is accepted only 3000 ms after
        // onCreate.
        timeinm = System.currentTimeMillis();

        // View lookups and the surface callback registration run only while isAllDone is false,
        // and the flag is then set.
        if (!isAllDone) {
            this.CreateDir();
            CameraZoomp = findViewById(R.id.cameraZoomp);
            CameraZoomm = findViewById(R.id.cameraZoomm);
            capture = findViewById(R.id.capture);
            tf = Typeface.createFromAsset(getAssets(), "pbdeveloper.ttf");
            bottombar = findViewById(R.id.bottom);
            cameraFlash = findViewById(R.id.cameraFlash1);
            CameraZoomm.setTypeface(tf);
            CameraZoomp.setTypeface(tf);
            ImagePopup = findViewById(R.id.ImagePopup);
            del = findViewById(R.id.del);
            share = findViewById(R.id.shre);
            viewImage = findViewById(R.id.viewimage);
            surfaceView = findViewById(R.id.srfcView1);
            surfaceHolder = surfaceView.getHolder();
            // Registering this activity makes surfaceCreated, surfaceChanged and surfaceDestroyed
            // open, restart and release the camera as the preview surface comes and goes.
            surfaceHolder.addCallback(this);
            isAllDone = true;
        }

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isProvideFocus is set in surfaceCreated only when continuous-picture focus is
                // supported; it stays set when a later open fails and leaves camera null.
                if (isProvideFocus && camera != null) {
                    Camera.Parameters param = camera.getParameters();
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(param);
                }
            }
        });

        ImagePopup.setVisibility(View.GONE);
        jpegCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                FileOutputStream outStream = null;
                boolean saved = false;
                // Each shot is named by the current milliseconds, such as Magnify/123456789.png
                // under external storage, so shots taken in different milliseconds never collide.
                mPath = Environment.getExternalStorageDirectory()
                        + "/Magnify/" + System.currentTimeMillis() + ".png";
                try {
                    outStream = new FileOutputStream(
                            String.format(
                                    mPath,
                                    System.currentTimeMillis()));
                    outStream.write(data);
                    outStream.close();
                    saved = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write leaves the stream open, so it is closed here and any error
                    // from the close is ignored.
                    try {
                        outStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (!saved) {
                    // Nothing to show: close the progress dialog and restart the preview.
                    Toast.makeText(getApplicationContext(), "Picture not Saved",
                            Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    refreshCamera();
                    return;
                }
                Toast.makeText(getApplicationContext(), "Picture Saved",
                        Toast.LENGTH_LONG).show();

                // The bitmap is decoded from the saved file, and the media scanner is told about
                // the file so galleries list it.
                Bitmap bScreenCamera = BitmapFactory.decodeFile(mPath);
                myCapturedImage = new File(mPath);
                PGalleryUpdate.UpdatewithMediaScanner(MainActivity.this, mPath);
                openImage(bScreenCamera);

            }
        };

        // A Handler made here posts to the main thread's looper, so every zoom runnable changes
        // camera parameters on the UI thread.
        handler = new Handler();
        // Auto-zoom on first run. It steps the zoom by 3, capped at MaxZoom, and reposts itself 1 ms
        // later while Zoom is below MaxZoom - 1. With MaxZoom 32 it goes 3, 6, ..., 30, 32, and at
        // MaxZoom isStarted is set.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    Camera.Parameters param = camera.getParameters();
                    MaxZoom = param.getMaxZoom();
                    if (!isStarted) {
                        if (Zoom < MaxZoom - 1) {
                            PLog.print("zoom");
                            Zoom = Math.min(Zoom + 3, MaxZoom);
                            if (Zoom == MaxZoom) {
                                isStarted = true;
                            }
                            param.setZoom(Zoom);
                            camera.setParameters(param);

                            handler.postDelayed(runnable, 1);
                        }
                    }

                }

            }

        };
        // Splash.isFirstRun is static; clearing it means the auto-zoom, posted 100 ms after
        // onCreate, runs only on the first creation after the flag was set.
        if (Splash.isFirstRun) {
            handler.postDelayed(runnable, 100);
            Splash.isFirstRun = false;
        }

        // Holding the minus label zooms out: ACTION_DOWN replaces handler and runnable with a
        // repeating tick that starts 1 ms later, and ACTION_UP removes it. For example, Zoom 10
        // goes 7, 4, 1, 0, then posting stops. Returning true keeps the rest of the gesture coming
        // to this listener.
        CameraZoomm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View w, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Start firing
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (camera != null) {
                                Camera.Parameters param = camera.getParameters();
                                MaxZoom = param.getMaxZoom();
                                // Zoom out in steps of 3, stopping at 0, every 10 ms while Zoom is
                                // above 0. The repost happens before the zoom is applied, so the
                                // removeCallbacks on release drops the pending tick.
                                if (Zoom > 0) {
                                    Zoom = Math.max(Zoom - 3, 0);
                                    handler.postDelayed(runnable, 10);
                                    param.setZoom(Zoom);
                                    camera.setParameters(param);
                                }

                            }
                        }
                    };
                    handler.postDelayed(runnable, 1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Stop firing
                    handler.removeCallbacks(runnable);
                }

                return true;
            }

        });

        // Holding the plus label raises Zoom by 1 every 10 ms up to MaxZoom; from 0 with MaxZoom
        // 30 that takes 30 ticks, about 300 ms. Pressing either label replaces the shared handler
        // and runnable fields.
        CameraZoomp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View w, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Start firing
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (camera != null) {
                                Camera.Parameters param = camera.getParameters();

                                MaxZoom = param.getMaxZoom();
                                PLog.print("Zoom " + Zoom);
                                if (Zoom < MaxZoom) {
                                    Zoom++;
                                    // As in the zoom-out tick, the repost comes before
                                    // setParameters, so a release removes the pending tick.
                                    handler.postDelayed(runnable, 10);
                                    param.setZoom(Zoom);
                                    camera.setParameters(param);
                                }
                            }
                        }
                    };
                    handler.postDelayed(runnable, 1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Stop firing
                    handler.removeCallbacks(runnable);
                }
                return true;
            }
        });

        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 3000 ms of the last accepted one are dropped; for example, a tap
                // 2500 ms after onCreate does nothing, and one at 3100 ms starts a capture and
                // resets the clock.
                if ((System.currentTimeMillis() - timeinm) > 3000) {
                    timeinm = System.currentTimeMillis();
                    new cap().execute();
                    bottombar.setVisibility(View.INVISIBLE);
                    bottombar.setVisibility(View.VISIBLE);
                }

            }
        });

        // Torch mode keeps the LED lit during the preview; isFlash and the icon follow the state,
        // and openImage turns the torch off after a shot.
        cameraFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera == null) {
                    return; // the camera could not be opened
                }
                if (!isFlash) {
                    Camera.Parameters params = camera.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    camera.startPreview();
                    isFlash = true;
                    cameraFlash.setImageResource(R.drawable.flash_on);
                } else {
                    Camera.Parameters params = camera.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                    camera.startPreview();
                    cameraFlash.setImageResource(R.drawable.flash);
                    isFlash = false;
                }
            }
        });

    }

    /**
     * Runs from jpegCallback once the shot is saved. It turns off the torch, shows the bitmap in
     * the popup, closes the progress dialog that cap opened and binds share and delete to the new
     * file. It expects camera to be open whenever isFlash is set.
     */
    protected void openImage(Bitmap bitmap) {
        if (isFlash) {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.startPreview();
            cameraFlash.setImageResource(R.drawable.flash);
            isFlash = false;

        }
        ImagePopup.setVisibility(View.VISIBLE);
        viewImage.setImageBitmap(bitmap);
        // dialog was created in cap.onPreExecute, which runs before any shot can reach here.
        dialog.dismiss();
        // PhotoViewAttacher adds pinch zoom to viewImage.
        new PhotoViewAttacher(viewImage);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PLog.print("share");
                try {
                    // Set before the chooser starts so that onResume shows the interstitial on
                    // return.
                    isSharePause = true;
                    // The content Uri comes from FileProvider with the authority
                    // com.pd.magnify.provider, which must match a provider declared for this app.
                    // Any exception here or in starting the chooser shows a toast instead.
                    Uri imageUri = FileProvider.getUriForFile(
                            MainActivity.this,
                            "com.pd.magnify.provider",
                            new File(mPath));
                    PLog.print("Whole Image "
                            + mPath);
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(Intent.createChooser(shareIntent, "Share Image!"));
                } catch (Exception e) {
                    e.printStackTrace();
                    PToast.showT(MainActivity.this, "Sharing of Image is not Supported by your Phone !");
                }
            }


        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The file is removed only on Yes, and only if it still exists.
                                // The popup is then hidden and the preview restarted, as on Back.
                                if (myCapturedImage.exists()) {
                                    myCapturedImage.delete();
                                }
                                if (interstitialAd != null) {
                                    if (interstitialAd.isAdLoaded()) {
                                        interstitialAd.show();

                                    } else {
                                        PLog.print("Not Loaded");
                                    }
                                } else {
                                    PLog.print("Null");
                                }
                                ImagePopup.setVisibility(View.GONE);
                                refreshCamera();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };
                PDialog.showSimple(MainActivity.this, dialogClickListener, "Delete", "Are you sure you want to delete Image", "Yes", "No");
            }
        });
    }

    /**
     * Makes the Magnify folder under external storage that jpegCallback writes into; mkdirs also
     * makes missing parents, and its result is not checked, so an existing folder is fine.
     */
    private void CreateDir() {
        File dir = new File(Environment.getExternalStorageDirectory()
                + "/Magnify");
        dir.mkdirs();
        PLog.print("Directory Made!");
    }

    public void captureImage(View v) throws IOException {

    }

    /**
     * Restarts the preview after a shot or a surface change. Errors from stopPreview are swallowed
     * because the preview may not be running; with camera null, both try blocks end in caught
     * exceptions and nothing changes.
     */
    public void refreshCamera() {
        if (surfaceHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            if (Rotate == 0)
                camera.setDisplayOrientation(90);
            else if (Rotate == 3)
                camera.setDisplayOrientation(180);
            // The sizes come from previewSizes at index id, the tallest size picked in
            // surfaceCreated.
            camera.getParameters().setPictureSize(previewSizes.get(id).width, previewSizes.get(id).height);
            camera.getParameters().setPreviewSize(previewSizes.get(id).width, previewSizes.get(id).height);
            camera.getParameters().setZoom(Zoom);
            camera.startPreview();
        } catch (Exception e) {
        }
    }


    /**
     * Runs after surfaceCreated and on each size or format change of the surface, and restarts the
     * preview on it.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        this.refreshCamera();
    }

    /**
     * Opens the camera when the preview surface appears. If open throws, camera stays null and the
     * method returns, so the null checks in the other handlers skip camera work.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            System.err.println(e);
            return;
        }

        Camera.Parameters param = camera.getParameters();
        previewSizes = param.getSupportedPreviewSizes();
        // Keeps the index of the tallest height: heights 480, 720, 1080 at indexes 0 to 2 give id
        // 2 and camHeight 1080, and equal heights keep the first. camHeight keeps its value across
        // calls, so a later call moves id only to a height above the tallest seen so far.
        for (int i = 0; i < previewSizes.size(); i++) {

            if (camHeight < previewSizes.get(i).height) {
                id = i;
                camHeight = previewSizes.get(i).height;
            }
            param.setZoom(Zoom);
            PLog.print(">>> " + previewSizes.get(i).height + " x "
                    + previewSizes.get(i).width + "  id =" + id);
        }
        try {

            // If setParameters rejects these settings, a retry with a 640 by 480 preview and
            // picture size is made, and a second failure is ignored.
            if (param.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                isProvideFocus = true;
            }
            // modify parameter
            camera.setParameters(param);
        } catch (Exception ex) {
            PLog.print("excep********");
            try {
                param.setPreviewSize(640, 480);
                param.setPictureSize(640, 480);
                // modify parameter
                camera.setParameters(param);
            } catch (Exception esc) {
            }
        }
        // Asks the camera to rotate saved pictures by 90 degrees to match the portrait preview.
        param.setRotation(90);
        try {
            camera.setParameters(param);
        } catch (Exception e) {
            // rejected like the two tries above: the preview starts with the camera's own settings
        }

        // If attaching the surface or starting the preview fails, the camera stays open with no
        // preview until refreshCamera runs.
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            System.err.println(e);
            return;
        }
    }

    /**
     * Stops and releases the camera when the surface goes away, and nulls the field so the flash,
     * zoom and focus handlers skip it. The next surfaceCreated opens it again.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        PLog.print("Destroy Surface");
        if (camera == null) {
            return; // Camera.open failed in surfaceCreated
        }
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * Shows a blocking progress dialog and triggers the shot. The dialog is closed from openImage,
     * not from onPostExecute, or from onCancelled when the shot cannot be taken.
     */
    class cap extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is made on the UI thread before doInBackground runs, and it stays on
            // screen until openImage or onCancelled dismisses it.
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("Loading");
            dialog.setMessage("Loading. Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only starts the capture; the image arrives later in jpegCallback. With no camera, or
            // one released meanwhile by surfaceDestroyed, the task is cancelled instead.
            try {
                camera.takePicture(null, null, jpegCallback);
            } catch (RuntimeException e) {
                // cancel makes the task call onCancelled on the UI thread instead of
                // onPostExecute.
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
        }
    }

}
