/*
 * Declares what a live-stream player must offer: choosing and reading a link type, playing,
 * replaying and closing audio or video for a given stream id into a player view, muting, and
 * releasing. Callers can read state directly through getters, or subscribe to RxJava streams for
 * the first frame, per-stream volume and link-type changes, and can register listeners.
 */
package com.zenberix.livecore.wrapper;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;
import com.zenberix.livecore.wrapper.listener.LPOnPlayReadyListener;
import com.zenberix.livecore.wrapper.listener.LPPlayerListener;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;
import com.zenberix.livecore.wrapper.model.LPXStreamReportInfo;
import com.zenberix.livecore.wrapper.model.LPXStreamStreamStatus;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.concurrent.ConcurrentHashMap;

public interface LPPlayer {

    public boolean setLinkType(LPConstants.LPLinkType linkType);
    public LPConstants.LPLinkType getLinkType();

    public void setCurrentUdpDownLinkIndex(int currentUdpDownLinkIndex);
    public int getCurrentUdpDownLinkIndex();

    public void rePlaySetBuffer();

    public void setOnPlayReadyListener(LPOnPlayReadyListener onPlayReadyListener);

    public Observable<LPVideoSizeModel> getObservableOfFirstFrame();
    /**
     * Volume is a Flowable selected by stream id, unlike the other Observable streams here, so
     * RxJava backpressure applies to its subscribers.
     */
    public Flowable<Integer> getObservableOfVolumeChange(String streamId);
    public Observable<LPConstants.LPLinkType> getObservableOfLinkType();

    /**
     * Both maps are keyed by Integer and typed as ConcurrentHashMap, so callers can read them
     * while other threads update them without external locking.
     */
    public ConcurrentHashMap<Integer, LPAVMediaModel> getChmUserStream();
    public ConcurrentHashMap<Integer, LPMediaModel> getChmUserMediaModel();

    public String getStreamInfo();
    public LPXStreamReportInfo getReportInfo();
    public LPXStreamStreamStatus getStreamStatus();

    public void playVideo(String streamId, LPPlayerView playerView);
    public void replay(String streamId);
    public void playAVClose(String streamId);
    public boolean isVideoPlaying(String streamId);
    public void playAudio(String streamId);

    public void mute();
    public void unMute();

    public void release();

    public void addPlayerListener(LPPlayerListener playerListener);
    public void removePlayerListener(LPPlayerListener playerListener);
}
