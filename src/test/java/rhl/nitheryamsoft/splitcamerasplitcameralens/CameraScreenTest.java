/*
 * Drives the camera screen through Robolectric: launching it, opening and closing the camera
 * across pause and resume, taking shots from prepared JPEG files, and its flash, flip, split and
 * back buttons. Each test starts from Shots.launch, which resets the split to vertical. Most tests
 * advance the main looper with idle so that delayed work posted there runs. Shots are checked by
 * sampling pixels well away from colour boundaries with assertColor, which allows for JPEG error.
 */
package rhl.nitheryamsoft.splitcamerasplitcameralens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rhl.nitheryamsoft.splitcamerasplitcameralens.Shots.assertColor;
import static rhl.nitheryamsoft.splitcamerasplitcameralens.Shots.idle;
import static rhl.nitheryamsoft.splitcamerasplitcameralens.Shots.picture;
import static rhl.nitheryamsoft.splitcamerasplitcameralens.Shots.shoot;
import static rhl.nitheryamsoft.splitcamerasplitcameralens.Shots.shown;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.cameraview.CameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /**
     * True when the view's bitmap equals, pixel for pixel, the given drawable's bitmap; both must
     * be BitmapDrawables or the casts throw.
     */
    private static boolean showsIcon(ImageView view, int icon) {
        return shown(view).sameAs(((BitmapDrawable) view.getContext().getDrawable(icon)).getBitmap());
    }

    @Test
    public void launcherStartsTheCameraScreen() {
        ActivityController<NTHRTYAMSFTNTS_CameraActivity> controller = Shots.launch();
        NTHRTYAMSFTNTS_CameraActivity camera = controller.get();
        assertSame(camera.getApplication(), NTHRTYAMSFTNTS_App.getInstance());
        CameraView cameraView = camera.findViewById(R.id.camera_surface);
        assertTrue(cameraView.isShown());

        // Records the camera callbacks in order, from this point on, so the test can see when the
        // screen opens and closes the camera.
        List<String> events = new ArrayList<>();
        cameraView.addCallback(new CameraView.Callback() {
            @Override
            public void onCameraOpened(CameraView view) {
                events.add("opened");
            }

            @Override
            public void onCameraClosed(CameraView view) {
                events.add("closed");
            }
        });
        // The loading dialog is still up and no open has been seen, so the camera opens only once
        // the main looper is advanced, here by 100 ms.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        assertTrue(events.isEmpty());
        idle(100);
        assertEquals(List.of("opened"), events);
        assertFalse(dialog.isShowing());

        // Pausing closes the camera at once, with no looper time.
        controller.pause();
        assertEquals(List.of("opened", "closed"), events);

        // Paused within the 100 ms, the camera stays closed until the next resume.
        controller.resume().pause();
        idle(100);
        assertEquals("closed", events.get(events.size() - 1));
        controller.resume();
        idle(100);
        assertEquals("opened", events.get(events.size() - 1));
    }

    @Test
    public void twoShotsAreSquaredAndOpenTheEditor() throws Exception {
        NTHRTYAMSFTNTS_CameraActivity camera = Shots.launch().get();
        idle(100);
        // Landscape, red above blue: turned by 90 degrees it puts red on the right.
        shoot(camera, picture(400, 300, 150, Color.RED, Color.BLUE));
        // The static image1Path keeps this location, and the editor tests later delete the file
        // through it.
        File first = new File(camera.folderPath + "/.temp/image1.jpg");
        assertEquals(first.getAbsolutePath(), NTHRTYAMSFTNTS_CameraActivity.image1Path);
        Bitmap saved = BitmapFactory.decodeFile(first.getPath());
        // Both shot shapes are saved as 320 by 320 squares; x = 40 and x = 280 lie well inside the
        // two halves, clear of the blurred boundary at 160.
        assertEquals(320, saved.getWidth());
        assertEquals(320, saved.getHeight());
        assertColor(Color.BLUE, saved.getPixel(40, 160));
        assertColor(Color.RED, saved.getPixel(280, 160));
        assertEquals(View.GONE, camera.findViewById(R.id.img2).getVisibility());
        ImageView image1 = camera.findViewById(R.id.image1);
        // Polls up to 100 times, 50 ms apart (about five seconds), running pending main-looper
        // tasks each time, so the check waits for the thumbnail however long it takes.
        for (int i = 0; i < 100 && image1.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(shown(image1).sameAs(saved));
        assertEquals(160, image1.getLayoutParams().width);
        // After one shot no other activity has been started yet.
        assertNull(shadowOf(camera).getNextStartedActivity());

        // Portrait, green over its top 200 rows: only the top square is kept.
        shoot(camera, picture(300, 400, 200, Color.GREEN, Color.YELLOW));
        // Worked: the top 300 rows of the 300 x 400 picture hold green rows 0 to 199 and yellow
        // rows 200 to 299; scaled by 320/300, green reaches about row 213, so row 180 is green and
        // row 300 yellow.
        Bitmap second = BitmapFactory.decodeFile(camera.folderPath + "/.temp/image2.jpg");
        assertEquals(320, second.getWidth());
        assertEquals(320, second.getHeight());
        assertColor(Color.GREEN, second.getPixel(160, 180));
        assertColor(Color.YELLOW, second.getPixel(160, 300));
        // The second shot starts the editor and finishes the camera screen.
        Intent edit = shadowOf(camera).getNextStartedActivity();
        assertEquals(NTHRTYAMSFTNTS_EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void failedWriteTakesTheWaitAwayAndTheShotCanBeTakenAgain() throws Exception {
        NTHRTYAMSFTNTS_CameraActivity camera = Shots.launch().get();
        idle(100);
        // A directory at the file's path makes writing the first shot fail; the test expects the
        // progress dialog to be dismissed anyway.
        File first = new File(camera.folderPath + "/.temp/image1.jpg");
        first.mkdirs();
        shoot(camera, picture(400, 300, 150, Color.RED, Color.BLUE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the directory gone the same shot succeeds, so a failed write leaves the screen
        // ready to retry the first image.
        first.delete();
        shoot(camera, picture(400, 300, 150, Color.RED, Color.BLUE));
        assertEquals(320, BitmapFactory.decodeFile(first.getPath()).getWidth());
    }

    @Test
    public void frontCameraShotIsMirroredAndFlipResetsTheFlash() throws Exception {
        NTHRTYAMSFTNTS_CameraActivity camera = Shots.launch().get();
        idle(100);
        ImageView flash = camera.findViewById(R.id.flash);
        // Flash is changed first so that the check below shows the flip setting it back to the off
        // icon.
        flash.performClick();
        camera.findViewById(R.id.flip).performClick();
        CameraView cameraView = camera.findViewById(R.id.camera_surface);
        assertEquals(1, cameraView.getFacing());
        assertTrue(showsIcon(flash, R.drawable.flash_off));

        // The front camera turns red-above-blue by -90 degrees, red on the left, then mirrors it.
        shoot(camera, picture(400, 300, 150, Color.RED, Color.BLUE));
        // Turning by -90 degrees and then mirroring gives the same layout as the back camera's
        // shot, so the same pixels are checked.
        Bitmap saved = BitmapFactory.decodeFile(camera.folderPath + "/.temp/image1.jpg");
        assertColor(Color.BLUE, saved.getPixel(40, 160));
        assertColor(Color.RED, saved.getPixel(280, 160));

        camera.findViewById(R.id.flip).performClick();
        assertEquals(0, cameraView.getFacing());
    }

    @Test
    public void flashCyclesOffAutoOn() {
        NTHRTYAMSFTNTS_CameraActivity camera = Shots.launch().get();
        CameraView cameraView = camera.findViewById(R.id.camera_surface);
        ImageView flash = camera.findViewById(R.id.flash);
        // Each click moves to the next pair, in order: mode 3 with the auto icon, 1 with on, 0
        // with off.
        int[] modes = {3, 1, 0};
        int[] icons = {R.drawable.flash_auto, R.drawable.flash_on, R.drawable.flash_off};
        for (int i = 0; i < 3; i++) {
            flash.performClick();
            assertEquals(modes[i], cameraView.getFlash());
            assertTrue(showsIcon(flash, icons[i]));
        }
    }

    @Test
    public void splitTogglesBetweenColumnAndStrip() {
        NTHRTYAMSFTNTS_CameraActivity camera = Shots.launch().get();
        ImageView vertical = camera.findViewById(R.id.vertical);
        ViewGroup.LayoutParams fade = camera.findViewById(R.id.fadelayout).getLayoutParams();
        // Shots.launch starts with the vertical split, where the preview's fading layer is a 160
        // wide, 320 high column.
        assertEquals(160, fade.width);
        assertEquals(320, fade.height);

        vertical.performClick();
        assertFalse(NTHRTYAMSFTNTS_CameraActivity.isVertical);
        assertTrue(showsIcon(vertical, R.drawable.flip_vertical));
        for (int id : new int[]{R.id.fadelayout, R.id.image1}) {
            assertEquals(320, camera.findViewById(id).getLayoutParams().width);
            assertEquals(160, camera.findViewById(id).getLayoutParams().height);
        }

        vertical.performClick();
        assertTrue(NTHRTYAMSFTNTS_CameraActivity.isVertical);
        assertTrue(showsIcon(vertical, R.drawable.flip_horizontal));
        assertEquals(160, camera.findViewById(R.id.image1).getLayoutParams().width);
        assertEquals(320, camera.findViewById(R.id.fadelayout).getLayoutParams().height);
    }

    @Test
    public void backClosesTheScreen() {
        NTHRTYAMSFTNTS_CameraActivity camera = Shots.launch().get();
        camera.findViewById(R.id.back).performClick();
        assertTrue(camera.isFinishing());
    }
}
