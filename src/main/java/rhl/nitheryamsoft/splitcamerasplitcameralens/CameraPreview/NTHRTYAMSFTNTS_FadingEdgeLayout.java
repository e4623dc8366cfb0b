package rhl.nitheryamsoft.splitcamerasplitcameralens.CameraPreview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children fade from opaque to clear towards each enabled edge, over that
 * edge's size in pixels. Edges and sizes go in the order top, left, bottom, right; a size of 0 is
 * a hard edge.
 */
public class NTHRTYAMSFTNTS_FadingEdgeLayout extends FrameLayout {

    private final boolean[] edges = new boolean[4];
    private final int[] sizes = new int[4];
    private final Paint paint = new Paint();

    public NTHRTYAMSFTNTS_FadingEdgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the children's pixels only as far as the gradient drawn over them is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setFadeEdges(boolean top, boolean left, boolean bottom, boolean right) {
        edges[0] = top;
        edges[1] = left;
        edges[2] = bottom;
        edges[3] = right;
        invalidate();
    }

    public void setFadeSizes(int top, int left, int bottom, int right) {
        sizes[0] = top;
        sizes[1] = left;
        sizes[2] = bottom;
        sizes[3] = right;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.dispatchDraw(canvas);
        // Each gradient runs from clear at the edge to opaque at its size inside it.
        float[][] lines = {{0, 0, 0, sizes[0]}, {0, 0, sizes[1], 0},
                {0, h, 0, h - sizes[2]}, {w, 0, w - sizes[3], 0}};
        for (int i = 0; i < 4; i++) {
            if (edges[i] && sizes[i] > 0) {
                float[] line = lines[i];
                paint.setShader(new LinearGradient(line[0], line[1], line[2], line[3],
                        Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, w, h, paint);
            }
        }
        canvas.restoreToCount(layer);
    }
}
