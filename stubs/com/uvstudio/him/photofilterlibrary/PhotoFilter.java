/*
 * Stand-in for the photo filter library, which is not served here: the thirteen filters that the
 * editor calls, each a colour effect drawn through a ColorMatrix into a new bitmap of the same size.
 * The input is left as it is; a null bitmap gives null.
 */
package com.uvstudio.him.photofilterlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class PhotoFilter {

    /** Faded. */
    public Bitmap one(Context context, Bitmap src) {
        return apply(src, scale(0.7f, 0.7f, 0.7f, 48));
    }

    /** Grey. */
    public Bitmap two(Context context, Bitmap src) {
        return apply(src, saturation(0));
    }

    /** Sepia. */
    public Bitmap four(Context context, Bitmap src) {
        return apply(src, new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0}));
    }

    /** Negative. */
    public Bitmap five(Context context, Bitmap src) {
        return apply(src, scale(-1, -1, -1, 255));
    }

    /** More contrast. */
    public Bitmap six(Context context, Bitmap src) {
        return apply(src, scale(1.5f, 1.5f, 1.5f, -64));
    }

    /** Warmer. */
    public Bitmap seven(Context context, Bitmap src) {
        return apply(src, scale(1.2f, 1f, 0.8f, 0));
    }

    /** Cooler. */
    public Bitmap eight(Context context, Bitmap src) {
        return apply(src, scale(0.8f, 1f, 1.2f, 0));
    }

    /** Brighter. */
    public Bitmap eleven(Context context, Bitmap src) {
        return apply(src, scale(1, 1, 1, 48));
    }

    /** Stronger colours. */
    public Bitmap twelve(Context context, Bitmap src) {
        return apply(src, saturation(2));
    }

    /** Darker. */
    public Bitmap thirteen(Context context, Bitmap src) {
        return apply(src, scale(0.6f, 0.6f, 0.6f, 0));
    }

    /** Red and blue swapped. */
    public Bitmap fourteen(Context context, Bitmap src) {
        return apply(src, new ColorMatrix(new float[]{
                0, 0, 1, 0, 0,
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0}));
    }

    /** Green tint. */
    public Bitmap fifteen(Context context, Bitmap src) {
        return apply(src, scale(0.8f, 1.2f, 0.8f, 0));
    }

    /** Hard black and white. */
    public Bitmap sixteen(Context context, Bitmap src) {
        ColorMatrix matrix = saturation(0);
        matrix.postConcat(scale(2, 2, 2, -128));
        return apply(src, matrix);
    }

    private static ColorMatrix saturation(float amount) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(amount);
        return matrix;
    }

    private static ColorMatrix scale(float red, float green, float blue, float offset) {
        return new ColorMatrix(new float[]{
                red, 0, 0, 0, offset,
                0, green, 0, 0, offset,
                0, 0, blue, 0, offset,
                0, 0, 0, 1, 0});
    }

    private static Bitmap apply(Bitmap src, ColorMatrix matrix) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }
}
