package com.netease.nim.uikit.business.session.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a video with the camera app for a video message: the recording is copied into the
 * chat's video folder and handed to the listener.
 */
public class VideoMessageHelper {

    /** Longest recording the camera app is asked for, in seconds. */
    private static final int MAX_DURATION = 60;

    public interface VideoMessageHelperListener {
        void onVideoPicked(File file);
    }

    private final Activity activity;
    private final VideoMessageHelperListener listener;

    public VideoMessageHelper(Activity activity, VideoMessageHelperListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Opens the camera app to record; its result comes back under captureRequestCode (to be passed
     * to onCaptureVideoResult). localRequestCode is the code of a pick from the gallery.
     */
    public void recordVideo(int localRequestCode, int captureRequestCode) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_DURATION);
        activity.startActivityForResult(intent, captureRequestCode);
    }

    /** The camera app's answer: the recording (if any) goes to the listener as a file. */
    public void onCaptureVideoResult(Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }
        File file = copyToVideoFolder(data.getData());
        if (file != null && file.length() > 0) {
            listener.onVideoPicked(file);
        }
    }

    private File copyToVideoFolder(Uri uri) {
        File file = new File(StorageUtil.getWritePath("video_" + System.currentTimeMillis() + ".mp4", StorageType.TYPE_VIDEO));
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
