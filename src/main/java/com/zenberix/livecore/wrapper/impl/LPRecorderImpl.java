/*
 * Wraps a live player as the local publisher for a room: it builds stream names and push URLs,
 * starts and stops publishing over TCP or UDP, and attaches or detaches the microphone and camera
 * tracks. Mic, camera, beauty filter, resolution and link type are held in subscribable values,
 * and their setParameter calls feed the change observables returned to callers. Most state changes
 * end with sendSignal or sendStartTalkSignal. A relogin subject triggers a republish that keeps
 * whichever tracks were attached. setPreview has to run before attachVideo, and release drops the
 * player, context and preview references.
 */
package com.zenberix.livecore.wrapper.impl;

import android.hardware.Camera;

import com.ixtavan.wenzaizhibo.liveplayer.CameraGLSurfaceView;
import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPMediaResolutionModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSubscribeObject;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;
import com.zenberix.livecore.wrapper.util.LPMediaUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

class LPRecorderImpl extends LPRecorderBase {

    /**
     * Set only by setPreview; attachVideo refuses to run while it is null.
     */
    private LPRecorderView captureView;

    /**
     * Starts true and is only flipped by switchCamera, never read back from the camera, so it
     * matches the device only while every switch goes through that method.
     */
    private boolean cameraOrientation = true; //true:前置摄像头,false:后置摄像头
    /**
     * Mic, camera and beauty flags start false; attach, detach and stop paths set them, and the
     * getObservableOf methods expose their changes.
     */
    public LPSubscribeObject<Boolean> observableOfMicOn;
    public LPSubscribeObject<Boolean> observableOfCameraOn;
    /**
     * Starts at LOW and only changes through setCaptureVideoDefinition, so it records the
     * requested definition rather than the measured frame size.
     */
    private LPSubscribeObject<LPConstants.LPResolutionType> observableOfResolution;
    public LPSubscribeObject<Boolean> observableOfBeautyFilter;
    /**
     * Seeded from the server's upLinkType; publish and the relogin republish read it to choose TCP
     * or UDP.
     */
    private LPSubscribeObject<LPConstants.LPLinkType> observableOfLinkType;

    /**
     * Cached and mutated in place by getResolution, so a caller holding an earlier result sees
     * later sizes too.
     */
    private LPMediaResolutionModel resolutionModel;

    private LivePlayer livePlayer;

    /**
     * Disposed through unSubscribeObservers when release runs.
     */
    private Disposable subscriptionOfReconnect;

    private LPMediaServerInfoModel serverInfoModel;

    /**
     * Null until the first publishOnTCP or publishOnUDP call, which overwrite it with the name
     * they build.
     */
    private String streamName;
    /**
     * Suffix source for the stream name; setLinkType increments it only when the partner config's
     * indexChange is 0.
     */
    private int publishIndex;
    /**
     * Read by getUpLinkServer to pick from the server list; the constructor sets it to 0.
     */
    private int upLinkServerIndex;
    /**
     * Gate checked first by setLinkType; set by initLinkTypeSwitchable and recomputed by
     * onLinkTypeForceChange.
     */
    private boolean canSwitchUpLinkType;


    /**
     * serverInfoModel must be non-null, since its upLinkType is read here, and super must have
     * stored sdkContext before initLinkTypeSwitchable reads it.
     */
    LPRecorderImpl(LivePlayer livePlayer, LPMediaServerInfoModel serverInfoModel, LPSDKContext sdkContext) {
        super(sdkContext);
        this.livePlayer = livePlayer;
        this.serverInfoModel = serverInfoModel;
        publishIndex = 0;
        upLinkServerIndex = 0;


        observableOfLinkType = new LPSubscribeObject<>(serverInfoModel.upLinkType);
        observableOfCameraOn = new LPSubscribeObject<>(false);
        observableOfMicOn = new LPSubscribeObject<>(false);
        observableOfBeautyFilter = new LPSubscribeObject<>(false);
        observableOfResolution = new LPSubscribeObject<>(LPConstants.LPResolutionType.LOW);

        observableOfLinkType.setParameter(serverInfoModel.upLinkType);

        initLinkTypeSwitchable();
        // Subscribed last so a relogin event can only reach a fully built recorder.
        subscribeObservers();
    }


    /**
     * In single-link mode (liveLinkTypeConsistency == 1) only a teacher whose login model has
     * teacherSwitchable == 1 may switch; in any other mode every user may. Example: a student with
     * consistency 1 gets false, and with consistency 0 gets true.
     */
    private void initLinkTypeSwitchable() {
        LPConstants.LPUserType userType = sdkContext.getCurrentUser().getType();
        if (sdkContext.getPartnerConfig().liveLinkTypeConsistency == 1) { //唯一链路模式
            if (userType == LPConstants.LPUserType.Teacher) {
                canSwitchUpLinkType = sdkContext.getRoomLoginModel().teacherSwitchable == 1;
            } else {
                canSwitchUpLinkType = false;
            }
        } else { //双链路模式
            canSwitchUpLinkType = true;
        }
    }


    private void publishOnTCP() {
        // The modulo keeps the suffix in 0..998 for a non-negative index; index 1000 yields 1 and
        // index 999 wraps to 0.
        int tempIndex = this.publishIndex % 999;
        String streamName = LPMediaUtil.getStreamName(String.valueOf(serverInfoModel.roomId), sdkContext.getCurrentUser().getUserId(), tempIndex);
        this.streamName = streamName;
        // TCP publishing uses the push address of the first cdnDomains entry and passes 0 and an
        // empty name to publishAV, unlike the UDP path.
        String publishUrl = LPMediaUtil.getTcpPublishUrl(serverInfoModel.cdnDomains.firstEntry().getValue().push, streamName);
        livePlayer.publishAV(publishUrl, 0, "");
    }

    private void publishOnUDP() {
        int tempIndex = this.publishIndex % 999;
        String streamName = LPMediaUtil.getStreamName(String.valueOf(serverInfoModel.roomId), sdkContext.getCurrentUser().getUserId(), tempIndex);
        this.streamName = streamName;
        // UDP publishing takes the first uplink server's address and port and passes the user id
        // as a number, so a non-numeric id throws NumberFormatException and an empty server list
        // throws IndexOutOfBoundsException.
        String publishUrl = LPMediaUtil.getUdpPlayUrl(serverInfoModel.upLinkServerList.get(0).ipAddr, serverInfoModel.upLinkServerList.get(0).port);
        livePlayer.publishAV(publishUrl, Integer.parseInt(sdkContext.getCurrentUser().getUserId()), streamName);
    }

    private void sendStartTalkSignal() {
        sdkContext.getMediaVM().sendStartTalkMediaPublish();
    }

    /**
     * Closes the stream after detaching each attached track and clearing its flag; it sends no
     * signal itself and returns whether any track was attached, so callers signal only when media
     * actually stopped.
     */
    private boolean stopPublishingInternal() {
        boolean isAudio = livePlayer.isAudioAttached();
        boolean isVideo = livePlayer.isVideoAttached();
        if (isAudio) {
            livePlayer.detachAudio();
            observableOfMicOn.setParameter(false);
        }
        if (isVideo) {
            livePlayer.detachVideo();
            observableOfCameraOn.setParameter(false);
        }
        livePlayer.publishAVClose();
        return isVideo || isAudio;
    }

    private void subscribeObservers() {
        //监听重登之后的推流
        subscriptionOfReconnect = sdkContext.getReLoginPublishSubject().subscribeWith(new LPErrorPrintSubscriber<Integer>() {
            @Override
            public void call(Integer integer) {
                // Attach state is read before stopPublishingInternal because that call detaches
                // both tracks; the stream is then reopened on the current link type with the
                // unchanged publishIndex, so the stream name is rebuilt the same.
                if (isPublishing()) {
                    boolean isVideo = isVideoAttached();
                    boolean isAudio = isAudioAttached();
                    stopPublishingInternal();

                    if (getLinkType() == LPConstants.LPLinkType.TCP) {
                        publishOnTCP();
                    } else {
                        publishOnUDP();
                    }

                    if (isAudio) {
                        livePlayer.attachAudio();
                    }
                    if (isVideo) {
                        livePlayer.attachVideo();
                    }
                    // One signal after both tracks are back, rather than one per track.
                    sendSignal();
                }
            }
        });
    }

    private void unSubscribeObservers() {
        LPRxUtils.unSubscribe(subscriptionOfReconnect);
    }

    /**
     * The player call is skipped when audio is already attached, but the flag and signal are still
     * sent each time.
     */
    @Override
    public void attachAudio() {
        if (livePlayer == null) {
            return;
        }
        if (!livePlayer.isAudioAttached()) {
            livePlayer.attachAudio();
        }
        observableOfMicOn.setParameter(true);
        sendSignal();
    }

    @Override
    public void attachVideo() {
        // Throws NullPointerException when setPreview has not been called, checked before the
        // player null test.
        Objects.requireNonNull(captureView, "cameraGLSurfaceView is null");
        if (livePlayer == null) {
            return;
        }
        if (!livePlayer.isVideoAttached()) {
            livePlayer.attachVideo();
        }
        observableOfCameraOn.setParameter(true);
        sendSignal();
    }

    @Override
    public void closeBeautyFilter() {
        // Level 0 turns the filter off; openBeautyFilter uses level 1.
        livePlayer.setBeautyLevel(0);
        observableOfBeautyFilter.setParameter(false);
    }

    @Override
    public void closeFlashLight() {
        livePlayer.setFlashLightStatus(false);
    }

    @Override
    public void detachAudio() {
        if (livePlayer == null) {
            return;
        }
        if (livePlayer.isAudioAttached()) {
            livePlayer.detachAudio();
        }
        observableOfMicOn.setParameter(false);
        sendSignal();

    }

    /**
     * Same as detachAudio except that the start-talk message is sent through the media view model
     * instead of sendSignal.
     */
    @Override
    public void detachStartTalkAudio() {
        if (livePlayer == null) {
            return;
        }
        if (livePlayer.isAudioAttached()) {
            livePlayer.detachAudio();
        }
        observableOfMicOn.setParameter(false);
        sendStartTalkSignal();
    }

    @Override
    public void detachVideo() {
        if (livePlayer == null) {
            return;
        }
        if (livePlayer.isVideoAttached()) {
            livePlayer.detachVideo();
        }

        observableOfCameraOn.setParameter(false);
        sendSignal();
    }

    @Override
    public int getCameraCount() {
        // Counts device cameras through the Android camera API, independent of the player.
        return Camera.getNumberOfCameras();
    }

    @Override
    public boolean getCameraOrientation() {
        return cameraOrientation;
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return observableOfLinkType.getParameter();
    }

    public LivePlayer getLivePlayer() {
        return livePlayer;
    }

    @Override
    public Observable<Boolean> getObservableOfBeautyFilterChange() {
        return observableOfBeautyFilter.newObservableOfParameterChanged();
    }

    @Override
    public Observable<Boolean> getObservableOfCameraOn() {
        return observableOfCameraOn.newObservableOfParameterChanged();
    }

    @Override
    public Observable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return observableOfLinkType.newObservableOfParameterChanged();
    }

    @Override
    public Observable<Boolean> getObservableOfMicOn() {
        return observableOfMicOn.newObservableOfParameterChanged();
    }

    @Override
    public Observable<LPConstants.LPResolutionType> getObservableOfVideoDefinition() {
        return observableOfResolution.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<Integer> getObservableOfVolume() {
        // LATEST backpressure means a slow subscriber skips intermediate volume values and
        // receives only the most recent one.
        return sdkContext.getMediaVM().getObservableOfVolumeChange().toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public LPRecorderView getPreview() {
        return captureView;
    }

    @Override
    public int getPublishIndex() {
        return publishIndex;
    }

    /**
     * Reads the player's current width and height on every call, creating the model once and
     * updating it afterwards.
     */
    @Override
    public LPMediaResolutionModel getResolution() {
        if (resolutionModel == null) {
            resolutionModel = new LPMediaResolutionModel(livePlayer.getVideoWidth(), livePlayer.getVideoHeight());
        } else {
            resolutionModel.height = livePlayer.getVideoHeight();
            resolutionModel.width = livePlayer.getVideoWidth();
        }
        return resolutionModel;
    }

    @Override
    public String getStreamName() {
        return streamName;
    }

    @Override
    public LPIpAddress getUpLinkServer() {
        // Throws IndexOutOfBoundsException if the server list has no entry at upLinkServerIndex.
        return serverInfoModel.upLinkServerList.get(upLinkServerIndex);
    }

    @Override
    public LPConstants.LPResolutionType getVideoDefinition() {
        return observableOfResolution.getParameter();
    }

    /**
     * Restarts video capture by detaching and reattaching; does nothing when video is not attached
     * and changes no flag and sends no signal.
     */
    @Override
    public void invalidVideo() {
        if (livePlayer == null) {
            return;
        }
        if (!livePlayer.isVideoAttached()) {
            return;
        }
        livePlayer.detachVideo();
        livePlayer.attachVideo();
    }

    @Override
    public boolean isAudioAttached() {
        // Returns false rather than throwing once release has cleared the player.
        return livePlayer != null && livePlayer.isAudioAttached();
    }

    @Override
    public boolean isBeautyFilterOn() {
        return observableOfBeautyFilter.getParameter();
    }

    @Override
    public boolean isPublishing() {
        return livePlayer.isPublishing();
    }

    @Override
    public boolean isVideoAttached() {
        return livePlayer.isVideoAttached();
    }


    /**
     * Applies only in single-link mode: permission is granted just long enough for setLinkType to
     * apply the server-forced type, then recomputed from the message. Example: a teacher receiving
     * teacherSwitchable 0 is switched, then locked; if the type already matches, setLinkType
     * returns false and nothing restarts.
     */
    public void onLinkTypeForceChange(LPResRoomLinkTypeChangeModel model) {
        if (sdkContext == null) {
            return;
        }
        if (sdkContext.getPartnerConfig().liveLinkTypeConsistency != 1) { // 独立链路模式
            return;
        }
        canSwitchUpLinkType = true;
        setLinkType(model.linkType);
        canSwitchUpLinkType = (sdkContext.getCurrentUser().getType() == LPConstants.LPUserType.Teacher)
                && (model.teacherSwitchable == 1);
    }

    @Override
    public void openBeautyFilter() {
        livePlayer.setBeautyLevel(1);
        observableOfBeautyFilter.setParameter(true);
    }

    @Override
    public void openFlashLight() {
        livePlayer.setFlashLightStatus(true);
    }

    /**
     * Opens the stream on the stored link type without attaching tracks or sending a signal.
     */
    @Override
    public void publish() {
        if (observableOfLinkType.getParameter() == LPConstants.LPLinkType.TCP) {
            publishOnTCP();
            observableOfLinkType.setParameter(LPConstants.LPLinkType.TCP);
        } else {
            publishOnUDP();
            observableOfLinkType.setParameter(LPConstants.LPLinkType.UDP);
        }
    }

    @Override
    public void release() {
        unSubscribeObservers();

        if (livePlayer.isPublishing()) {
            stopPublishing();
        }
        livePlayer = null;
        sdkContext = null;
        captureView = null;
    }

    @Override
    public void setCaptureVideoDefinition(LPConstants.LPResolutionType lpResolutionType) {
        // HIGH maps to player definition 2 and LOW to 1; any other type leaves the player
        // unchanged but is still stored and reported.
        if (lpResolutionType == LPConstants.LPResolutionType.HIGH) {
            livePlayer.setCaptureVideoDefinition(2);
        } else if (lpResolutionType == LPConstants.LPResolutionType.LOW) {
            livePlayer.setCaptureVideoDefinition(1);
        }
        // Reattaching restarts capture while video is on.
        if (livePlayer.isVideoAttached()) {
            livePlayer.detachVideo();
            livePlayer.attachVideo();
        }
        observableOfResolution.setParameter(lpResolutionType);
    }

    /**
     * Returns false when switching is not allowed, the type is unchanged or the player is gone.
     * While publishing, both tracks are detached, the stream is closed and reopened on the new
     * link, and the tracks are reattached; otherwise only the stored type changes and the next
     * publish uses it. Example: publishIndex 4, indexChange 0, switch to UDP republishes with
     * suffix 5.
     */
    @Override
    public boolean setLinkType(LPConstants.LPLinkType linkType) {
        if (!canSwitchUpLinkType) { //没有权限切换
            return false;
        }
        if (observableOfLinkType.getParameter() == linkType) { //链路类型未变化
            return false;
        }
        if (livePlayer == null) {
            return false;
        }
        if (livePlayer.isPublishing()) {

            boolean isAudio = livePlayer.isAudioAttached();
            boolean isVideo = livePlayer.isVideoAttached();

            if (isAudio)
                livePlayer.detachAudio();
            if (isVideo)
                livePlayer.detachVideo();

            livePlayer.publishAVClose();

            if (sdkContext.getPartnerConfig().avConfig.indexChange == 0) //流命名规则: 0-索引递增
                publishIndex++;

            if (linkType == LPConstants.LPLinkType.TCP) {
                publishOnTCP();
            } else {
                publishOnUDP();
            }

            if (isAudio)
                livePlayer.attachAudio();
            if (isVideo)
                livePlayer.attachVideo();
        }
        observableOfLinkType.setParameter(linkType);

        // Signals only while a stream is live.
        if (livePlayer.isPublishing())   //推流中才发送信令
            sendSignal();
        return true;
    }

    /**
     * Replaces any earlier holder with a new camera surface built from the SDK context and
     * registers it with the player as the local preview.
     */
    @Override
    public void setPreview(LPRecorderView captureView) {
        this.captureView = captureView;
        captureView.setHolderView(new CameraGLSurfaceView(sdkContext.getContext()));
        CameraGLSurfaceView cameraGLSurfaceView = (CameraGLSurfaceView) captureView.getHolderView();
        livePlayer.setLocalPreview(cameraGLSurfaceView);
    }

    /**
     * Brings both tracks to the requested state in one call, then updates both flags and sends a
     * single signal.
     */
    @Override
    public void setRecordingAudioVideo(boolean isAudio, boolean isVideo) {
        if (livePlayer == null) {
            return;
        }
        if (isAudio) {
            if (!livePlayer.isAudioAttached()) {
                livePlayer.attachAudio();
            }
        } else {
            if (livePlayer.isAudioAttached()) {
                livePlayer.detachAudio();
            }
        }

        if (isVideo) {
            if (!livePlayer.isVideoAttached()) {
                livePlayer.attachVideo();
            }
        } else {
            if (livePlayer.isVideoAttached()) {
                livePlayer.detachVideo();
            }
        }
        observableOfCameraOn.setParameter(isVideo);
        observableOfMicOn.setParameter(isAudio);
        sendSignal();
    }

    /**
     * No signal is sent when publishing had no attached track.
     */
    @Override
    public void stopPublishing() {
        if (isPublishing()) {
            if (stopPublishingInternal())
                sendSignal();
        }
    }

    @Override
    public void stopStartTalkPublishing() {
        if (isPublishing()) {
            if (stopPublishingInternal()) {
                sendStartTalkSignal();
            }
        }
    }

    /**
     * Toggles the flag without checking getCameraCount, so on a one-camera device the flag still
     * flips.
     */
    @Override
    public void switchCamera() {
        livePlayer.switchCamera();
        cameraOrientation = !cameraOrientation;
    }

    /**
     * Start-talk variant of attachAudio; with notify false the track and flag change but no
     * message is sent.
     */
    @Override
    public void attachAudio(boolean notify) {
        if (livePlayer == null) {
            return;
        }
        if (!livePlayer.isAudioAttached()) {
            livePlayer.attachAudio();
        }
        observableOfMicOn.setParameter(true);
        if(notify){
            sendStartTalkSignal();
        }

    }
}
