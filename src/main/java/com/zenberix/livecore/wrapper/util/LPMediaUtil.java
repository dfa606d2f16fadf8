/*
 * Static helpers that build stream names and RTMP or RTP play and publish URLs from a server
 * address.
 */
package com.zenberix.livecore.wrapper.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

@SuppressLint("DefaultLocale")
public class LPMediaUtil {

    public static final int LP_MEDIA_PORT = 1935;
    public static final String LP_CLIENT = "mgclient";

    public static String getCDNTag(String streamName) {
        if (TextUtils.isEmpty(streamName)) {
            return "";
        }
        // Example: "pullab-x" gives "ab", the text between the 4-character prefix and the first
        // '-'. Names with any other prefix give an empty tag.
        if (streamName.startsWith("pull") || streamName.startsWith("push")) {
            return streamName.substring(4, streamName.indexOf("-"));
        }
        return "";
    }
    public static String getTcpPlayUrl(String serverIP, String streamName) {
        // Uses the fixed port 1935 and the LP_CLIENT segment; the publish URL below is built the
        // same way.
        return String.format("rtmp://%s:%d/%s/%s",
                serverIP, LP_MEDIA_PORT, LP_CLIENT, streamName);
    }

    public static String getUdpPlayUrl(String serverIP, int port) {
        return String.format("rtp://%s:%d", serverIP, port);
    }

    public static String getTcpPublishUrl(String serverIP, String streamName) {
        return String.format("rtmp://%s:%d/%s/%s", serverIP, LP_MEDIA_PORT, LP_CLIENT, streamName);
    }

    public static String getStreamName(String cdn, String streamType, int streamId) {
        // Example: cdn "ab", type "x" and id 7 give "ab-x0071". The id is zero-padded to at least
        // three digits and a constant 1 is appended.
        return String.format("%s-%s%03d%d", cdn, streamType, streamId, 1L);
    }

}
