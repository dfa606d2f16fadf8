// Stand-in for RxFFmpeg (not served): plain media stand-in (no ffmpeg; every command fails), written from this app's callers.
package io.microshow.rxffmpeg;

import io.reactivex.Flowable;

/** No ffmpeg binary is bundled: every command ends with an error, so callers take their fallback. */
public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {}

    public void exit() {}

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.error(new UnsupportedOperationException("ffmpeg is not available in this build"));
    }
}
