/*
 * Drives local microphone and camera publishing through a Room, DeviceManager and RenderManager
 * handed in by setSJEnv, and reports changes with sendSignal or the start-talk media signal.
 * Attach requests made before the room is joined, or before those managers are set, are kept in
 * the needToAttach flags and replayed by onLocalUserJoined, which also re-issues a publish
 * requested earlier. In the mentoring template each default stream is added once and then toggled
 * by mute and unmute; other templates add and remove the stream each time. Camera start and stop
 * callbacks post preview creation and teardown to the main thread. A call-state listener,
 * registered at construction and unregistered in release, resets speaker routing after a hangup.
 */
package com.zenberix.livecore.wrapper.impl;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import com.zenberix.live.videomeeting.utils.MyPhoneListener;
import com.shijie.devicemanager.DeviceCallback;
import com.shijie.devicemanager.DeviceManager;
import com.shijie.rendermanager.RenderManager;
import com.shijie.rendermanager.videoRender.VideoView;
import com.shijie.room.Room;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPMediaResolutionModel;
import com.zenberix.livecore.utils.LPKVOSubject;

import io.reactivex.Flowable;

class LPXStreamRecorderImpl
        extends LPRecorderBase
        implements DeviceCallback {

    private AudioManager audoManager;
    private DeviceManager deviceManager;
    private LPRecorderView recorderView;
    private RenderManager renderManager;

    private Room sjRoom;

    /**
     * Field initializers run before the constructor body, so the null check in the constructor is
     * true there and the phone listener is built once per instance.
     */
    private MyPhoneListener myPhoneListener = null;
    private MyPhoneListener.PhoneStateListener myPhoneStateListener = null;
    private TelephonyManager telephonyManager;

    /**
     * Filled by updateVolume and read by subscribers of getObservableOfVolume.
     */
    private LPKVOSubject<Integer> kvoSubjectOfVolume; // 音量
    private boolean localViewShowed = false;

    /**
     * isPublished is the requested co-host state, the needToAttach flags are requests waiting for
     * the room, and the Publishing flags record what is actually attached.
     */
    private boolean isPublished = false,
            isRoomJoined = false,
            needToAttachVideo = false,
            needToAttachAudio = false,
            isVideoPublishing = false,
            isAudioPublishing = false;//音频是否publish

    /**
     * Mentoring only: whether the default stream is already in the room, so later attaches only
     * unmute it.
     */
    private boolean isMentoringVideoAdded, isMentoringAudioAdded;

    LPXStreamRecorderImpl(LPSDKContext context) {
        super(context);

        audoManager = (AudioManager) context.getContext().getSystemService(Context.AUDIO_SERVICE);

        if (myPhoneListener == null) {

            // After a hangup the speaker is turned on only when no wired headset, A2DP or SCO
            // route is active, and off otherwise; deviceManager may still be null if setSJEnv has
            // not run.
            myPhoneStateListener = phonestate -> {
                if (phonestate == MyPhoneListener.PHONESTATE.PHONE_STATE_HANGUP) {
                    if ((!audoManager.isWiredHeadsetOn())
                            && (!audoManager.isBluetoothA2dpOn())
                            && (!audoManager.isBluetoothScoOn())) {
                        if (deviceManager != null) {
                            deviceManager.setSpeaker(true);
                        }

                    } else {
                        if (deviceManager != null) {
                            deviceManager.setSpeaker(false);
                        }
                    }
                }
            };

            myPhoneListener = new MyPhoneListener(myPhoneStateListener);
            telephonyManager =
                    (TelephonyManager) context.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        kvoSubjectOfVolume = new LPKVOSubject<>();
    }

    private void attachAudioInternal() {
        // Without a joined room and all three managers the request is only queued, to be replayed
        // by onLocalUserJoined.
        if (available()) {
            if (LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.MENTORING) {
                if (!isMentoringAudioAdded) {
                    deviceManager.startMicrophone();
                    sjRoom.addLocalDefaultAudioStream("");
                    isMentoringAudioAdded = true;
                }
                sjRoom.unMuteMicrophone();
            } else {
                deviceManager.startMicrophone();
                sjRoom.unMuteMicrophone();
                sjRoom.addLocalDefaultAudioStream("");
            }
            isAudioPublishing = true;
        } else {
            needToAttachAudio = true;
        }
    }

    private void attachVideoInternal() {
        if (available()) {
            deviceManager.startCamera();
            if (LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.MENTORING) {
                if (!isMentoringVideoAdded) {
                    sjRoom.addLocalDefaultVideoStream();
                    isMentoringVideoAdded = true;
                }
                sjRoom.unMuteVideo();
            } else {
                sjRoom.addLocalDefaultVideoStream();
            }
            isVideoPublishing = true;
        } else {
            needToAttachVideo = true;
        }
    }

    private boolean available() {
        return isRoomJoined && sjRoom != null && deviceManager != null && renderManager != null;
    }

    private void detachAudioInternal() {
        // Acts only when audio is attached, but the pending flag is cleared in every case, so a
        // queued attach is not replayed after the room joins; in mentoring the stream stays in the
        // room and is only muted.
        if (isAudioPublishing) {
            if (LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.MENTORING) {
                sjRoom.muteMicrophone();
            } else {
                deviceManager.stopMicrophone();
                sjRoom.removeLocalDefaultAudioStream();
            }
            isAudioPublishing = false;
        }
        needToAttachAudio = false;
    }

    private void detachVideoInternal() {
        if (isVideoPublishing) {
            // The camera is stopped in both templates; its onCameraStopped callback then removes
            // the local preview.
            deviceManager.stopCamera();
            if (LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.MENTORING) {
                sjRoom.muteVideo();
            } else {
                sjRoom.removeLocalDefaultVideoStream();
            }
            isVideoPublishing = false;
        }
        needToAttachVideo = false;
    }

    private void sendStartTalkSignal() {
        sdkContext.getMediaVM().sendStartTalkMediaPublish();
    }

    private void startPreview() {

        // Fixed 320x240, the same size getResolution reports.
        Point point = new Point(320,240);

        // The flag keeps repeated camera starts from creating a second view; setPreview must have
        // run first, because recorderView is used here, and the local stream is bound under the
        // empty id that stopPreview looks up.
        if (!localViewShowed) {
            localViewShowed = true;

            LPXStreamSnapView levi = new LPXStreamSnapView(sdkContext.getContext(), point);

            recorderView.setHolderView(levi);
            renderManager.bindRenderWithStream(levi, "");

        }
    }

    private void stopPreview() {
        if (localViewShowed) {
            localViewShowed = false;
            VideoView levi = renderManager.getRender("");
            if (levi != null) {
                levi.setVisibility(View.INVISIBLE);
                renderManager.unbindRenderWithStream(levi);
                renderManager.destroyRender(levi);
            }
        }
    }

    @Override
    public void attachAudio() {
        attachAudioInternal();
        sendSignal();
    }

    @Override
    public void attachAudio(boolean isStartTalk) {
        attachAudioInternal();
        if (deviceManager != null) {
            deviceManager.enableSoftwareAEC(false);
        }
        if (isStartTalk) {
            sendStartTalkSignal();
        }
    }

    @Override
    public void attachVideo() {
        attachVideoInternal();
        sendSignal();
    }

    @Override
    public void detachAudio() {
        detachAudioInternal();
        sendSignal();
    }

    @Override
    public void detachStartTalkAudio() {
        detachAudioInternal();
        if (deviceManager != null) {
            deviceManager.enableSoftwareAEC(true);
        }
        sendStartTalkSignal();
    }

    @Override
    public void detachVideo() {
        detachVideoInternal();
        sendSignal();
    }

    @Override
    public boolean getCameraOrientation() {
        // Reports the front-camera flag only when the environment is ready, and false otherwise.
        if (available()) {
            return deviceManager.isUsingFrontCamera();
        }
        return false;
    }

    @Override
    public int getCameraCount() {
        return 0;
    }

    @Override
    public Flowable<Integer> getObservableOfVolume() {
        return kvoSubjectOfVolume.newObservableOfParameterChanged();
    }

    @Override
    public LPRecorderView getPreview() {
        return recorderView;
    }

    @Override
    public LPMediaResolutionModel getResolution() {
        return new LPMediaResolutionModel(320, 240);
    }

    @Override
    public String getStreamName() {
        return "xStream_sdk";
    }

    @Override
    public LPIpAddress getUpLinkServer() {
        return new LPIpAddress("8.8.8.8", 8888);
    }

    @Override
    public boolean isAudioAttached() {
        return isAudioPublishing;
    }

    @Override
    public boolean isPublishing() {
        return isPublished;
    }

    @Override
    public boolean isVideoAttached() {
        return isVideoPublishing;
    }

    @Override
    public void onAudioMixedMusicFinished() {

    }

    @Override
    public void onCameraStarted() {
        // Posted to the main looper because Android views may be created and attached only on the
        // UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startPreview();
            }
        });
    }

    @Override
    public void onCameraStartFailed() {

    }

    @Override
    public void onCameraStopped() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stopPreview();
            }
        });
    }

    @Override
    public void onMicStartFailed() {

    }

    void onLocalUserJoined() {
        // Set before the replays because attachAudioInternal and attachVideoInternal check it
        // through available; the pending flags still hold their values afterwards, so one signal
        // covers both replays.
        isRoomJoined = true;
        if (isPublished) {
            publish();
        }
        if (needToAttachAudio) {
            attachAudioInternal();
        }
        if (needToAttachVideo) {
            attachVideoInternal();
        }
        if (needToAttachAudio || needToAttachVideo) {
            sendSignal();
        }
    }

    @Override
    public void publish() {
        // The intent is stored even when not ready, so onLocalUserJoined can switch to co-host
        // later.
        this.isPublished = true;
        if (available()) {
            sjRoom.switchClientRole(Room.ClientRole.CLIENT_ROLE_COHOST);
        }
    }

    @Override
    public void release() {
        // Removes the preview and unregisters the call-state listener with LISTEN_NONE.
        stopPreview();
        if (telephonyManager != null) {
            telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void setPreview(LPRecorderView recorderView) {
        this.recorderView = recorderView;
    }

    @Override
    public void setRecordingAudioVideo(boolean audio, boolean video) {
        // Only the parts whose state differs are attached or detached, and one signal is sent at
        // the end for both.
        if (audio) {
            if (!isAudioPublishing) {
                attachAudioInternal();
            }
        } else {
            if (isAudioPublishing) {
                detachAudioInternal();
            }
        }
        if (video) {
            if (!isVideoPublishing) {
                attachVideoInternal();
            }
        } else {
            if (isVideoPublishing) {
                detachVideoInternal();
            }
        }
        sendSignal();
    }

    /**
     * Must run before available can be true; it does not replay queued attaches by itself, which
     * happens in onLocalUserJoined.
     */
    void setSJEnv(Room room, DeviceManager deviceManager, RenderManager renderManager) {
        this.sjRoom = room;
        this.deviceManager = deviceManager;
        this.renderManager = renderManager;
    }

    @Override
    public void stopPublishing() {
        // isPublished is cleared only when ready, so a stop made before joining leaves it set and
        // onLocalUserJoined would still publish.
        if (available()) {
            isPublished = false;
            sjRoom.switchClientRole(Room.ClientRole.CLIENT_ROLE_VIEWER);
        }
    }

    @Override
    public void stopStartTalkPublishing() {
        if (available()) {
            isPublished = false;
            sjRoom.switchClientRole(Room.ClientRole.CLIENT_ROLE_VIEWER);
            // The start-talk signal is sent only if audio was attached when publishing stopped.
            if (isAudioPublishing) {
                sendStartTalkSignal();
            }
        }
    }

    @Override
    public void switchCamera() {
        // Needs setSJEnv to have run first, since deviceManager is used without a null check.
        deviceManager.switchCamera();
    }

    /**
     * Each value is pushed to the volume subject and reaches the subscribers of
     * getObservableOfVolume.
     */
    void updateVolume(int volume) {
        kvoSubjectOfVolume.setParameter(volume);
    }

}
