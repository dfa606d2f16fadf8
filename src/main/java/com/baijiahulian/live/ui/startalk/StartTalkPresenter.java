/*
 * Presenter contract for talking in the live room: publishing, attaching and detaching audio,
 * microphone permission and click reporting.
 */
package com.baijiahulian.live.ui.startalk;

import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;

public interface StartTalkPresenter extends BasePresenter {
    void stopPublishing();

    void reportStartTalkClick(String retryReport);

    void attachAudio(boolean attachOrCancel);

    boolean checkMicPermission();

    void detachAudio();

    void startPublishing();
}
