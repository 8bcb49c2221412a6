/*
 * Displays a loaded image as a circle by painting the central square of the bitmap through a
 * shader into a new transparent bitmap. The result, not the source bitmap, is handed to the image
 * target.
 */
package com.norsaro.wedgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 圆形图片显示：取图片中间的正方形，画成圆形（用于头像）
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The shorter side sets the size; for example, 200x100 gives 100.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Moves the image so that its centre square lands on the output.
        Matrix matrix = new Matrix();
        // For 200x100, this translates by (-50, 0), so the middle 100x100 square aligns with the
        // output.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // Pixels outside the circle are never painted and stay transparent in the ARGB_8888
        // output.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        imageAware.setImageBitmap(output);
    }
}
