/*
 * Plays remote users' video and audio through a room object and a render manager, drawing each
 * user's video into a player view as either one full view or a left region plus a top-right
 * region. Two kinds of calls meet in per-user maps: room events (source added, stream created,
 * updated or removed, first frame) and caller requests (playVideo, playAudio, playAVClose).
 * arrivedStatusHashMap records whether a source has arrived and whether play was asked for, so a
 * non-teacher stream is requested by whichever of the two comes second. streams holds each user's
 * view and bind flag, and leftStreams and rightTopStreams hold split stream ids. setSJEnv must run
 * before source events or play requests, since those call the room without a null check.
 */
package com.zenberix.livecore.wrapper.impl;

import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.util.Pair;
import android.widget.RelativeLayout;

import com.shijie.rendermanager.RenderManager;
import com.shijie.rendermanager.videoRender.VideoView;
import com.shijie.room.Room;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.utils.LPFileLog;
import com.zenberix.livecore.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPLogger;
import com.zenberix.livecore.wrapper.listener.LPAVListener;
import com.zenberix.livecore.wrapper.listener.LPOnPlayReadyListener;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;
import com.zenberix.livecore.wrapper.model.LPXStream;
import com.zenberix.livecore.wrapper.model.LPXStreamAVArrivedModel;
import com.zenberix.livecore.wrapper.model.LPXStreamReportInfo;
import com.zenberix.livecore.wrapper.model.LPXStreamStreamStatus;
import com.zenberix.livecore.wrapper.model.LPXStreamVideoOptionModel;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Package-private player implementation; all state is kept in plain HashMaps keyed by user id.
 */
class LPXStreamPlayerImpl extends LPPlayerBase {

    private static final String TAG = "LPXStreamPlayerImpl";
    private Room sjRoom;
    private RenderManager renderManager;
    /**
     * Counts every onRemoteVideoStreamUpdated call, across all users and including calls that
     * return early; only its parity is used.
     */
    private int switchCount = 0;
    /**
     * One LPXStream per user id. An entry can exist before any view is attached, created by a
     * stream-created or first-frame event.
     */
    private HashMap<String, LPXStream> streams = new HashMap<>();
    /**
     * Pair.first is the stream id that occupies the top-right region and Pair.second is the
     * location string; leftStreams below uses the same layout for the left region.
     */
    private HashMap<String, Pair<String, String>> rightTopStreams = new HashMap<>();
    private HashMap<String, Pair<String, String>> leftStreams = new HashMap<>();
    private HashMap<String, LPXStreamAVArrivedModel> arrivedStatusHashMap = new HashMap<>();

    LPXStreamPlayerImpl(LPSDKContext sdkContext) {
        super(sdkContext);
    }

    /**
     * Chooses the region by comparing streamId with the user's recorded left and top-right ids;
     * any other id, including the empty string passed by playVideo, falls to the full view. Each
     * region view is created lazily on first bind, sized to the player view and set to fit
     * rendering when the view's aspect ratio is Fit. It does nothing without a render manager or
     * without a stream entry for the user.
     */
    private void bindStreamWithView(String userId, String streamId, LPPlayerView playerView) {
        LPLogger.e(TAG, "bindStreamWithView:" + streamId);
        //绑定视频流
        if (renderManager == null || streams == null || streams.get(userId) == null)
            return;
        if (leftStreams.containsKey(userId) && leftStreams.get(userId).first.equals(streamId)) {
            if (((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).getLeftView() == null) {
                Point size = new Point(playerView.getWidth(), playerView.getHeight());
                LPXStreamSnapView leftView = new LPXStreamSnapView(sdkContext.getContext().getApplicationContext(), size);
                if (playerView.getAspectRatio() == LPConstants.LPAspectRatio.Fit) {
                    leftView.setRenderModel(VideoView.RenderModel.RENDER_MODEL_FIT);
                }
                // Only the split regions get layout params; the full view keeps whatever layout
                // its holder gives it.
                leftView.setLayoutParams(getLeftLayoutParams(playerView));
                ((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).setLeftView(leftView);
            }
            renderManager.bindRenderWithStream(((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).getLeftView(), streamId);
        } else if (rightTopStreams.containsKey(userId) && rightTopStreams.get(userId).first.equals(streamId)) {
            if (((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).getRightTopView() == null) {
                Point size = new Point(playerView.getWidth(), playerView.getHeight());
                LPXStreamSnapView rightTopView = new LPXStreamSnapView(sdkContext.getContext().getApplicationContext(), size);
                if (playerView.getAspectRatio() == LPConstants.LPAspectRatio.Fit) {
                    rightTopView.setRenderModel(VideoView.RenderModel.RENDER_MODEL_FIT);
                }
                rightTopView.setLayoutParams(getRighttopLayoutParams(playerView));
                ((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).setRightTopView(rightTopView);
            }
            renderManager.bindRenderWithStream(((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).getRightTopView(), streamId);
        } else {
            if (((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).getFullView() == null) {
                Point size = new Point(playerView.getWidth(), playerView.getHeight());
                LPXStreamSnapView fullView = new LPXStreamSnapView(sdkContext.getContext().getApplicationContext(), size);
                if (playerView.getAspectRatio() == LPConstants.LPAspectRatio.Fit) {
                    fullView.setRenderModel(VideoView.RenderModel.RENDER_MODEL_FIT);
                }
                ((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).setFullView(fullView);
            }
            LPLogger.e(TAG, "fullView3:" + ((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).getFullView());
            // The full view is bound using the user id as the stream key, not the streamId
            // argument.
            renderManager.bindRenderWithStream(((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).getFullView(), userId);
            // Only the full-view branch hands the holder to the player view; split binds rely on
            // the holder already set by playVideo.
            playerView.setHolderView(streams.get(userId).view.getHolderView());
        }
    }

    /**
     * Returns whatever the JSON parser gives back, so callers treat a null result as having no
     * options.
     */
    private LPXStreamVideoOptionModel convertOptions(String options) {
        return LPJsonUtils.parseString(options, LPXStreamVideoOptionModel.class);
    }

    /**
     * Get-or-create, so the play-called and arrived flags set by the separate event and request
     * paths all accumulate on one shared instance per user.
     */
    private LPXStreamAVArrivedModel getAVArrivedModel(String userId) {
        Log.d("BJLog", "getAVArrivedModelarrivedStatusHashMap = " + arrivedStatusHashMap);
        LPXStreamAVArrivedModel model;
        if (!arrivedStatusHashMap.containsKey(userId)) {
            Log.d("BJLog", "getAVArrivedModeluserid = " + userId);
            model = new LPXStreamAVArrivedModel();
            arrivedStatusHashMap.put(userId, model);
        } else {
            model = arrivedStatusHashMap.get(userId);
        }
        return model;
    }

    /**
     * Width is height scaled to 4:3, with integer division first: height 720 gives 240 * 4 = 960,
     * and height 100 gives 33 * 4 = 132.
     */
    private RelativeLayout.LayoutParams getLeftLayoutParams(LPPlayerView parent) {
        return new RelativeLayout.LayoutParams(parent.getHeight() / 3 * 4, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Uses the width left over beside the left region, with height at 3:4 of that width. For a
     * 1280 x 720 parent the left width is 960, so this region is 320 wide, 320 / 4 * 3 = 240 tall,
     * and shifted 960 to the right at the top.
     */
    private RelativeLayout.LayoutParams getRighttopLayoutParams(LPPlayerView parent) {
        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams((parent.getWidth() - parent.getHeight() / 3 * 4), (parent.getWidth() - parent.getHeight() / 3 * 4) / 4 * 3);
        rightParam.setMargins(parent.getHeight() / 3 * 4, 0, 0, 0);
        return rightParam;
    }

    /**
     * Clears isBind, then unbinds and destroys the render of each region view that exists; the
     * view objects stay in the holder.
     */
    private void unbindStreamWithView(LPXStream stream) {
        if (renderManager == null || stream == null || stream.view == null || stream.view.getHolderView() == null)
            return;
        stream.isBind = false;
        if (((LPXStreamVideoViews) stream.view.getHolderView()).getLeftView() != null) {
            renderManager.unbindRenderWithStream(((LPXStreamVideoViews) stream.view.getHolderView()).getLeftView());
            renderManager.destroyRender(((LPXStreamVideoViews) stream.view.getHolderView()).getLeftView());
        }
        if (((LPXStreamVideoViews) stream.view.getHolderView()).getRightTopView() != null) {
            renderManager.unbindRenderWithStream(((LPXStreamVideoViews) stream.view.getHolderView()).getRightTopView());
            renderManager.destroyRender(((LPXStreamVideoViews) stream.view.getHolderView()).getRightTopView());
        }
        if (((LPXStreamVideoViews) stream.view.getHolderView()).getFullView() != null) {
            LPLogger.e(TAG, "unbindStreamWithView:");
            renderManager.unbindRenderWithStream(((LPXStreamVideoViews) stream.view.getHolderView()).getFullView());
            renderManager.destroyRender(((LPXStreamVideoViews) stream.view.getHolderView()).getFullView());
        }
    }

    /**
     * Returns a fresh empty map on each call, so anything put into it is not kept by this player.
     */
    @Override
    public ConcurrentHashMap<Integer, LPMediaModel> getChmUserMediaModel() {
        return new ConcurrentHashMap<>();
    }

    @Override
    public ConcurrentHashMap<Integer, LPAVMediaModel> getChmUserStream() {
        return new ConcurrentHashMap<>();
    }

    /**
     * Falls back to an empty report object when no room is set or parsing yields null, so callers
     * never get null.
     */
    @Override
    public LPXStreamReportInfo getReportInfo() {
        LPXStreamReportInfo info = null;
        if (sjRoom != null) {
            info = LPJsonUtils.parseString(sjRoom.getReportInfo(), LPXStreamReportInfo.class);
        }
        return info == null ? new LPXStreamReportInfo() : info;
    }

    /**
     * Raw status string from the room, or an empty string when no room is set.
     */
    @Override
    public String getStreamInfo() {
        if (sjRoom != null) {
            return sjRoom.GetStreamStatus();
        }
        return "";
    }

    @Override
    public LPXStreamStreamStatus getStreamStatus() {
        LPXStreamStreamStatus status = null;
        if (sjRoom != null) {
            status = LPJsonUtils.parseString(sjRoom.GetStreamStatus(), LPXStreamStreamStatus.class);
        }

        return status == null ? new LPXStreamStreamStatus() : status;
    }

    /**
     * True whenever the user has an entry, including placeholder entries with no view, so it does
     * not show whether frames are rendering.
     */
    @Override
    public boolean isVideoPlaying(String userId) {
        return streams.containsKey(userId);
    }

    @Override
    public void mute() {
        if (sjRoom != null) {
            sjRoom.muteAllRemoteAudio();
        }
    }

    /**
     * With a view already attached, binds once, guarded by isBind. Otherwise the entry is replaced
     * by a fresh LPXStream, which also drops any view-less entry's flags. The first-frame event is
     * published with a zero size either way.
     */
    void onFirstVideoFrameReceived(String userId, String streamId) {
        if (streams.containsKey(userId) && streams.get(userId).view != null) {
            if (!streams.get(userId).isBind) {
                bindStreamWithView(userId, streamId, streams.get(userId).view);
            }
        } else {
            streams.put(userId, new LPXStream());
        }
        publishFirstFrame(new LPVideoSizeModel(userId, 0, 0));
        LPLogger.e(TAG, "first frame:" + streamId);
    }

    /**
     * The teacher's audio is requested at once. For others the source is recorded and requested
     * only if playAudio or playVideo already ran; otherwise the later play call sends the request.
     */
    public void onRemoteAudioSourceAdded(String userId, String streamId) {
        Log.d("BJLog", "onRemoteAudioSourceAdded userid = " + userId);
        if (sdkContext.getTeacherUser() != null && userId.equals(sdkContext.getTeacherUser().userId)) {
            sjRoom.requestAudioStream(streamId);
        } else {
            LPXStreamAVArrivedModel model = getAVArrivedModel(userId);
            model.isAudioArrived = true;
            model.audioSsrc = streamId;
            Log.d("BJLog", "onRemoteAudioSourceAdded userid = " + userId + " isAudioPlayCalled = " + model.isAudioPlayCalled + " model = " + model);
            if (model.isAudioPlayCalled) {
                Log.d("BJLog", "onRemoteAudioSourceAdded prepare call userid = " + userId);
                sjRoom.requestAudioStream(model.audioSsrc);
            }
        }
    }

    /**
     * Same arrival handshake as audio, for video sources.
     */
    public void onRemoteVideoSourceAdded(String userId, String streamId) {
        if (sdkContext.getTeacherUser() != null && userId.equals(sdkContext.getTeacherUser().userId)) {
            sjRoom.requestVideoStream(streamId);
        } else {
            LPXStreamAVArrivedModel model = getAVArrivedModel(userId);
            model.isVideoArrived = true;
            model.videoSsrc = streamId;
            if (model.isVideoPlayCalled) {
                sjRoom.requestVideoStream(streamId);
            }
        }
    }

    /**
     * Left and top-right streams only record their id, replacing any earlier id for that user. Any
     * other location, or options that fail to parse, counts as a full stream and just ensures an
     * entry exists.
     */
    public void onRemoteVideoStreamCreated(String userId, String streamId, String options) {
        LPLogger.e(TAG, "onRemoteVideoStreamCreated:" + streamId);
        //添加视频流
        LPXStreamVideoOptionModel model = convertOptions(options);
        if (model != null && ("left".equals(model.sourceLocation) || "righttop".equals(model.sourceLocation))) {
            if (model.sourceLocation.equals("left")) {
                leftStreams.put(userId, Pair.create(streamId, model.sourceLocation));
            } else if (model.sourceLocation.equals("righttop")) {
                rightTopStreams.put(userId, Pair.create(streamId, model.sourceLocation));
            }
        } else if (!streams.containsKey(userId)) {
            streams.put(userId, new LPXStream());
        }
    }

    /**
     * Clears the bind flag, and drops the entry only if playAVClose marked it for removal.
     * Unbinding then uses the local reference, so it still works after the entry is removed.
     */
    void onRemoteVideoStreamRemoved(String userId, String streamId) {
        LPXStream stream = streams.get(userId);
        if (stream == null) {
            return;
        }
        streams.get(userId).isBind = false;
        if (stream.isRemove) {
            streams.remove(userId);
        }

        // unbind
        if (renderManager != null && stream.view != null && stream.view.getHolderView() != null) {
            // Region is decided by matching streamId against the recorded split ids, the same rule
            // bindStreamWithView uses.
            boolean isLeft = leftStreams.containsKey(userId) && leftStreams.get(userId).first.equals(streamId);
            boolean isRightTop = rightTopStreams.containsKey(userId) && rightTopStreams.get(userId).first.equals(streamId);
            if (isLeft && ((LPXStreamVideoViews) stream.view.getHolderView()).getLeftView() != null) {
                renderManager.unbindRenderWithStream(((LPXStreamVideoViews) stream.view.getHolderView()).getLeftView());
                // Only this user's recorded split id is removed.
                leftStreams.remove(userId);
            }
            if (isRightTop && ((LPXStreamVideoViews) stream.view.getHolderView()).getRightTopView() != null) {
                renderManager.unbindRenderWithStream(((LPXStreamVideoViews) stream.view.getHolderView()).getRightTopView());
                rightTopStreams.remove(userId);
            }
            // A left or top-right split stream leaves the user's full view bound.
            if (!isLeft && !isRightTop && ((LPXStreamVideoViews) stream.view.getHolderView()).getFullView() != null) {
                LPLogger.e(TAG, "stream remove:unbindRenderWithStream");
                renderManager.unbindRenderWithStream(((LPXStreamVideoViews) stream.view.getHolderView()).getFullView());
                renderManager.destroyRender(((LPXStreamVideoViews) stream.view.getHolderView()).getFullView());
            }
            LPLogger.e(TAG, "stream remove:" + streamId);
        }
    }

    /**
     * Swaps the two split regions on every second counted call: calls 1 and 3 leave the layout
     * alone, calls 2 and 4 swap. The counter rises before the checks, so ignored updates and other
     * users' updates also shift which call swaps.
     */
    public void onRemoteVideoStreamUpdated(String userId, String streamId, String options) {
        LPFileLog.d(LPXStreamPlayerImpl.class, "onRemoteVideoStreamUpdated:" + "userId = " + userId + "streamId = " + streamId);
        LPXStreamVideoOptionModel model = convertOptions(options);
        switchCount++;
        if (model == null || model.sourceLocation.equals("full") || !streams.containsKey(userId) || streams.get(userId).view == null || streams.get(userId).view.getHolderView() == null || ((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).getRightTopView() == null || ((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).getLeftView() == null) {
            return;
        }
        LPXStreamVideoViews views = (LPXStreamVideoViews) streams.get(userId).view.getHolderView();
        // Each region takes the other's layout params, so the left size and the top-right size and
        // margin change places on screen.
        if ((switchCount % 2) == 0) {
            RelativeLayout.LayoutParams leftLayout = (RelativeLayout.LayoutParams) views.getRightTopView().getLayoutParams();
            RelativeLayout.LayoutParams rightLayout = (RelativeLayout.LayoutParams) views.getLeftView().getLayoutParams();
            views.getRightTopView().setLayoutParams(rightLayout);
            views.getLeftView().setLayoutParams(leftLayout);

            // This user's id entries are swapped together with the layouts so that later bind and
            // unbind calls, which match by stream id, find the region the stream now occupies.
            Pair<String, String> temp = leftStreams.remove(userId);
            Pair<String, String> right = rightTopStreams.remove(userId);
            if (right != null) leftStreams.put(userId, right);
            if (temp != null) rightTopStreams.put(userId, temp);
            views.switchView();
        }
    }

    /**
     * Forwards the lag type to the listener; a null listener is ignored.
     */
    public void onXStreamLag(int type, LPAVListener listener) {
        if (listener != null) {
            listener.onXStreamPlayLag(type);
        }
    }

    /**
     * Clearing the arrival state means a later play must wait for fresh source events before
     * anything is requested. The isRemove mark makes the next removal event drop the entry and
     * makes playVideo treat the user as new.
     */
    @Override
    public void playAVClose(String userId) {
        Log.d("BJLog", "playAVClose userid = " + userId);
        arrivedStatusHashMap.remove(userId);
        LPXStream stream = streams.get(userId);
        if (stream == null) {
            return;
        }
        stream.isRemove = true;
        unbindStreamWithView(stream);
        LPLogger.e(TAG, "play close:" + userId);
    }

    /**
     * Skips the teacher, whose audio is requested as soon as it arrives, and skips everyone while
     * no teacher is known. Otherwise it marks audio as wanted and requests now only if the source
     * already arrived.
     */
    @Override
    public void playAudio(String userId) {
        Log.d("BJLog", "playAudio userid = " + userId);
        if (sdkContext.getTeacherUser() == null || userId.equals(sdkContext.getTeacherUser().userId))
            return;
        LPXStreamAVArrivedModel model = getAVArrivedModel(userId);
        model.isAudioPlayCalled = true;
        Log.d("BJLog", "playAudio userid = " + userId + " isAudioPlayCalled = " + model.isAudioPlayCalled + " model = " + model);
        if (model.isAudioArrived) {
            Log.d("BJLog", "playAudiohave prepare");
            sjRoom.requestAudioStream(model.audioSsrc);
        }
    }

    /**
     * Outside the teacher path, video play also marks audio as wanted, so both streams are
     * requested once each source arrives.
     */
    @Override
    public void playVideo(String userId, LPPlayerView view) {
        if (sdkContext.getTeacherUser() == null || !userId.equals(sdkContext.getTeacherUser().userId)) {
            LPXStreamAVArrivedModel model = getAVArrivedModel(userId);
            model.isAudioPlayCalled = true;
            model.isVideoPlayCalled = true;
            if (model.isVideoArrived) {
                sjRoom.requestVideoStream(model.videoSsrc);
            }
            if (model.isAudioArrived) {
                sjRoom.requestAudioStream(model.audioSsrc);
            }
        }
        // A live entry gets its old renders torn down and a new holder on the new view before
        // rebinding.
        if (streams.containsKey(userId) && !streams.get(userId).isRemove) {
            unbindStreamWithView(streams.get(userId));
            streams.get(userId).view = view;
            streams.get(userId).view.setHolderView(new LPXStreamVideoViews(sdkContext.getContext().getApplicationContext()));
            streams.get(userId).view.getHolderView().setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            // Both split ids must be recorded to bind the split layout; with only one of them the
            // full view is bound instead.
            if (leftStreams.containsKey(userId) && rightTopStreams.containsKey(userId)) {
                bindStreamWithView(userId, leftStreams.get(userId).first, streams.get(userId).view);
                bindStreamWithView(userId, rightTopStreams.get(userId).first, streams.get(userId).view);
            } else {
                // Set before binding, so a later first-frame event does not bind the full view a
                // second time.
                streams.get(userId).isBind = true;
                bindStreamWithView(userId, "", streams.get(userId).view);
            }
            LPLogger.e(TAG, "fullView1:" + ((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).getFullView());
        } else {
            // No entry, or one marked removed, gets a new entry with only a view; nothing is bound
            // until onFirstVideoFrameReceived.
            LPXStream sjStream = new LPXStream();
            sjStream.view = view;
            sjStream.view.setHolderView(new LPXStreamVideoViews(sdkContext.getContext().getApplicationContext()));
            sjStream.view.getHolderView().setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            streams.put(userId, sjStream);
            LPLogger.e(TAG, "fullView2:" + ((LPXStreamVideoViews) streams.get(userId).view.getHolderView()).getFullView());
        }
        LPLogger.e(TAG, "play Video:" + userId);
    }

    /**
     * Releases the base first, then unbinds and releases every user's view before clearing all
     * maps and resetting the swap counter, so a later session starts swapping on its second update
     * again.
     */
    @Override
    public void release() {
        super.release();
        for (LPXStream stream : streams.values()) {
            unbindStreamWithView(stream);
            if (stream.view != null) {
                stream.view.release();
            }
        }
        streams.clear();
        leftStreams.clear();
        rightTopStreams.clear();
        Log.d("BJLog", "release");
        arrivedStatusHashMap.clear();
        switchCount = 0;
    }

    /**
     * Intentionally empty: this player ignores play-ready listeners.
     */
    @Override
    public void setOnPlayReadyListener(LPOnPlayReadyListener onPlayReadyListener) {

    }

    /**
     * Supplies the room and render manager used by every request and bind.
     */
    void setSJEnv(Room room, RenderManager renderManager) {
        this.sjRoom = room;
        this.renderManager = renderManager;
    }

    /**
     * Does nothing until a room is set.
     */
    @Override
    public void unMute() {
        if (sjRoom != null) {
            sjRoom.unMuteAllRemoteAudio();
        }
    }
}
