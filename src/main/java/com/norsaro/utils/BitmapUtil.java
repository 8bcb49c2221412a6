/*
 * Stores and loads pictures under the app's external pictures directory: getSavePath gives the
 * folder, getBitmap loads a file scaled down by powers of two to fit a box, and creatLocalFile
 * writes a Bitmap as PNG. The Context passed in is kept to find that directory.
 */
package com.norsaro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description: 头像图片的保存目录、按尺寸读取和保存
 */
public class BitmapUtil {

    private Context context;

    public BitmapUtil(Context context) {
        this.context = context;
    }

    /**
     * 外部存储（SD卡）是否可用
     */
    public boolean isHasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 图片保存目录（本应用在外部存储中的目录），以 "/" 结尾
     */
    public String getSavePath() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 读取图片，按 2 的倍数缩小到宽不超过 maxWidth、高不超过 maxHeight；读不出时返回 null
     */
    public Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the width and height into options, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until both sides fit; a 4000x3000 image with a 1000x1000 limit
        // goes 1, 2, 4 and stops at 4, giving 1000x750.
        while (options.outWidth / sampleSize > maxWidth
                || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 把图片以 PNG 保存到 path
     */
    public void creatLocalFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            Log.d("BitmapUtil", "保存图片失败:" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
