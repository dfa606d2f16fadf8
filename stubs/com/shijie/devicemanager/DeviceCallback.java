// Stand-in for the XStream media engine's device callback (com.shijie.devicemanager.DeviceCallback, native SDK): every method has an empty default.
package com.shijie.devicemanager;

public interface DeviceCallback {
    default void onCameraStarted() {}
    default void onCameraStartFailed() {}
    default void onCameraStopped() {}
    default void onMicStartFailed() {}
    default void onAudioMixedMusicFinished() {}
}
