/*
 * Writes a bitmap to a timestamped file in a named folder under external DCIM/Camera. After a
 * successful write, MediaStore.insertImage stores its own copy of the bitmap with the file's path
 * as the title, and the media scanner is asked to index the file. Failures are only printed, since
 * the method returns nothing.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    public static void saveImage(Activity activity, String dirName, Bitmap image, Bitmap.CompressFormat format) {
        String fileName = File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator;
        String storePath = String.valueOf(Environment.getExternalStorageDirectory()) + fileName;
        File dir = new File(storePath, dirName);
        if (!dir.exists()) {
            // mkdir creates only the last level, so a missing DCIM/Camera makes the write below
            // fail and the method return early.
            dir.mkdir();
        }
        // The name always ends in .jpg, whatever format the bytes are compressed with.
        String imageName = System.currentTimeMillis() + ".jpg";
        File imageFile = new File(dir, imageName);
        String absolutePath = imageFile.getAbsolutePath();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(imageFile);
            if (!image.compress(format, 100, outputStream)) {
                throw new IOException("Bitmap compress failed");
            }
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This runs only after the file write succeeded.
        MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, absolutePath, null);
        Uri uri = Uri.fromFile(imageFile);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
