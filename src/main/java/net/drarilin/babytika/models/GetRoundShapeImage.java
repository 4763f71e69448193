/*
 * Crops a bitmap to a centred circle. getRoundedShape draws one anti-aliased filled circle on a
 * new square ARGB bitmap, painted through a shader over the source, so the pixels outside the
 * circle stay transparent.
 */
package net.drarilin.babytika.models;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Makes a round copy of a bitmap: the largest centred circle it holds, transparent outside.
 */
public class GetRoundShapeImage {
    Bitmap bitmap;

    public GetRoundShapeImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The copy is square, its side the shorter side of the source; the source is not changed.
     */
    public Bitmap getRoundedShape() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);

        // ARGB_8888 keeps an alpha channel, and a new bitmap starts fully transparent, which gives
        // the clear corners.
        Bitmap roundBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);

        // The shader paints the source inside the circle, moved so that its centre is the
        // circle's centre.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // For a 40x30 source, size is 30, so the shader moves left by (40-30)/2 = 5 and not at all
        // vertically, cutting 5 pixels from each side.
        matrix.setTranslate(-(width - size) / 2f, -(height - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // Centre and radius are all size/2, so the circle touches all four edges of the square.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return roundBitmap;
    }
}
