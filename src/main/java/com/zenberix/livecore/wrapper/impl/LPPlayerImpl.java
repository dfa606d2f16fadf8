/*
 * Plays other users' streams on the LivePlayer engine. A subscription to the media-publish subject
 * keeps chmUserMediaModel current per integer user id. playVideo and playAudio look the user up
 * there, build an LPAVMediaModel and a TCP or UDP url, record stream, url and view under the same
 * id, and start the engine. Engine callbacks reach the package-level on... methods, which replay
 * from the recorded url or forward to the given listener. release unsubscribes and closes every
 * stream still in chmUserStream.
 */
package com.zenberix.livecore.wrapper.impl;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.ixtavan.wenzaizhibo.liveplayer.ViEAndroidSurfaceView;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.wrapper.listener.LPAVListener;
import com.zenberix.livecore.wrapper.listener.LPOnPlayReadyListener;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;
import com.zenberix.livecore.wrapper.model.LPXStreamReportInfo;
import com.zenberix.livecore.wrapper.model.LPXStreamStreamStatus;
import com.zenberix.livecore.wrapper.util.LPMediaUtil;

import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.disposables.Disposable;

/**
 * Player of the native AV engine (LivePlayer): each user's published stream (media_publish) is
 * remembered by user id and played from its publish server, over UDP or TCP as the stream says.
 */
class LPPlayerImpl extends LPPlayerBase {

    private final LivePlayer livePlayer;
    private final LPMediaServerInfoModel serverInfoModel;
    /**
     * The stream, url and view maps share the integer user id as key; play writes stream and url
     * for each id it starts, and playAVClose and release clear all three.
     */
    private final ConcurrentHashMap<Integer, LPAVMediaModel> chmUserStream = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, String> chmUserUrl = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, LPPlayerView> chmUserView = new ConcurrentHashMap<>();
    private LPOnPlayReadyListener onPlayReadyListener;
    /**
     * The last stream started; getReportInfo reads it for the link server address.
     */
    private LPAVMediaModel lastPlayed;
    private int currentUdpDownLinkIndex;
    private boolean muted;
    private Disposable subscriptionOfMediaPublish;

    LPPlayerImpl(LivePlayer livePlayer, LPMediaServerInfoModel serverInfoModel, LPSDKContext sdkContext) {
        super(sdkContext);
        this.livePlayer = livePlayer;
        this.serverInfoModel = serverInfoModel;
        // Subscribing at construction means publish events that arrive before any play call are
        // already recorded.
        subscriptionOfMediaPublish = sdkContext.getMediaVM().getMediaPublishPreSubject()
                .subscribeWith(new LPErrorPrintSubscriber<LPMediaModel>() {
                    @Override
                    public void call(LPMediaModel mediaModel) {
                        // Events without a user or a user id are dropped, and the id must parse as
                        // an int.
                        if (mediaModel.user == null || mediaModel.user.userId == null) {
                            return;
                        }
                        int userId = Integer.parseInt(mediaModel.user.userId);
                        // Audio and video both off means the user stopped publishing: their model
                        // and stream are forgotten, and the engine closes the stream.
                        if (!mediaModel.audioOn && !mediaModel.videoOn) {
                            chmUserMediaModel.remove(userId);
                            chmUserStream.remove(userId);
                            livePlayer.playAVClose(userId);
                            return;
                        }
                        // Otherwise the latest publish info replaces the user's entry; nothing
                        // plays until playVideo or playAudio asks for it.
                        chmUserMediaModel.put(userId, mediaModel);
                    }
                });
    }

    private LPAVMediaModel toAVMediaModel(LPMediaModel mediaModel, int userId) {
        LPAVMediaModel model = new LPAVMediaModel();
        model.streamId = userId;
        // A stream with video on counts as video even if audio is also on; otherwise it counts as
        // audio.
        model.mediaType = mediaModel.videoOn ? LPConstants.LPMediaType.Video : LPConstants.LPMediaType.Audio;
        model.userLinkType = mediaModel.link_type == null ? LPConstants.LPLinkType.UDP : mediaModel.link_type;
        // Without a publish server, the address and port stay at their defaults.
        if (mediaModel.publishServer != null) {
            model.userIpAddr = mediaModel.publishServer.ipAddr;
            model.userPort = mediaModel.publishServer.port;
        }
        return model;
    }

    private void play(String streamId, LPPlayerView view) {
        int userId = Integer.parseInt(streamId);
        LPMediaModel mediaModel = chmUserMediaModel.get(userId);
        // A user with no recorded publish info is not played; the call does nothing.
        if (mediaModel == null) {
            return;
        }
        LPAVMediaModel avMediaModel = toAVMediaModel(mediaModel, userId);
        // TCP plays a stream name built from room id, media type and publish index on the user's
        // server; any other link type uses the UDP address and port.
        String url = avMediaModel.userLinkType == LPConstants.LPLinkType.TCP
                ? LPMediaUtil.getTcpPlayUrl(avMediaModel.userIpAddr, LPMediaUtil.getStreamName(
                String.valueOf(serverInfoModel.roomId), mediaModel.type, mediaModel.publishIndex))
                : LPMediaUtil.getUdpPlayUrl(avMediaModel.userIpAddr, avMediaModel.userPort);
        if (view != null) {
            // A fresh engine surface is made for each video play and kept on the view; audio plays
            // drop any recorded view.
            view.setHolderView(new ViEAndroidSurfaceView(sdkContext.getContext()));
            chmUserView.put(userId, view);
        } else {
            chmUserView.remove(userId);
        }
        chmUserUrl.put(userId, url);
        chmUserStream.put(userId, avMediaModel);
        lastPlayed = avMediaModel;
        // The url and view are stored before playAV, so a later onAVPlayReStart for this id finds
        // them.
        livePlayer.playAV(url, userId, view == null ? null : view.getHolderView());
    }

    @Override
    public void playVideo(String streamId, LPPlayerView playerView) {
        play(streamId, playerView);
    }

    @Override
    public void playAudio(String streamId) {
        play(streamId, null);
    }

    @Override
    public void playAVClose(String streamId) {
        // Clears every record of the stream before the engine closes it. chmUserMediaModel keeps
        // the publish info, so the stream can be played again.
        int userId = Integer.parseInt(streamId);
        chmUserStream.remove(userId);
        chmUserUrl.remove(userId);
        chmUserView.remove(userId);
        livePlayer.playAVClose(userId);
    }

    @Override
    public boolean isVideoPlaying(String streamId) {
        // True only for a stream started as video that the engine reports as playing; an
        // audio-only stream returns false.
        LPAVMediaModel model = chmUserStream.get(Integer.parseInt(streamId));
        return model != null && model.mediaType == LPConstants.LPMediaType.Video
                && livePlayer.isPlaying(Integer.parseInt(streamId));
    }

    @Override
    public ConcurrentHashMap<Integer, LPAVMediaModel> getChmUserStream() {
        // Returns the map itself, so callers see later changes.
        return chmUserStream;
    }

    @Override
    public ConcurrentHashMap<Integer, LPMediaModel> getChmUserMediaModel() {
        return chmUserMediaModel;
    }

    @Override
    public String getStreamInfo() {
        return "";
    }

    @Override
    public LPXStreamReportInfo getReportInfo() {
        // ls: the link server of the stream played last ("" before any)
        LPXStreamReportInfo info = new LPXStreamReportInfo();
        // Reading lastPlayed once into a local keeps the null checks and the use on the same
        // object.
        LPAVMediaModel played = lastPlayed;
        info.ls = played == null || played.userIpAddr == null ? "" : new LPIpAddress(played.userIpAddr, played.userPort).getAll();
        return info;
    }

    @Override
    public LPXStreamStreamStatus getStreamStatus() {
        return new LPXStreamStreamStatus();
    }

    @Override
    public void setOnPlayReadyListener(LPOnPlayReadyListener onPlayReadyListener) {
        this.onPlayReadyListener = onPlayReadyListener;
    }

    @Override
    public void setCurrentUdpDownLinkIndex(int currentUdpDownLinkIndex) {
        this.currentUdpDownLinkIndex = currentUdpDownLinkIndex;
    }

    @Override
    public int getCurrentUdpDownLinkIndex() {
        return currentUdpDownLinkIndex;
    }

    @Override
    public void mute() {
        muted = true;
    }

    @Override
    public void unMute() {
        muted = false;
    }

    @Override
    public void release() {
        // The base release runs first. The publish subscription then ends, so no new streams are
        // recorded while the remaining ones close.
        super.release();
        LPRxUtils.unSubscribe(subscriptionOfMediaPublish);
        // Every user still in chmUserStream is closed in the engine before the maps are emptied.
        for (Integer userId : chmUserStream.keySet()) {
            livePlayer.playAVClose(userId);
        }
        chmUserStream.clear();
        chmUserUrl.clear();
        chmUserView.clear();
    }

    /**
     * Forwards to the listener when one is given; a null listener drops the event.
     */
    void onAVConnectFailed(int errorCode, LPAVListener listener) {
        if (listener != null) {
            listener.onAVConnectFailed(errorCode);
        }
    }

    void onAVPlayFailed(int errorCode, LPAVListener listener) {
        if (listener != null) {
            listener.onAVPlayFailed(errorCode);
        }
    }

    /** The stream is played again from the same address. */
    void onAVPlayReStart(int userId) {
        // Only a stream that is still open and has a recorded url restarts; one closed through
        // playAVClose stays closed.
        String url = chmUserUrl.get(userId);
        if (chmUserStream.containsKey(userId) && url != null) {
            LPPlayerView view = chmUserView.get(userId);
            livePlayer.playAV(url, userId, view == null ? null : view.getHolderView());
        }
    }

    void onAVPlaySuccess(int userId) {
    }

    void onAVPlaySwitch(int state, LPAVListener listener) {
        if (listener != null) {
            // A switch is reported as a video switch with the current link type.
            listener.onPlaySwitch(state, getLinkType(), LPConstants.LPMediaType.Video, 0);
        }
    }

    void onLag(int videoLevel, int audioLevel, int type, LPAVListener listener) {
        if (listener != null) {
            // The engine gives the video level first, but the listener takes the audio level
            // first.
            listener.onPlayLag(audioLevel, videoLevel, type);
        }
    }

    void onRenderVideoFrame(int userId, LPAVListener listener) {
        if (listener != null) {
            listener.onRenderVideoFrame(userId);
        }
    }

    /** The first frame of a user's video: the player tells its listeners it is ready. */
    void onStreamVideoSizeChanged(int width, int height, int userId) {
        // The size goes out with the user id as a string: 640x360 for user 1001 becomes ("1001",
        // 640, 360).
        publishFirstFrame(new LPVideoSizeModel(String.valueOf(userId), width, height));
    }
}
