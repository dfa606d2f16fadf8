/*
 * Records 48 kHz mono 16-bit PCM from the microphone on a background thread and hands each chunk
 * to a callback. start builds the recorder and thread, and stop clears the shared running flag,
 * joins the thread and then releases the recorder, in that order.
 */
package com.baijiahulian.live.ui.startalk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioCapture {

    /**
     * The minimum buffer size the platform reports; each read delivers one chunk of this many
     * bytes.
     */
    private Integer bufferSize;
    private AudioRecord audioRecord;
    private RecordThread recordThread;
    /**
     * volatile so the recording thread sees stop's write and leaves its loop.
     */
    private volatile boolean running;
    /**
     * Starting at -1 lets the first loop pass read at once; it is not reset between starts.
     */
    private long lastReadTime = -1;

    private void createAudioRecord() {
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    // 48000 Hz, mono, 16-bit PCM
    private void computeBufferSize() {
        bufferSize = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * The buffer size must be computed before AudioRecord is created, because the constructor uses
     * it.
     */
    public void start(StartTalkCallback callback) {
        computeBufferSize();
        createAudioRecord();
        recordThread = new RecordThread(callback);
        running = true;
        recordThread.start();
    }

    public void stop() {
        // The flag is cleared before joining, so the loop can end and the join can return.
        running = false;
        if (recordThread != null) {
            recordThread.awaitFinish();
            recordThread = null;
        }
        if (audioRecord != null) {
            // Released only after the thread has finished, so the thread never reads from a
            // released recorder.
            audioRecord.release();
            audioRecord = null;
        }
    }

    private class RecordThread extends Thread {
        private StartTalkCallback callback;

        public RecordThread(StartTalkCallback callback) {
            this.callback = callback;
        }

        /**
         * Joins repeatedly until the thread is dead, so an interruption during join does not cut
         * the wait short.
         */
        public void awaitFinish() {
            while (isAlive()) {
                try {
                    join();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                while (running) {
                    // Reads at most once per 50 ms; between reads the loop spins without sleeping.
                    if (System.currentTimeMillis() - lastReadTime > 50) {
                        lastReadTime = System.currentTimeMillis();
                        // A fresh array per read, so each callback owns its chunk even if the
                        // consumer keeps it.
                        byte[] buffer = new byte[bufferSize];
                        audioRecord.read(buffer, 0, bufferSize);
                        if (callback != null) {
                            callback.onAudioData(buffer);
                        }
                    }
                }
                // Runs only after a normal loop exit; an exception skips it and is printed
                // instead.
                audioRecord.stop();
            } catch (Exception throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
