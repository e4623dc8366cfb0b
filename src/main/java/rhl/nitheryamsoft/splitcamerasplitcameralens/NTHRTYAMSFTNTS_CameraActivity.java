/*
 * Runs a split-frame camera screen that takes two shots, each meant for one half of a square frame
 * split side by side or top and bottom. onCreate reads the screen width, binds views and
 * listeners, sets up the image loader and sizes the layout; onResume starts the camera after a
 * short delay and onPause stops it. A capture tap picks image1.jpg or image2.jpg by
 * firstShotTaken. The picture callback writes the raw JPEG into a .temp folder and hands it to
 * SaveImageAsync, which rotates landscape bitmaps to portrait, crops them square, scales them to
 * the screen width, mirrors front-camera shots and overwrites the file. The first shot records
 * image1Path and sets firstShotTaken; the second records image2Path, opens the edit activity and
 * finishes this one.
 */
package rhl.nitheryamsoft.splitcamerasplitcameralens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import rhl.nitheryamsoft.splitcamerasplitcameralens.CameraPreview.NTHRTYAMSFTNTS_FadingEdgeLayout;

public class NTHRTYAMSFTNTS_CameraActivity extends Activity {

    /**
     * Static, so the chosen split survives into later instances of this activity while the process
     * lives; true means the half views are width/2 wide and width tall.
     */
    public static boolean isVertical = true;
    private static final String TAG = "CameraActivity";
    CameraView cameraView;
    /**
     * Tracked here rather than read back from the camera; SaveImageAsync uses it to pick the
     * rotation direction on newer API levels.
     */
    int flipCameraId;
    Bitmap bitmap100;
    ImageView back, capture, flip, flash, img1, img2, verticalv;
    TextView title;
    /**
     * Screen size in pixels; only width drives the layout, making the camera preview a width x
     * width square.
     */
    int height, width;
    /**
     * fileName is set on each capture tap and read later in the delayed picture callback, so it
     * must not change between the tap and the write.
     */
    String fileName, folderPath;
    File file, captureFile;
    /**
     * False until the first shot has been fully saved; it picks both the file name and the branch
     * in SaveImageAsync.
     */
    boolean firstShotTaken;
    /**
     * Static, so the paths stay set after this activity finishes.
     */
    public static String image1Path, image2Path;
    NTHRTYAMSFTNTS_FadingEdgeLayout fadingEdgeLayout;
    RelativeLayout touchlayout;
    ProgressDialog progress;
    private ImageLoader imageLoader;
    /**
     * Holds the delayed camera start, so onPause can cancel it with removeCallbacksAndMessages.
     */
    private final Handler startHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nthrtyamsftnts_activity_camera);

        // permitAll turns off StrictMode penalties on this thread, so the disk writes done in the
        // picture callback are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Root folder under external storage named after the app; its .temp subfolder holds
        // image1.jpg and image2.jpg.
        folderPath = Environment.getExternalStorageDirectory() + File.separator +
                getString(R.string.app_name);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        init();
        clicks();
        // The loader is configured here, before any shot, because onPostExecute displays saved
        // files through it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(new ImageLoaderConfiguration.Builder(NTHRTYAMSFTNTS_CameraActivity.this).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).
                resetViewBeforeLoading(true).build()).build());
        // Runs after init, since it resizes views that init looks up.
        setLayout();
    }

    public void init() {
        progress = new ProgressDialog(NTHRTYAMSFTNTS_CameraActivity.this);
        progress.setCancelable(false);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        capture = findViewById(R.id.capture);
        flip = findViewById(R.id.flip);
        flash = findViewById(R.id.flash);
        img1 = findViewById(R.id.image1);
        img2 = findViewById(R.id.img2);
        cameraView = findViewById(R.id.camera_surface);
        // 0 = flash off
        cameraView.setFlash(0);
        cameraView.setAutoFocus(true);

        firstShotTaken = false;
        // 0 = back camera, 1 = front camera
        flipCameraId = 0;
        fadingEdgeLayout = findViewById(R.id.fadelayout);

        fadingEdgeLayout.setFadeEdges(false, false, false, true);
        fadingEdgeLayout.setFadeSizes(0, 0, 0, 0);
        touchlayout = findViewById(R.id.touch_lay);
        verticalv = findViewById(R.id.vertical);
    }

    public void clicks() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles facing between 0 and 1; flash is also forced off and its icon reset, so
                // the icon matches the camera after the switch.
                if (flipCameraId == 0) {
                    flipCameraId = 1;
                } else {
                    flipCameraId = 0;
                }
                flash.setImageResource(R.drawable.flash_off);
                cameraView.setFlash(0);
                cameraView.setFacing(flipCameraId);

            }
        });

        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until onPostExecute dismisses it, or until a write error in
                // the picture callback does.
                progress.setMessage("Please wait...");
                progress.show();
                // The first shot fills one half, the second shot the other half
                if (firstShotTaken) {
                    fileName = "image2.jpg";
                } else {
                    fileName = "image1.jpg";
                }
                // The result arrives asynchronously in mCallback.onPictureTaken.
                cameraView.takePicture();
            }
        });

        verticalv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the split: with width 1080, vertical makes the fading layout 540 x 1080
                // and horizontal makes it 1080 x 540; img1 is then given the same size as the new
                // state.
                if (!isVertical) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / 2, width);
                    fadingEdgeLayout.setLayoutParams(layoutParams);
                    isVertical = true;
                    verticalv.setImageResource(R.drawable.flip_horizontal);
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width / 2);
                    fadingEdgeLayout.setLayoutParams(layoutParams);
                    isVertical = false;
                    verticalv.setImageResource(R.drawable.flip_vertical);
                }
                if (isVertical) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / 2, width);
                    img1.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width / 2);
                    img1.setLayoutParams(layoutParams);
                }

            }
        });

        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles off (0) -> auto (3) -> on (1) -> off
                int value = cameraView.getFlash();
                if (value == 0) {
                    cameraView.setFlash(3);
                } else if (3 == value) {
                    cameraView.setFlash(1);
                } else {
                    cameraView.setFlash(0);
                }
                // The icon is chosen from the value read back, and any value other than 0 or 3
                // shows the flash-on icon.
                int value1 = cameraView.getFlash();
                if (value1 == 0) {
                    flash.setImageResource(R.drawable.flash_off);
                } else if (3 == value1) {
                    flash.setImageResource(R.drawable.flash_auto);
                } else {
                    flash.setImageResource(R.drawable.flash_on);
                }
            }
        });

        // Returning true consumes every touch that reaches this layout.
        touchlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Registered once, so each takePicture result reaches mCallback.
        cameraView.addCallback(mCallback);

    }

    /**
     * The camera is stopped before the activity finishes pausing, and a start still waiting is
     * dropped.
     */
    @Override
    public void onPause() {
        startHandler.removeCallbacksAndMessages(null);
        cameraView.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera start waits 100 ms behind the loading dialog; posting it on startHandler lets
        // onPause drop it if the screen leaves first.
        progress.setMessage("Loading...");
        progress.show();
        startHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraView.start();
                progress.dismiss();
            }
        }, 100);

    }

    /**
     * Takes the top-left width x width square, so b's height must be at least width or
     * createBitmap throws; a 3000 x 4000 bitmap with width 3000 keeps its top 3000 x 3000.
     */
    public static Bitmap cropIt(final Bitmap b, final int width) {
        return Bitmap.createBitmap(b, 0, 0, width, width);
    }

    private CameraView.Callback mCallback = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            // After 200 ms the raw JPEG bytes go to .temp/fileName, and SaveImageAsync then
            // decodes and reworks that file in place.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // mkdirs returns false when the folder already exists, and that result is not
                    // checked.
                    File folder = new File(folderPath + "/.temp");
                    folder.mkdirs();
                    File mCaptureFile = new File(folder.getAbsolutePath(), fileName);
                    captureFile = mCaptureFile;
                    try (OutputStream outputStream = new FileOutputStream(mCaptureFile)) {
                        try {
                            outputStream.write(data);
                            outputStream.close();
                            // Processing starts only after every byte is written; on an exception
                            // the dialog is dismissed and firstShotTaken is unchanged, so the next
                            // tap retakes the same shot.
                            new SaveImageAsync(mCaptureFile).execute();
                        } catch (Exception e) {
                            Log.e(TAG, "onPictureTaken: error111");
                            progress.dismiss();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onPictureTaken: Error22");
                        progress.dismiss();
                    }
                }
            }, 200);
        }
    };

    /**
     * Runs on the SaveImageAsync worker thread; the old file is deleted and the bitmap rewritten
     * as JPEG at quality 100, and exceptions from the write are caught with no further action.
     */
    public void SaveImage(Bitmap finalBitmap, File file) {
        // Front camera pictures are mirrored back
        if (cameraView.getFacing() == 1) {
            finalBitmap = LRBitmap(finalBitmap);
        }
        if (file.exists())
            file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
        }
    }

    // Scales the bitmap to fit a width x width square, keeping its aspect ratio
    public Bitmap bitmapResize(Bitmap selectedBitmap) {
        // Fits the bitmap inside a width x width box; a 4000 x 3000 input with width 1080 becomes
        // 1080 x 810, with integer division truncating, and a square input becomes exactly 1080 x
        // 1080.
        int originalWidth = width;
        int originalHeight = width;

        int innerWidth = selectedBitmap.getWidth();
        int innerHeight = selectedBitmap.getHeight();

        int bestWidth = 0;

        int bestHeight = 0;
        if (innerWidth >= innerHeight) {
            bestWidth = originalWidth;
            bestHeight = innerHeight * originalWidth / innerWidth;
            if (bestHeight > originalHeight) {
                bestWidth = originalWidth * originalHeight / bestHeight;
                bestHeight = originalHeight;
            }
        } else {
            bestHeight = originalHeight;
            bestWidth = innerWidth * originalHeight / innerHeight;
            if (bestWidth > originalWidth) {
                bestHeight = originalHeight * originalWidth / bestWidth;
                bestWidth = originalWidth;
            }
        }
        return Bitmap.createScaledBitmap(selectedBitmap, bestWidth, bestHeight, true);
    }

    /**
     * Scaling x by -1 mirrors the bitmap left to right; createBitmap places the result back at the
     * origin, so the size is unchanged.
     */
    public static Bitmap LRBitmap(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public void setLayout() {

        // The preview is a width x width square, and img1 and the fading layout each cover one
        // half of it, chosen by isVertical.
        RelativeLayout.LayoutParams layoutParams_input = new RelativeLayout.LayoutParams(width, width);
        cameraView.setLayoutParams(layoutParams_input);

        if (isVertical) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / 2, width);
            img1.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width / 2);
            img1.setLayoutParams(layoutParams);
        }
        if (isVertical) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / 2, width);
            fadingEdgeLayout.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width / 2);
            fadingEdgeLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * A 90 or -90 degree turn swaps the dimensions, so 4000 x 3000 becomes 3000 x 4000.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Decodes, reshapes and overwrites one captured file off the main thread, then shows the
     * result in img1.
     */
    class SaveImageAsync extends AsyncTask<String, String, String> {
        SaveImageAsync(File x) {
            // This assigns the task's own file field, which hides the activity field of the same
            // name.
            file = x;
        }

        File file;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public String doInBackground(String... param) {

            Bitmap itemBitmap = null;
            try {
                // Decodes the full-size JPEG just written by the picture callback.
                itemBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (Exception e) {
                Log.e("12345", "4568799");
            }
            // A true value means this is the second shot. Its path goes to image2Path, and the edit
            // activity then starts and this one finishes.
            if (firstShotTaken) {
                image2Path = file.getAbsolutePath();

                // Landscape bitmaps are turned to portrait: on API 28 and above the front camera
                // turns -90 and the back camera 90, while older versions always turn 90. A 4000 x
                // 3000 shot becomes 3000 x 4000, cropIt keeps its top 3000 x 3000 and bitmapResize
                // brings it to width x width.
                if (itemBitmap.getWidth() > itemBitmap.getHeight()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (flipCameraId == 1) {
                            itemBitmap = RotateBitmap(itemBitmap, -90);
                        } else {
                            itemBitmap = RotateBitmap(itemBitmap, 90);
                        }
                    } else {
                        itemBitmap = RotateBitmap(itemBitmap, 90);
                    }
                }
                Bitmap finalBmp = bitmapResize(cropIt(itemBitmap, itemBitmap.getWidth()));
                SaveImage(finalBmp, file);
                // The second shot ends this screen: the edit activity is started and this activity
                // finished, straight from the worker thread.
                Intent i = new Intent(getApplicationContext(), NTHRTYAMSFTNTS_EditImageActivity.class);
                startActivity(i);
                finish();

            } else {
                image1Path = file.getAbsolutePath();

                if (itemBitmap.getWidth() > itemBitmap.getHeight()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (flipCameraId == 1) {
                            itemBitmap = RotateBitmap(itemBitmap, -90);
                        } else {
                            itemBitmap = RotateBitmap(itemBitmap, 90);
                        }
                    } else {
                        itemBitmap = RotateBitmap(itemBitmap, 90);
                    }
                }
                Bitmap finalBmp = bitmapResize(cropIt(itemBitmap, itemBitmap.getWidth()));
                SaveImage(finalBmp, file);
                // Set only after image1.jpg is rewritten, so the next capture tap writes
                // image2.jpg.
                firstShotTaken = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            progress.dismiss();
            img2.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("file:///" + file.getAbsolutePath(),
                    img1, new DisplayImageOptions.Builder().build());

            super.onPostExecute(result);
        }
    }

}
