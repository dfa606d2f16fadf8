// Stand-in for the native live player library (com.ixtavan.wenzaizhibo.liveplayer, not to be had here): play statistics of a stream.
package com.ixtavan.wenzaizhibo.liveplayer;

import java.util.HashMap;

public class LivePlayerInfo {
    private final HashMap<String, Object> playInfo = new HashMap<>();

    public LivePlayerInfo() {
        HashMap<String, Object> stream = new HashMap<>();
        stream.put("videoBytesPerSecond", 0);
        stream.put("audioBytesPerSecond", 0);
        stream.put("videoLossRate", 0);
        stream.put("videoBufferLength", 0d);
        stream.put("audioBufferLength", 0d);
        stream.put("bufferTimeMax", 0d);
        playInfo.put("stream", stream);
        playInfo.put("connectStatus", 1);
    }

    public HashMap<String, Object> getPlayInfoObject() {
        return playInfo;
    }
}
