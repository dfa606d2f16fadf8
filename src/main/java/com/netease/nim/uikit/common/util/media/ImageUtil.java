/*
 * Helpers for showing pictures: extension checks for GIF and PNG, the on-screen size of a
 * thumbnail from the picture's size and edge limits, the rotation read from a file's EXIF
 * orientation, and decoding a drawable resource through the UI kit's context.
 */
package com.netease.nim.uikit.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;

import java.io.IOException;

/**
 * Picture kinds, thumbnail sizes and rotation.
 */
public class ImageUtil {

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static boolean isGif(String extension) {
        // Checks only the end and ignores case, so "GIF" and "image/gif" both count.
        return !TextUtils.isEmpty(extension) && extension.toLowerCase().endsWith("gif");
    }

    public static boolean isPNG(String extension) {
        return !TextUtils.isEmpty(extension) && extension.toLowerCase().endsWith("png");
    }

    /**
     * Size to show a picture of srcWidth x srcHeight at: its long edge at most maxEdge, its short
     * edge at least minEdge, aspect kept where both allow.
     */
    public static ImageSize getThumbnailDisplaySize(float srcWidth, float srcHeight, float maxEdge, float minEdge) {
        // An unknown size gives a minEdge square, so 0x0 with minEdge 80 gives 80x80.
        if (srcWidth <= 0 || srcHeight <= 0) {
            return new ImageSize((int) minEdge, (int) minEdge);
        }
        float width = srcWidth;
        float height = srcHeight;
        float longEdge = Math.max(width, height);
        // Shrinks first: 2000x500 with maxEdge 400 scales by 0.2 to 400x100.
        if (longEdge > maxEdge) {
            float scale = maxEdge / longEdge;
            width *= scale;
            height *= scale;
        }
        float shortEdge = Math.min(width, height);
        // Then grows a result that is too thin. With minEdge 150, 400x100 scales by 1.5 to 600x150
        // and the long side is capped back at 400, giving 400x150; the aspect ratio is not kept in
        // this case.
        if (shortEdge < minEdge) {
            float scale = minEdge / shortEdge;
            width = Math.min(width * scale, maxEdge);
            height = Math.min(height * scale, maxEdge);
        }
        return new ImageSize((int) width, (int) height);
    }

    /** Degrees the picture is rotated by (from its EXIF orientation). */
    public static int getImageRotateByPath(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read counts as not rotated.
            return 0;
        }
    }

    public static Bitmap getBitmapFromDrawableRes(int res) {
        return BitmapFactory.decodeResource(NimUIKit.getContext().getResources(), res);
    }
}
