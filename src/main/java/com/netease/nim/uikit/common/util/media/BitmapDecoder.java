/*
 * Reads picture sizes without decoding pixels, decodes pictures scaled down toward a requested
 * size, and writes a video thumbnail as a JPEG. Both decodeSampled variants use sampleSize to pick
 * a power-of-two factor. The path variant applies it while decoding, and the stream variant
 * applies it after a full decode.
 */
package com.netease.nim.uikit.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture sizes and scaled-down decoding.
 */
public class BitmapDecoder {

    /** {width, height} of the picture file ({0, 0} when it is none). */
    public static int[] decodeBound(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // When the file cannot be decoded, the platform leaves the outputs at -1, so they are
        // clamped to 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into options, and the second decodes the pixels with
        // the chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampled(InputStream is, int reqWidth, int reqHeight) {
        // a stream is read once: decoded at full size, then scaled down when too large
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (bitmap == null) {
            return null;
        }
        int sample = sampleSize(bitmap.getWidth(), bitmap.getHeight(), reqWidth, reqHeight);
        if (sample <= 1) {
            return bitmap;
        }
        // Divides both sides by the same factor, so 4000x3000 with a sample of 4 becomes 1000x750.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / sample, bitmap.getHeight() / sample, true);
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        // Doubles while halving once more would still leave either side at or above the request.
        // For 4000x3000 toward 1000x1000 it goes 1, 2, 4 (1000 >= 1000), and stops because 4000/8
        // = 500 and 3000/8 = 375 are both below. A zero or negative request keeps 1.
        while (reqWidth > 0 && reqHeight > 0 && (width / (sample * 2) >= reqWidth || height / (sample * 2) >= reqHeight)) {
            sample *= 2;
        }
        return sample;
    }

    /** Writes a video's first frame to thumbPath as JPEG; false when none could be made. */
    public static boolean extractThumbnail(String videoPath, String thumbPath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return false;
        }
        File file = new File(thumbPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
