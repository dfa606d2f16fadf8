// Stand-in for RxFFmpeg (not served): plain media stand-in (no ffmpeg; every command fails), written from this app's callers.
package io.microshow.rxffmpeg;

import io.reactivex.subscribers.DisposableSubscriber;

/** Turns the stream of a command into finish / progress / cancel / error callbacks. */
public abstract class RxFFmpegSubscriber extends DisposableSubscriber<RxFFmpegProgress> {
    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override public void onNext(RxFFmpegProgress p) {
        onProgress(p.progress, p.progressTime);
    }

    @Override public void onError(Throwable t) {
        onError(String.valueOf(t.getMessage()));
    }

    @Override public void onComplete() {
        onFinish();
    }
}
