/*
 * Static bitmap helpers. The crop copies a rectangle out of a source bitmap. The mirror returns a
 * new bitmap and recycles the input. The save compresses a bitmap into a timestamped file under
 * the external DCIM/Camera folder and asks the media scanner to index it.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    public static Bitmap cropBitmap(Bitmap originalBmp, int x, int y, int height, int width) {
        float originalWidth = originalBmp.getWidth();
        float originalHeight = originalBmp.getHeight();
        // The result is a new bitmap covering the rectangle that starts at (x, y); createBitmap
        // throws IllegalArgumentException if that rectangle runs past the source edges.
        Bitmap bitmapCropped =  Bitmap.createBitmap(originalBmp, x, y, height, width, null, false);
        return bitmapCropped;
    }

    public static Bitmap rotateBitmap(Bitmap origin) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // postScale keeps the 180° rotation set above and applies the vertical flip after it.
        matrix.setRotate(180);
        matrix.postScale(1,-1);
        // A 180° rotation followed by a vertical flip nets a left-right mirror: a pixel at the
        // left edge of row y ends up at the right edge of the same row.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can hand back the source object itself; recycling it would then also
        // recycle the result, so that case returns early.
        if (newBM.equals(origin)) {
            return newBM;
        }
        // The input is recycled here, so callers must not draw or read origin after this call.
        origin.recycle();
        return newBM;
    }

    /**
     * Returns false when the file cannot be written, so true means the file holds the image.
     */
    public static boolean saveImage(Activity activity, String dirName, Bitmap image, Bitmap.CompressFormat format) {
        try {
            String fileName = File.separator + Environment.DIRECTORY_DCIM
                    + File.separator + "Camera" + File.separator;
            String storePath = String.valueOf(Environment.getExternalStorageDirectory()) + fileName;
            File dir = new File(storePath, dirName);
            if (!dir.exists()) {
                // mkdir creates only the last level. If DCIM/Camera is missing, the directory is
                // not created, the stream below fails and the method returns false.
                dir.mkdir();
            }
            // The name is the time in milliseconds with the format's extension, so two saves in
            // the same millisecond and directory share one file.
            String extension = format == Bitmap.CompressFormat.PNG ? ".png"
                    : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
            String imageName = System.currentTimeMillis() + extension;
            File imageFile = new File(dir, imageName);
            String absolutePath = imageFile.getAbsolutePath();

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(imageFile);
                if (!image.compress(format, 100, outputStream)) {
                    throw new IOException("Bitmap compress failed");
                }
                outputStream.flush();
                // The stream is closed again in finally, and a second close on a closed stream has
                // no effect.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Uri uri = Uri.fromFile(imageFile);
            // This tells the media scanner about the new file so gallery apps can list it.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return true;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
