/*
 * View side of talking: publish start, audio data, audio-attach state and playback lag updates.
 */
package com.baijiahulian.live.ui.startalk;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;

public interface StartTalkView extends BaseView<StartTalkPresenter> {
    void onPublishStarted();

    void onAudioData(byte[] audioData);

    void onAudioAttachChanged(boolean key);

    void onPlayLag(int lagTime);
}
