/*
 * Opens the editor with the intent that the camera screen itself produces after two real shots. It
 * then checks the split square as drawn, the slider's fade, dragging the split, filters, saving
 * with the viewer, a missing shot, and back. The first shot is all red and the second all blue, so
 * each sampled pixel shows which shot, or which blend, is on top.
 */
package rhl.nitheryamsoft.splitcamerasplitcameralens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rhl.nitheryamsoft.splitcamerasplitcameralens.Shots.assertColor;
import static rhl.nitheryamsoft.splitcamerasplitcameralens.Shots.drawn;
import static rhl.nitheryamsoft.splitcamerasplitcameralens.Shots.open;
import static rhl.nitheryamsoft.splitcamerasplitcameralens.Shots.picture;
import static rhl.nitheryamsoft.splitcamerasplitcameralens.Shots.shown;
import static rhl.nitheryamsoft.splitcamerasplitcameralens.Shots.twoShots;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {

    /** The camera's intent for the editor after a first shot all red and a second all blue. */
    private static Intent redThenBlue(boolean horizontal) throws Exception {
        // The split rows do not matter, because both colours of each picture are the same.
        return twoShots(horizontal, picture(400, 300, 150, Color.RED, Color.RED),
                picture(300, 400, 200, Color.BLUE, Color.BLUE));
    }

    private static NTHRTYAMSFTNTS_EditImageActivity editor(boolean horizontal) throws Exception {
        return open(NTHRTYAMSFTNTS_EditImageActivity.class, redThenBlue(horizontal));
    }

    /**
     * Sends one event, with down and event time 0, directly to the view's dispatchTouchEvent.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void verticalSplitShowsBothShotsMovesWithTheTouchAndFadesItsRightEdge() throws Exception {
        NTHRTYAMSFTNTS_EditImageActivity editor = editor(false);
        View square = editor.findViewById(R.id.touch_lay);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) square.getLayoutParams();
        assertEquals(320, params.width);
        assertEquals(320, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        // drawn renders the square with all its children, so the red left half and the blue right
        // half can be sampled together.
        Bitmap shown = drawn(square);
        assertColor(Color.RED, shown.getPixel(80, 160));
        assertColor(Color.RED, shown.getPixel(155, 160));
        assertColor(Color.BLUE, shown.getPixel(240, 160));

        ((SeekBar) editor.findViewById(R.id.seekbar)).setProgress(100);
        shown = drawn(square);
        assertColor(Color.RED, shown.getPixel(50, 160));
        assertColor(Color.BLUE, shown.getPixel(157, 160));
        int middle = shown.getPixel(110, 160);
        assertTrue(Color.red(middle) > 60 && Color.blue(middle) > 60);

        // The layer's width follows the touch's x; y is ignored and the height stays 320.
        touch(square, MotionEvent.ACTION_DOWN, 100, 50);
        ViewGroup.LayoutParams layer = editor.findViewById(R.id.fadelayout).getLayoutParams();
        assertEquals(100, layer.width);
        assertEquals(320, layer.height);
        touch(square, MotionEvent.ACTION_MOVE, 250, 60);
        assertEquals(250, editor.findViewById(R.id.fadelayout).getLayoutParams().width);
    }

    @Test
    public void horizontalSplitHoldsFromTheCameraFollowsTouchYAndFadesItsBottomEdge() throws Exception {
        NTHRTYAMSFTNTS_EditImageActivity editor = editor(true);
        View square = editor.findViewById(R.id.touch_lay);
        View layer = editor.findViewById(R.id.fadelayout);
        // With one click on the split button in the camera screen, the editor opens with a 320 by
        // 160 strip, red above blue.
        assertEquals(320, layer.getLayoutParams().width);
        assertEquals(160, layer.getLayoutParams().height);
        Bitmap shown = drawn(square);
        assertColor(Color.RED, shown.getPixel(160, 155));
        assertColor(Color.BLUE, shown.getPixel(160, 240));

        ((SeekBar) editor.findViewById(R.id.seekbar)).setProgress(50);
        shown = drawn(square);
        assertColor(Color.RED, shown.getPixel(160, 100));
        assertColor(Color.BLUE, shown.getPixel(160, 158));
        assertColor(Color.RED, shown.getPixel(300, 100));

        // In the horizontal split the height follows the touch's y, and x is ignored.
        touch(square, MotionEvent.ACTION_DOWN, 40, 200);
        assertEquals(200, layer.getLayoutParams().height);
    }

    @Test
    public void filterChangesBothHalvesAndANewTapReplacesIt() throws Exception {
        NTHRTYAMSFTNTS_EditImageActivity editor = editor(false);
        ImageView first = editor.findViewById(R.id.image1);
        ImageView second = editor.findViewById(R.id.img2);
        // The greys match ColorMatrix.setSaturation(0): red gives 0.213 x 255, about 54, and blue
        // gives 0.072 x 255, about 18, while the source bitmap image1 stays red.
        editor.findViewById(R.id.effect2).performClick();
        assertColor(Color.rgb(54, 54, 54), shown(first).getPixel(10, 10));
        assertColor(Color.rgb(18, 18, 18), shown(second).getPixel(10, 10));
        assertColor(Color.RED, editor.image1.getPixel(10, 10));

        // Cyan and yellow are the negatives of the unfiltered shots, not of the grey (that would
        // be about 201), so each tap filters from the unfiltered shots.
        editor.findViewById(R.id.effect5).performClick();
        assertColor(Color.CYAN, shown(first).getPixel(10, 10));
        assertColor(Color.YELLOW, shown(second).getPixel(10, 10));
    }

    @Test
    public void doneSavesTheSquareAndTheViewerShowsIt() throws Exception {
        NTHRTYAMSFTNTS_EditImageActivity editor = editor(false);
        editor.findViewById(R.id.done).performClick();

        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        Intent view = shadowOf(editor).getNextStartedActivity();
        assertEquals(NTHRTYAMSFTNTS_ViewSavedImageActivity.class.getName(), view.getComponent().getClassName());
        File saved = new File(view.getStringExtra("path"));
        assertEquals(new File(editor.folderPath), saved.getParentFile());
        // The file is saved directly in the editor's folder, named Img_ followed by digits.
        assertTrue(saved.getName().matches("Img_\\d+\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, picture.getWidth());
        assertEquals(320, picture.getHeight());
        assertColor(Color.RED, picture.getPixel(80, 160));
        assertColor(Color.BLUE, picture.getPixel(240, 160));

        NTHRTYAMSFTNTS_ViewSavedImageActivity viewer = open(NTHRTYAMSFTNTS_ViewSavedImageActivity.class, view);
        // The viewer decodes the same file, so its bitmap matches this one exactly.
        assertTrue(shown(viewer.findViewById(R.id.image)).sameAs(picture));
    }

    @Test
    public void missingShotLeavesItsViewEmpty() throws Exception {
        Intent edit = redThenBlue(false);
        // The file is deleted after the intent is made but before the editor reads it.
        new File(NTHRTYAMSFTNTS_CameraActivity.image1Path).delete();
        NTHRTYAMSFTNTS_EditImageActivity editor = open(NTHRTYAMSFTNTS_EditImageActivity.class, edit);
        ImageView first = editor.findViewById(R.id.image1);
        // shown would throw on a view with no drawable, so passing means the view holds a bitmap
        // drawable without a bitmap; the filter keeps it empty while the second half is still
        // filtered.
        assertNull(shown(first));
        editor.findViewById(R.id.effect2).performClick();
        assertNull(shown(first));
        assertColor(Color.rgb(18, 18, 18), shown(editor.findViewById(R.id.img2)).getPixel(10, 10));
    }

    @Test
    public void backClosesTheEditor() throws Exception {
        NTHRTYAMSFTNTS_EditImageActivity editor = editor(false);
        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
    }
}
