/*
 * Test helpers that launch the camera screen from the app's launcher intent, make two-colour
 * JPEGs, and feed them to the capture button. They also open activities from intents and read back
 * pixels. Work runs on Robolectric's paused main looper, so callers advance it with idle after
 * actions that post tasks.
 */
package rhl.nitheryamsoft.splitcamerasplitcameralens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as the launcher does and hands the camera stand-in pictures made here. */
final class Shots {

    private Shots() {
    }

    static ActivityController<NTHRTYAMSFTNTS_CameraActivity> launch() {
        // isVertical is static and keeps its value between activities, so each launch starts from
        // the vertical split.
        NTHRTYAMSFTNTS_CameraActivity.isVertical = true;
        // AsyncTask work runs inline on the calling thread rather than on a background pool.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(NTHRTYAMSFTNTS_CameraActivity.class, intent).setup();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A w x h JPEG whose rows above split are colour top and the rest colour bottom. */
    static File picture(int w, int h, int split, int top, int bottom) throws Exception {
        // Example: picture(400, 300, 150, RED, BLUE) fills every row blue, then the clip limits
        // the red fill to rows 0 to 149.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(bottom);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, w, split);
        canvas.drawColor(top);
        File file = File.createTempFile("picture", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    static void shoot(NTHRTYAMSFTNTS_CameraActivity camera, File picture) {
        // CameraView.takePicture reads the file named by this process-wide property, which stays
        // set for later shots; the 300 ms of looper time lets the posted handling finish.
        System.setProperty("cameraview.picture", picture.getPath());
        camera.findViewById(R.id.capture).performClick();
        idle(300);
    }

    /** The two shots through the camera screen; gives the intent with which it starts the editor. */
    static Intent twoShots(boolean horizontal, File first, File second) {
        NTHRTYAMSFTNTS_CameraActivity camera = launch().get();
        idle(100);
        if (horizontal) {
            // One click turns the vertical split set by launch into the horizontal one.
            camera.findViewById(R.id.vertical).performClick();
        }
        shoot(camera, first);
        shoot(camera, second);
        // Null if the two shots started no activity.
        return shadowOf(camera).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle(0);
        return started;
    }

    /** The bitmap that an ImageView shows. */
    static Bitmap shown(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    static Bitmap drawn(View view) {
        // The view must already be laid out with a non-zero size, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** JPEG moves colours a little: each channel within 40. */
    static void assertColor(int expected, int actual) {
        // Alpha is ignored, and each channel must differ by less than 40; for example rgb(230, 20,
        // 10) passes as red.
        assertTrue(String.format("expected #%06X, got #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }
}
