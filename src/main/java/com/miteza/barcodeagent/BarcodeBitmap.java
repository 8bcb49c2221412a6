package com.miteza.barcodeagent;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Class that generates a bitmap for an Android ImageView to display.
 *
 * Uses AsyncTask to offload the barcode generation work to a background thread
 * when created with a callback.
 *
 * <p>
 * The class BarcodeBitmap is used to generate
 * a 1D/2D barcode (QR_CODE, DATA_MATRIX, etc) and return it as a Bitmap
 * to be displayed in an ImageView.
 * </p>
 *
 * Pass in your data into the constructor of Builder and choose your barcode format.
 * This is a <code>Builder</code> class, so have a look at the documentation for those
 * methods as well.
 *
 * To generate a 1D/2D barcode and return the results in a Callback method,
 * do the following operation:
 *
 * <p>
 * <pre>
 *     BarcodeBitmap.Builder barcodeBitmap = new BarcodeBitmap.Builder(data)
 *         .with(BarcodeFormat.QR_CODE)
 *         .setSize(256, 256);
 *
 *         barcodeBitmap.createWithCallback(new BarcodeBitmap.Callback() {
 *            @Override
 *            public void onResult(BarcodeBitmap barcodeBitmap) {
 *                // Here is where you implement whatever work you want to do with the bitmap.
 *                mImageView.setImageBitmap(barcodeBitmap.getBitmap());
 *            }
 *
 *            @Override
 *            public void onError(String errorMessage) {
 *                 // Here is where you can implement barcode creation error messages.
 *            }
 *         });
 * </pre>
 * </p>
 *
 */
public class BarcodeBitmap {

    private static final String TAG = BarcodeBitmap.class.getSimpleName();

    private static final int MIN_WIDTH = 240;
    private static final int ONE_DIMENSIONAL_DEFAULT_HEIGHT = 80;
    private static final int TWO_DIMENSIONAL_DEFAULT_HEIGHT = 240;

    public interface Callback {
        void onResult(BarcodeBitmap barcodeBitmap);

        void onError(String errorMessage);
    }

    private enum Dimension {
        ONE_DIMENSIONAL,
        TWO_DIMENSIONAL
    }

    private BarcodeFormat mBarcodeFormat;

    private String mData;

    private int mWidth;
    private int mHeight;

    private Bitmap mBitmap;

    private Dimension mDimension;

    /**
     * Private constructor method, enforce the <code>Builder</code> style.
     *
     * @param builder instance of Builder class.
     */
    private BarcodeBitmap(Builder builder) {
        this.mBarcodeFormat = builder.barcodeFormat;
        this.mData          = builder.data;
        this.mWidth         = builder.width;
        this.mHeight        = builder.height;
        this.mBitmap        = builder.bitmap;
        this.mDimension     = builder.dimension;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public Dimension getDimension() {
        return mDimension;
    }

    public String getData() {
        return mData;
    }

    /**
     * Create the Builder object.
     *
     * This object takes in a string of data which is utlized to construct your barcode bitmap,
     * this data is encoded as given.
     *
     * Use the <code>with()</code> method to set a
     * barcode format (QR code, DATA Matrix code, PDF_417, etc).
     *
     * In order to create the BarcodeBitmap you must have Data,
     * a BarcodeFormat and a size specified.
     *
     * Finally, generate the barcode with either the
     * create() method or the createWithCallback(BarcodeBitmap.Callback callback) method.
     *
     * If set, BarcodeBitmap.Callback callback will deliver the
     * BarcodeBitmap object asynchronously.
     *
     * The create() method will return the BarcodeBitmap object
     * synchronously that is required to create the Bitmap itself.
     *
     * If the barcode fails to be created,
     * then a Bitmap of `null` will be returned by BarcodeBitmap.
     *
     */
    public static class Builder {
        private String data;
        private MultiFormatWriter multiFormatWriter;
        private BarcodeFormat barcodeFormat;
        private int width;
        private int height;

        private Bitmap bitmap;

        private Dimension dimension;

        /**
         * Constructor method for Builder
         * which expects a string of data.
         *
         * @param data string for barcode creation.
         */
        public Builder(String data) {
            // The barcode carries the data as given; for example, a space stays a space.
            this.data = data;
            // One writer per Builder, shared by create() and the background task.
            this.multiFormatWriter = new MultiFormatWriter();
        }

        /**
         * Set the barcode format.
         *
         * @param barcodeFormat enum from BarcodeFormat class.
         * @return instance of Builder class.
         */
        public Builder with(BarcodeFormat barcodeFormat) {
            this.barcodeFormat = barcodeFormat;
            // Formats not listed here leave dimension unchanged, so it stays null if with() was
            // never given a listed format. A null barcodeFormat throws NullPointerException at
            // this switch.
            switch(barcodeFormat) {
                case PDF_417:
                case AZTEC:
                case DATA_MATRIX:
                case MAXICODE:
                case QR_CODE:
                    this.dimension = Dimension.TWO_DIMENSIONAL;
                    break;
                case CODABAR:
                case CODE_39:
                case CODE_93:
                case CODE_128:
                case EAN_8:
                case EAN_13:
                case ITF:
                case UPC_A:
                case UPC_E:
                    this.dimension = Dimension.ONE_DIMENSIONAL;
                    break;
            }
            return this;
        }

        private static int PDF_417_HEIGHT   = 96;
        private static int PDF_417_WIDTH    = PDF_417_HEIGHT * 4;
        /**
         * Sets the size of the height x width of your barcode image.
         *
         * If the given size is not valid for the barcode's dimension,
         * then a default width and height will be applied.
         *
         * The default width for a 1D and 2D barcode is 240
         * The default height for a 1D barcode is 80
         * The default height for a 2D barcode is 240
         *
         * The pdf417 barcode always uses a size of (PDF_417_HEIGHT * 4) x PDF_417_HEIGHT.
         *
         * @param width desired width dimension of barcode.
         * @param height desired height dimension of barcode.
         * @return instance of Builder class.
         */
        public Builder setSize(int width, int height) {
            // This switch throws NullPointerException while dimension is null, so with() must be
            // called before setSize().
            switch (dimension) {
                case ONE_DIMENSIONAL:
                    // Fall back to the defaults unless the user-defined width and height are valid.
                    if ((width == 0 || height == 0) || (height > width)) {
                        this.width = MIN_WIDTH;
                        this.height = ONE_DIMENSIONAL_DEFAULT_HEIGHT;
                    } else {
                        this.width = width;
                        this.height = height;
                    }
                    break;
                case TWO_DIMENSIONAL:
                    // A 2D size is kept only when it is square and non-zero. For example, 300x300
                    // is kept, while 300x200 or 200x300 becomes 240x240.
                    if ((width == 0 || height == 0) || (height < width)) {
                        this.width = MIN_WIDTH;
                        this.height = MIN_WIDTH;
                    } else {
                        // Valid two-dimensional barcode,
                        // but make sure that the height and width are identical for 2D codes.
                        if (width == height) {
                            this.width = width;
                            this.height = height;
                        } else {
                            this.width = MIN_WIDTH;
                            this.height = MIN_WIDTH;
                        }
                    }

                    // This runs after the checks above, so PDF_417 always ends up 384x96 (4 * 96
                    // by 96), whatever size was requested.
                    if (barcodeFormat == BarcodeFormat.PDF_417) {
                        // pdf417 always uses its fixed size.
                        this.width = PDF_417_WIDTH;
                        this.height = PDF_417_HEIGHT;
                    }
                     break;

            }
            return this;
        }

        /**
         * Creates the BarcodeBitmap which is returned synchronously to the calling component.
         *
         * @return BarcodeBitmap instance.
         */
        public BarcodeBitmap create() {
            // With empty or null data nothing is encoded, and the returned BarcodeBitmap has a
            // null bitmap, as it has after a failure: an earlier bitmap is not kept.
            this.bitmap = null;
            if (!TextUtils.isEmpty(this.data)) {
                try {
                    BitMatrix bitMatrix = multiFormatWriter.encode(this.data,
                            this.barcodeFormat, this.width, this.height);

                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    if (barcodeFormat == BarcodeFormat.DATA_MATRIX) {
                        if (bitMatrix != null) {
                            // Integer division gives the largest whole module size that fits. For
                            // example, a 240-wide bitmap with an 18-module matrix gives a scale of
                            // 13 (234 px), leaving 6 px unfilled.
                            int scale = width / bitMatrix.getWidth();
                            int scaleHeight = height / bitMatrix.getHeight();

                            // The smaller of the two scales is used so modules stay square and fit
                            // on both axes.
                            if (scale > scaleHeight) {
                                scale = scaleHeight;
                            }

                            // Entries never written stay 0, which in ARGB_8888 is fully
                            // transparent, so any margin outside the scaled matrix is transparent.
                            int[] pixels = new int[width * height];

                            for (int y = 0; y < bitMatrix.getHeight(); y++) {
                                // Each matrix row starts scale bitmap rows further down. For
                                // example, with width 240 and scale 13, row 2 starts at index 2 *
                                // 240 * 13 = 6240.
                                int offset = y * width * scale;
                                // Each matrix row is repeated scale times. offset advances by one
                                // bitmap row per repeat.
                                for (int s = 0; s < scale; s++) {
                                    for (int x = 0; x < bitMatrix.getWidth(); x++) {
                                        int color = (bitMatrix.get(x, y)) ? Color.BLACK : Color.WHITE;
                                        // Each module is written scale times in a row, which
                                        // widens it horizontally.
                                        for (int p = 0; p < scale; p++) {
                                            pixels[offset + x * scale + p] = color;
                                        }
                                    }
                                    offset += width;
                                }
                            }
                            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                            this.bitmap = bitmap;
                        }

                    } else {

                        if (bitMatrix != null) {
                            // The loop walks the bitmap's size and reads the matrix at the same
                            // coordinates, so the matrix must be at least width x height. An
                            // out-of-range read is caught below as IndexOutOfBoundsException.
                            for (int x = 0; x < width; x++) {
                                for (int y = 0; y < height; y++) {
                                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                                }
                            }
                            this.bitmap = bitmap;
                        }
                    }
                } catch (WriterException ex) {
                    // Errors are only logged here. The caller sees a failure only as a null
                    // bitmap.
                    Log.e(TAG, "WriterException: " + ex.getLocalizedMessage(), ex);
                } catch (IllegalArgumentException illArg) {
                    Log.e(TAG, "IllegalArgumentException: " + illArg.getLocalizedMessage(), illArg);
                } catch (IndexOutOfBoundsException idxExc) {
                    Log.e(TAG, "IndexOutOfBoundsException: " + idxExc.getLocalizedMessage(), idxExc);
                }
            }

            // An instance is always returned, even after a failure, with a bitmap that may be
            // null.
            return new BarcodeBitmap(this);
        }

        /**
         * Creates the BarcodeBitmap and is returned in a Callback.
         *
         * The callback will only deliver the BarcodeBitmap after
         * the barcode generation process has completed in a background
         * thread.
         *
         * You must implement the Callback and use the methods of
         * <code>onResult(BarcodeBitmap barcodeBitmap)</code> or
         * <code>onError(String errorMessage)</code>.
         *
         * Data, barcode format and barcode
         * size must be present to create a BarcodeBitmap.
         *
         * @param callback BarcodeBitmap.Callback object
         */
        public void createWithCallback(Callback callback) {
            // A null callback is rejected before any background work starts.
            if (callback == null) {
                throw new IllegalArgumentException("Unable to create a BarcodeBitmap with a null callback");
            }

            BarcodeBitmapTask barcodeBitmapTask = new BarcodeBitmapTask();
            barcodeBitmapTask.setCallback(callback);
            // THREAD_POOL_EXECUTOR lets several tasks run in parallel rather than one at a time.
            // The data argument is passed, but doInBackground reads the Builder's field instead.
            barcodeBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }

        /**
         * An inner class, so it reads and writes the enclosing Builder's fields directly.
         */
        private class BarcodeBitmapTask extends AsyncTask<String, Void, BarcodeBitmap> {

            /**
             * Set only when an exception is caught. onPostExecute uses it to choose between
             * onError and onResult.
             */
            private String mErrorMessage = null;

            private Callback mCallback;

            private void setCallback(Callback callback) {
                mCallback = callback;
            }

            @Override
            protected BarcodeBitmap doInBackground(String... params) {
                // Empty data sets no error message, so the callback then gets onResult with a null
                // bitmap.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        BitMatrix bitMatrix = multiFormatWriter.encode(data,
                                barcodeFormat, width, height);

                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                        if (barcodeFormat == BarcodeFormat.DATA_MATRIX) {
                            if (bitMatrix != null) {
                                int scale = width / bitMatrix.getWidth();
                                int scaleHeight = height / bitMatrix.getHeight();

                                if (scale > scaleHeight) {
                                    scale = scaleHeight;
                                }

                                int[] pixels = new int[width * height];

                                for (int y = 0; y < bitMatrix.getHeight(); y++) {
                                    int offset = y * width * scale;
                                    for (int s = 0; s < scale; s++) {
                                        for (int x = 0; x < bitMatrix.getWidth(); x++) {
                                            int color = (bitMatrix.get(x, y)) ? Color.BLACK : Color.WHITE;
                                            for (int p = 0; p < scale; p++) {
                                                pixels[offset + x * scale + p] = color;
                                            }
                                        }
                                        offset += width;
                                    }
                                }
                                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                                // Written on the background thread. AsyncTask makes it visible to
                                // onPostExecute on the main thread.
                                Builder.this.bitmap = bitmap;
                            }

                        } else {

                            if (bitMatrix != null) {
                                for (int x = 0; x < width; x++) {
                                    for (int y = 0; y < height; y++) {
                                        bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                                    }
                                }
                                Builder.this.bitmap = bitmap;
                            }
                        }
                    } catch (WriterException ex) {
                        // getLocalizedMessage may be null, in which case onError is not chosen and
                        // onResult is called instead.
                        mErrorMessage = ex.getLocalizedMessage();
                        Log.e(TAG, "WriterException: " + ex.getLocalizedMessage(), ex);
                    } catch (IllegalArgumentException illArg) {
                        mErrorMessage = illArg.getLocalizedMessage();
                        Log.e(TAG, "IllegalArgumentException: " + illArg.getLocalizedMessage(), illArg);
                    } catch (IndexOutOfBoundsException idxExc) {
                        mErrorMessage = idxExc.getLocalizedMessage();
                        Log.e(TAG, "IndexOutOfBoundsException: " + idxExc.getLocalizedMessage(), idxExc);
                    }
                }

                // Built from the Builder's current fields, so the result reflects the Builder's
                // state when the task finishes.
                return new BarcodeBitmap(Builder.this);
            }

            @Override
            protected void onPostExecute(BarcodeBitmap barcodeBitmap) {
                // Runs on the main thread, so the callback methods may touch views.
                super.onPostExecute(barcodeBitmap);

                if (mCallback != null) {
                    // onError is chosen whenever a message was recorded, even though an instance
                    // is always passed in.
                    if (barcodeBitmap == null || (mErrorMessage != null)) {
                        mCallback.onError(mErrorMessage);
                    }
                    else {  // barcodeBitmap != null
                        mCallback.onResult(barcodeBitmap);
                    }
                }
            }
        }
    }
}
