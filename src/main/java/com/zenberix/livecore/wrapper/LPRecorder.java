/*
 * Declares what the publishing side must offer: setting capture resolution and link type, binding
 * a preview view, attaching or detaching camera and microphone, and starting or stopping
 * publishing. Device controls cover camera switching, flash and a beauty filter. Callers can read
 * state through getters, or observe it through RxJava streams for definition, link type, mic,
 * camera, beauty filter and volume.
 */
package com.zenberix.livecore.wrapper;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPMediaResolutionModel;
import com.zenberix.livecore.wrapper.impl.LPRecorderView;

import io.reactivex.Flowable;
import io.reactivex.Observable;

public interface LPRecorder {

    /**
     * Fields in an interface are implicitly public static final, so this is a compile-time
     * constant of 0 shared by every implementation.
     */
    int MEDIA_REPLY_CODE = 0;

    public void setCaptureVideoDefinition(LPConstants.LPResolutionType resolutionType);
    public boolean setLinkType(LPConstants.LPLinkType linkType);
    public LPConstants.LPLinkType getLinkType();

    public void setPreview(LPRecorderView previewView);
    public LPRecorderView getPreview();
    public int getCameraCount();

    public void invalidVideo();
    public void publish();
    public void stopPublishing();

    public void attachVideo();
    public void detachVideo();
    public void attachAudio();
    public void attachAudio(boolean isCloud);
    public void detachAudio();
    public void detachStartTalkAudio();
    public void stopStartTalkPublishing();

    public void setRecordingAudioVideo(boolean audio, boolean video);
    public int getPublishIndex();
    public int getOperationCode();
    public void changeOperationCode(int operationCode);
    public String getStreamName();

    public boolean isPublishing();
    public boolean isAudioAttached();
    public boolean isVideoAttached();

    public LPConstants.LPResolutionType getVideoDefinition();
    public Observable<LPConstants.LPResolutionType> getObservableOfVideoDefinition();
    public Observable<LPConstants.LPLinkType> getObservableOfLinkType();
    public Observable<Boolean> getObservableOfMicOn();
    public Observable<Boolean> getObservableOfCameraOn();
    public LPMediaResolutionModel getResolution();

    public void switchCamera();
    public boolean getCameraOrientation();
    public void openFlashLight();
    public void closeFlashLight();

    public Observable<Boolean> getObservableOfBeautyFilterChange();
    public void openBeautyFilter();
    public void closeBeautyFilter();
    public boolean isBeautyFilterOn();

    public Flowable<Integer> getObservableOfVolume();

    public void release();

    /**
     * Declared without the public modifier, but as an interface method it is still public and
     * abstract like the others.
     */
    LPIpAddress getUpLinkServer();
}
