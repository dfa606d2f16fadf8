// Stand-in for RxFFmpeg (not served): plain media stand-in (no ffmpeg; every command fails), written from this app's callers.
package io.microshow.rxffmpeg;

/** One progress report of a running command. */
public class RxFFmpegProgress {
    public final int progress;
    public final long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
