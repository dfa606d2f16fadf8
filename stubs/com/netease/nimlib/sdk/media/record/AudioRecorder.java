// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.impl.Store;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/** Records the microphone into a file under the app's files dir; callbacks run on the main looper. */
public class AudioRecorder {
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private boolean recording;
    private final Runnable maxReached = new Runnable() {
        @Override public void run() {
            if (recording) callback.onRecordReachedMaxTime(maxDuration);
        }
    };

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        if (context != null) Store.init(context);
        this.recordType = recordType == null ? RecordType.AAC : recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public boolean startRecord() {
        if (recording) return false;
        callback.onRecordReady();
        // The file is placed by this stub's store under the context's files dir, not under the
        // storage root that the SDK takes from SDKOptions.
        file = new File(Store.dir("audio"), UUID.randomUUID().toString().replace("-", "") + recordType.getFileSuffix());
        try {
            file.createNewFile();
        } catch (IOException ignored) {
        }
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            boolean aac = recordType == RecordType.AAC;
            recorder.setOutputFormat(aac ? MediaRecorder.OutputFormat.AAC_ADTS : MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(aac ? MediaRecorder.AudioEncoder.AAC : MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            release();
            callback.onRecordFail();
            return false;
        }
        recording = true;
        startTime = System.currentTimeMillis();
        if (maxDuration > 0) handler.postDelayed(maxReached, maxDuration * 1000L);
        callback.onRecordStart(file, recordType);
        return true;
    }

    /** Stops; {@code cancel} drops the file, otherwise the recording is reported with its length in ms. */
    public void completeRecord(boolean cancel) {
        if (!recording) return;
        long length = System.currentTimeMillis() - startTime;
        stop();
        if (cancel) {
            file.delete();
            callback.onRecordCancel();
        } else if (file.exists()) {
            callback.onRecordSuccess(file, length, recordType);
        } else {
            callback.onRecordFail();
        }
    }

    /** After the max-time prompt: keep ({@code isSuccess}) or drop the recording of {@code duration} seconds. */
    public void handleEndRecord(boolean isSuccess, int duration) {
        if (recording) stop();
        if (file == null) return;
        if (isSuccess && file.exists()) callback.onRecordSuccess(file, duration * 1000L, recordType);
        else {
            file.delete();
            callback.onRecordCancel();
        }
    }

    public boolean isRecording() { return recording; }

    public int getCurrentRecordMaxAmplitude() {
        try {
            return recording && recorder != null ? recorder.getMaxAmplitude() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public void destroyAudioRecorder() {
        if (recording) stop();
        handler.removeCallbacks(maxReached);
    }

    private void stop() {
        recording = false;
        handler.removeCallbacks(maxReached);
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
        }
        release();
    }

    private void release() {
        if (recorder != null) {
            try {
                recorder.release();
            } catch (RuntimeException ignored) {
            }
            recorder = null;
        }
    }
}
