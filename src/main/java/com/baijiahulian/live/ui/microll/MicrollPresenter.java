/*
 * Connects a mic-roll view to the live room held by a LiveActivity. setRouter must be called
 * before subscribe, because subscribe uses liveActivity without a null check. subscribe first
 * sends the view the speakers it can already hear, then forwards speak-queue, pick, mic-control
 * and first-frame events to the view on the Android main thread. pickMode is shared state: pick
 * events set it, a refused mic control resets it, and setVolume sends it back with each pick
 * request. Recorder methods reset the player buffer whenever audio or video attachment changes,
 * and unSubscribe and destroy release the streams and references.
 */
package com.baijiahulian.live.ui.microll;

import com.baijiahulian.live.ui.LiveSDKWithUI;
import android.graphics.Bitmap;

import com.baijiahulian.live.ui.activity.LiveActivity;
import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.utils.DisposableUtils;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPSignalUserLoginModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.imodels.IMediaControlModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPRecorder;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MicrollPresenter implements MicrophonePresenter {

    /**
     * One handle per event stream opened in subscribe, kept so that unSubscribe can dispose each
     * of them.
     */
    private io.reactivex.disposables.Disposable mediaNewSubscription;
    private io.reactivex.disposables.Disposable mediaChangeSubscription;
    private io.reactivex.disposables.Disposable mediaCloseSubscription;
    private io.reactivex.disposables.Disposable microllOrderUpdateSubscription;
    private io.reactivex.disposables.Disposable microllApplySubscription;
    private io.reactivex.disposables.Disposable microllPickSubscription;
    private io.reactivex.disposables.Disposable microllPickNoticeSubscription;
    private io.reactivex.disposables.Disposable firstFrameSubscription;

    private io.reactivex.disposables.Disposable mediaControlSubscription;

    private MicrophoneView microllView;
    private LiveActivity liveActivity;
    /**
     * Starts at -1 and stays there until a pick event supplies a mode. A mic control that is not
     * agreed resets it to -1, and setVolume sends the current value with each pick request.
     */
    private int pickMode = -1;
    /**
     * Filled only by collectPlayableMedia and passed whole to the view. The constructor empties it
     * before use.
     */
    private List<IMediaModel> playableMedia = new ArrayList<>();
    /**
     * Null when the shorter constructor is used; in that case collectPlayableMedia adds nothing
     * and the view is not told.
     */
    private List<IMediaModel> mediaList;
    private int microllType;
    private String eventTag;

    /**
     * Same as the full constructor, with no initial media list.
     */
    public MicrollPresenter(MicrophoneView mv, int microllType, String eventTag) {
        this(mv, null, microllType, eventTag);
    }

    public MicrollPresenter(MicrophoneView mv, List<IMediaModel> allMedia, int microllType, String eventTag) {
        microllView = mv;
        playableMedia.clear();
        mediaList = allMedia;
        this.microllType = microllType;
        this.eventTag = eventTag;
    }

    /**
     * Does nothing before setRouter or after destroy, because liveActivity is null then.
     */
    public void reportMicrollEvent(String eventTag, String eventTarget, String eventType) {
        if (liveActivity != null) {
            liveActivity.getLiveRoom().getHubbleManager().onMicrollEvent(eventTag, eventTarget, eventType);
        }
    }

    /**
     * Goes through mediaList and keeps the entries that can be heard or seen for the current
     * microllType. For Video, an entry is kept if audio or video is on. For Voice, an entry is
     * kept only if audio is on, so a Voice entry with video on and audio off is skipped. Needs
     * liveActivity to be set, because it is read here without a check.
     */
    private void collectPlayableMedia() {
        if (mediaList != null && mediaList.size() > 0) {
            //筛出视频房间中有声音的人
            for (IMediaModel media : mediaList) {
                // Leaves out the room's presenter user. When the room has no presenter user, no
                // entry is left out.
                if (liveActivity.getLiveRoom().getPresenterUser() != null && media.getUser().getUserId().equals(liveActivity.getLiveRoom().getPresenterUser().getUserId())) {
                    continue;
                }
                // The Video-type check needs audio or video on; the Voice check below needs audio on.
                // Only one type can match, so an entry is added at most once.
                if (microllType == LPConstants.MicrollType.Video.getType() && (media.isAudioOn() || media.isVideoOn())) {
                    playableMedia.add(media);
                }
                if(microllType == LPConstants.MicrollType.Voice.getType() && media.isAudioOn()){
                    playableMedia.add(media);
                }
            }
            // The view is told only when mediaList has entries, and it always gets the whole list
            // collected so far.
            if (microllView != null){
               microllView.onUsersLoaded(playableMedia);
            }
        }
    }

    @Override
    public LiveConstants.ClientType getClientType() {
        // Falls back to a fixed client type when no router is set.
        return liveActivity != null ? liveActivity.getClientType() : LiveConstants.ClientType.Gaotu;
    }

    @Override
    public void setRouter(BaseRouter router) {
        // The router must be a LiveActivity, or the cast throws ClassCastException. Every other
        // method that reaches the room goes through this reference.
        liveActivity = (LiveActivity) router;
    }

    /**
     * Finds the name whose group-map entry value equals userId. Returns an empty string when there
     * is no router, no group map, or no match.
     */
    @Override
    public String formatName(String userId) {
        if (liveActivity == null) {
            return "";
        }
        if (!liveActivity.isParentRoom() && getRoomInfo() != null && getRoomInfo().roomInfo != null) {
            LiveConstants.RoomInfo roomInfo = getRoomInfo().roomInfo;
        }
        LPGroupMapModel groupMapModel = liveActivity.getGroupMap();
        String ret = "";
        if (groupMapModel == null) {
            return ret;
        }
        // The loop does not stop at the first match, so if several entries match, the name from
        // the last one wins.
        for (Map.Entry<String, String> entry : groupMapModel.groupInfo.entrySet()) {
            String groupId = entry.getValue();
            String id = entry.getKey();
            if (getGroupInfos() != null && getGroupInfos().get(id) != null && groupId.equals(userId)) {
                ret = getGroupInfos().get(id).name;
            }
        }
        return ret;
    }

    @Override
    public Map<String, LiveConstants.MemberInfo> getGroupInfos() {
        if (liveActivity != null && liveActivity.getRoomParam() != null && liveActivity.getRoomParam().roomInfo != null) {
            LiveConstants.RoomInfo roomInfo = liveActivity.getRoomParam().roomInfo;
        }
        return null;
    }

    @Override
    public String getRoomId() {
        // Returns the parent-room user's groupId as text only when every link in the chain is
        // present; for example, groupId 3 gives "3". In every other case it returns an empty
        // string.
        if (liveActivity != null && liveActivity.getLiveRoom() != null && liveActivity.getLiveRoom().getEnterRoomConfig() != null
                && liveActivity.getLiveRoom().getEnterRoomConfig().parentRoomInfo != null && liveActivity.getLiveRoom().getEnterRoomConfig().parentRoomInfo.enterRoomParentUser != null) {
            return String.valueOf(liveActivity.getLiveRoom().getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.groupId);
        }
        return "";
    }

    @Override
    public LiveSDKWithUI.LPRoomParam getRoomInfo() {
        return liveActivity != null ? liveActivity.getRoomParam() : null;
    }

    @Override
    public LPSignalUserLoginModel getCurrentUser() {
        return liveActivity != null ? liveActivity.getLiveRoom().getCurrentUser() : null;
    }

    @Override
    public LPGroupMapModel getGroupMap() {
        return liveActivity != null ? liveActivity.getGroupMap() : null;
    }

    @Override
    public LPRecorder getRecorder() {
        return liveActivity != null ? liveActivity.getLiveRoom().getRecorder() : null;
    }

    /**
     * Unlike the other getters, this has no router check, so setRouter must come first.
     */
    @Override
    public LPPlayer getPlayer() {
        return liveActivity.getLiveRoom().getPlayer();
    }

    @Override
    public boolean checkMicPermission() {
        return liveActivity != null && liveActivity.checkMicPermission();
    }

    @Override
    public boolean isMicEnabled() {
        return liveActivity != null && liveActivity.checkCameraPermission();
    }

    @Override
    public boolean isParentRoom() {
        return liveActivity != null && liveActivity.isParentRoom();
    }

    public void refreshView() {
        if (microllView != null) {
            microllView.onClosed();
        }
    }


    public void notifyViewCleared() {
        if (microllView != null) {
            microllView.onError();
        }
    }

    /**
     * Called after the recorder's audio or video attachment changes.
     */
    public void resetPlayerBuffer() {
        if (liveActivity != null) {
            liveActivity.getLiveRoom().getPlayer().rePlaySetBuffer();
        }
    }

    /**
     * The initial list goes to the view before any stream is opened, so live join, update and
     * leave events arrive after the view already has that starting state. Every callback runs on
     * the main thread because of observeOn.
     */
    @Override
    public void subscribe() {

        collectPlayableMedia();

        mediaNewSubscription = liveActivity.getLiveRoom().getSpeakQueueVM().getObservableOfMediaNew().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<IMediaModel>() {
            @Override
            public void call(IMediaModel media) {
                // Forwards a new speaker to the view unless it is the presenter user.
                if (liveActivity.getLiveRoom().getPresenterUser() == null || (microllView != null && !media.getUser().getUserId().equals(liveActivity.getLiveRoom().getPresenterUser().getUserId()))) {
                    microllView.onUserJoined(media);
                }
            }
        });

        mediaChangeSubscription = liveActivity.getLiveRoom().getSpeakQueueVM().getObservableOfMediaChange().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<IMediaModel>() {
            @Override
            public void call(IMediaModel media) {
                if (microllView != null && liveActivity.getLiveRoom().getPresenterUser() == null || (microllView != null && !media.getUser().getUserId().equals(liveActivity.getLiveRoom().getPresenterUser().getUserId()))) {
                    microllView.onUserUpdated(media);
                }
            }
        });

        mediaCloseSubscription = liveActivity.getLiveRoom().getSpeakQueueVM().getObservableOfMediaClose().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<IMediaModel>() {
            @Override
            public void call(IMediaModel media) {
                // Unlike the join and update streams, leave events are forwarded for everyone, the
                // presenter user included.
                if (microllView != null) {
                    microllView.onUserLeft(media);
                }
            }
        });

        microllOrderUpdateSubscription = liveActivity.getLiveRoom().getSpeakQueueVM().getObservableOfMicrollOrderUpdate().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPResRoomMicrollOrderUpdate>() {
            @Override
            public void call(LPResRoomMicrollOrderUpdate queueOrderModel) {
                if (microllView != null) {
                    microllView.onOrderUpdated(queueOrderModel);
                }
            }
        });

        microllApplySubscription = liveActivity.getLiveRoom().getSpeakQueueVM().getObservableOfMicrollApply().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPResRoomMicrollApplyModel>() {
            @Override
            public void call(LPResRoomMicrollApplyModel applyModel) {
                if (microllView != null) {
                    microllView.onApplyReceived(applyModel);
                }
            }
        });

        microllPickSubscription = liveActivity.getLiveRoom().getSpeakQueueVM().getObservableOfMicrollPick().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPResRoomMicrollPickModel>() {
            @Override
            public void call(LPResRoomMicrollPickModel pickModel) {
                if (microllView != null) {
                    // The mode is saved before the view is notified, so the next setVolume call
                    // already carries it.
                    pickMode = pickModel.mode;
                    microllView.onPickCancelled(pickModel);
                    reportMicrollEvent(eventTag, Integer.toString(microllType), "5586570918193152");
                }
            }
        });

        microllPickNoticeSubscription = liveActivity.getLiveRoom().getSpeakQueueVM().getObservableOfMicrollPickNotice().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPResRoomMicrollPickModel>() {
            @Override
            public void call(LPResRoomMicrollPickModel pickModel) {
                if (microllView != null) {
                    microllView.onPicked(pickModel);
                }
            }
        });

        mediaControlSubscription = liveActivity.getLiveRoom().getSpeakQueueVM().getObservableOfMediaControl().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<IMediaControlModel>() {
            @Override
            public void call(IMediaControlModel mediaControlModel) {
                // When the application is not agreed, pickMode goes back to -1, the view is told
                // the mic is off, and an event is reported. Otherwise the view gets the current
                // audio and video flags.
                if (!mediaControlModel.isApplyAgreed()) {
                    pickMode = -1;
                    microllView.onMicOff();
                    reportMicrollEvent(eventTag, Integer.toString(microllType), "5586572270921728");
                } else {
                    microllView.onMicState(mediaControlModel.isAudioOn(), mediaControlModel.isVideoOn());
                }
            }
        });

        // The first-frame stream is opened only when the room has a player; otherwise
        // firstFrameSubscription stays null.
        LPPlayer lpPlayer = liveActivity.getLiveRoom().getPlayer();
        if (lpPlayer != null) {
            firstFrameSubscription = lpPlayer.getObservableOfFirstFrame().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<LPVideoSizeModel>() {
                @Override
                public void accept(LPVideoSizeModel lpVideoSizeModel) throws Exception {
                    if (microllView != null) {
                        microllView.showMessage(lpVideoSizeModel.userId);
                    }
                }
            });
        }
    }

    /**
     * Disposes all nine stream handles that subscribe can open. The view and activity references
     * are kept until destroy.
     */
    @Override
    public void unSubscribe() {
        DisposableUtils.dispose(mediaNewSubscription);
        DisposableUtils.dispose(mediaChangeSubscription);
        DisposableUtils.dispose(mediaCloseSubscription);

        DisposableUtils.dispose(microllOrderUpdateSubscription);
        DisposableUtils.dispose(microllApplySubscription);
        DisposableUtils.dispose(microllPickSubscription);
        DisposableUtils.dispose(mediaControlSubscription);
        DisposableUtils.dispose(firstFrameSubscription);
        DisposableUtils.dispose(microllPickNoticeSubscription);
    }

    @Override
    public void setUserId(String userId) {
        if(liveActivity != null){
            liveActivity.setUserId(userId);
        }
    }

    @Override
    public void destroy() {
        // After this, the guarded methods do nothing, and subscribe would fail. The streams are
        // disposed only by unSubscribe, so that must be called as well.
        liveActivity = null;
        microllView = null;
    }

    @Override
    public void setMicPosition(int oldPosition, int position) {
        if(liveActivity != null){
            liveActivity.setMicPosition(oldPosition, position);
        }
    }

    @Override
    public void setPreviewBitmap(Bitmap previewBitmap) {
        if(liveActivity != null){
            liveActivity.setPreviewBitmap(previewBitmap);
        }
    }

    @Override
    public void setVolume(int volume) {
        if(liveActivity != null){
            // The volume is sent together with the mode from the last pick event, or -1 if there
            // was none.
            liveActivity.getLiveRoom().getSpeakQueueVM().requestMicrollPick(volume, pickMode);
        }
    }

    @Override
    public void requestMicrollApply(int microllType) {
        if(liveActivity != null){
            liveActivity.getLiveRoom().getSpeakQueueVM().requestMicrollApply(microllType);
            // The report uses the presenter's own microllType field, not the microllType argument
            // passed to this method.
            reportMicrollEvent(eventTag, Integer.toString(this.microllType), "5586569835538432");
        }
    }

    @Override
    public void requestMicrollApplyCancel() {
        if(liveActivity != null){
            liveActivity.getLiveRoom().getSpeakQueueVM().requestMicrollApplyCancel();
        }
    }

    @Override
    public void setRecordingAudioVideo(boolean needAudio, boolean needVideo) {
        if(liveActivity != null){
            // The comparison is made before the new state is set, because setting it changes what
            // isAudioAttached and isVideoAttached return. For example, with audio attached and
            // video not, asking for both counts as a change, so the player buffer is reset.
            boolean hasChanged = needAudio != (liveActivity.getLiveRoom().getRecorder().isAudioAttached()) || needVideo != (liveActivity.getLiveRoom().getRecorder().isVideoAttached());
            liveActivity.getLiveRoom().getRecorder().setRecordingAudioVideo(needAudio, needVideo);
            if (hasChanged) {
                resetPlayerBuffer();
            }
        }
    }

    @Override
    public void attachAudio() {
        // Acts only when audio is not yet attached, so calling it again does not reset the buffer
        // a second time.
        if(liveActivity != null && !liveActivity.getLiveRoom().getRecorder().isAudioAttached()){
            liveActivity.getLiveRoom().getRecorder().attachAudio();
            resetPlayerBuffer();
        }
    }

    @Override
    public void detachAudio() {
        // Acts only when audio is attached; otherwise nothing changes and the buffer is left
        // alone.
        if(liveActivity != null && liveActivity.getLiveRoom().getRecorder().isAudioAttached()){
            liveActivity.getLiveRoom().getRecorder().detachAudio();
            resetPlayerBuffer();
        }
    }

    @Override
    public void leaveMic() {
        // Calls publish only when the recorder is not already publishing.
        if(liveActivity != null && !liveActivity.getLiveRoom().getRecorder().isPublishing()){
            liveActivity.getLiveRoom().getRecorder().publish();
        }
    }

    @Override
    public void stopPreview() {
        if (liveActivity != null) {
            liveActivity.stopPreview();
        }
    }

    @Override
    public void stopMic() {
        // Stops publishing only when the recorder is publishing.
        if(liveActivity != null && liveActivity.getLiveRoom().getRecorder().isPublishing()){
            liveActivity.getLiveRoom().getRecorder().stopPublishing();
        }
    }

    @Override
    public void closeMic() {
        // Checks each link of the chain first. Only when audio or video is attached does it set
        // the operation code, turn off both, and reset the buffer, so a mic that is already closed
        // is left alone.
        if(liveActivity != null && liveActivity.getLiveRoom() != null && liveActivity.getLiveRoom().getRecorder() != null){
            if ((liveActivity.getLiveRoom().getRecorder().isAudioAttached() || liveActivity.getLiveRoom().getRecorder().isVideoAttached())) {
                liveActivity.getLiveRoom().getRecorder().changeOperationCode(1);
                liveActivity.getLiveRoom().getRecorder().setRecordingAudioVideo(false, false);
                resetPlayerBuffer();
            }
        }
    }

}
