// Stand-in for the XStream media engine's camera/microphone/speaker manager (com.shijie.devicemanager.DeviceManager, native SDK): keeps device state and fires DeviceCallback for the camera.
package com.shijie.devicemanager;

import android.content.Context;

public class DeviceManager {

    public enum PlayoutStreamType { VOICE, MEDIA }

    private static long nextInstance = 1;

    private final long nativeInstance;
    private DeviceCallback callback;
    private boolean cameraOn, micOn, micMuted, speaker, speakerMuted, frontCamera = true;

    public DeviceManager(Context context, PlayoutStreamType type) {
        nativeInstance = nextInstance++;
    }

    public long getNativeInstance() { return nativeInstance; }

    public void attachCallback(DeviceCallback callback) { this.callback = callback; }
    public void detachCallback() { this.callback = null; }

    /**
     * Here no camera is opened and onCameraStarted runs inside this call, so this stub never fires
     * onCameraStartFailed or onMicStartFailed, which the native manager's callback interface
     * exists to report.
     */
    public void startCamera() {
        cameraOn = true;
        if (callback != null) callback.onCameraStarted();
    }

    public void stopCamera() {
        cameraOn = false;
        if (callback != null) callback.onCameraStopped();
    }

    public void switchCamera() { frontCamera = !frontCamera; }
    public boolean isUsingFrontCamera() { return frontCamera; }
    public boolean isCameraStarted() { return cameraOn; }
    public void startMicrophone() { micOn = true; }
    public void stopMicrophone() { micOn = false; }
    public boolean isMicrophoneStarted() { return micOn; }
    public void muteMicrophone() { micMuted = true; }
    public void unMuteMicrophone() { micMuted = false; }
    public void setSpeaker(boolean on) { speaker = on; }
    public boolean isSpeakerOn() { return speaker; }
    public void muteSpeaker() { speakerMuted = true; }
    public void unMuteSpeaker() { speakerMuted = false; }
    public void setTargetVideo(int width, int height, int frameRate) {}
    public void setOrientation(int orientation, int mode) {}
    public void enableRotation(boolean enable) {}
    public void enableLocalMirror(boolean enable) {}
    public void enableSoftwareAEC(boolean enable) {}
    public void enableHeadsetPlugAutoHandler(boolean enable) {}
    public void startAudioPlayoutDevice() {}
    public void stopAudioDevice() { micOn = false; }
    public void destroy() { callback = null; cameraOn = false; micOn = false; }
}
