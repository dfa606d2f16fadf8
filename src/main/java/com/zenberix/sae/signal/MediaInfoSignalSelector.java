/*
 * Records media_publish and media_republish messages that carry audio_on or video_on as
 * MediaInfoSignal objects, setting user id and the audio and video flags only when those fields
 * are present. slice returns the cached signals between the indices SignalUtil.searchSignal gives
 * for from and to, and clear empties the list.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Media
 */
public class MediaInfoSignalSelector implements SignalSelector {

    private static final String LP_ROOM_SERVER_MEDIA_PUBLISH = "media_publish";
    private static final String LP_ROOM_SERVER_MEDIA_REPUBLISH = "media_republish";
    private List<Signal> mMediaPublishSignals = new ArrayList<>();

    // 清理掉当前的 Selector 缓存的数据
    @Override
    public void clear() {
        mMediaPublishSignals.clear();
    }

    @Override
    public boolean doSelector(String event, int timestamp, JsonObject message) {
        switch (event) {
            case LP_ROOM_SERVER_MEDIA_PUBLISH:
            case LP_ROOM_SERVER_MEDIA_REPUBLISH:
                MediaInfoSignal mediaInfoSignal = new MediaInfoSignal(message.toString(), timestamp, event);
                // The signal is built first but dropped when neither flag is present; either flag
                // alone is enough to store it.
                if (!message.has("audio_on") && !message.has("video_on")){
                    return false;
                }
                // When user_id, audio_on or video_on is absent, the matching setter is simply not
                // called.
                if (message.has("user_id")) {
                    mediaInfoSignal.setUserId(message.get("user_id").getAsString());
                }

                if (message.has("audio_on")) {
                    mediaInfoSignal.setAudioOn(message.get("audio_on").getAsBoolean());
                }
                if (message.has("video_on")) {
                    mediaInfoSignal.setVideoOn(message.get("video_on").getAsBoolean());
                }
                mMediaPublishSignals.add(mediaInfoSignal);
                return true;

        }
        return false;
    }

    @Override
    public List<? extends Signal> slice(int from, int to) {
        int fromIndex = SignalUtil.searchSignal(mMediaPublishSignals, from, false);
        int toIndex = SignalUtil.searchSignal(mMediaPublishSignals, to, false);
        // The list from SignalUtil.subList is returned as is, whether empty or not.
        List<Signal> signals = SignalUtil.subList(mMediaPublishSignals, fromIndex, toIndex);
        if (signals.size() > 0){
            System.out.println();
        }
        return signals;
    }


}
