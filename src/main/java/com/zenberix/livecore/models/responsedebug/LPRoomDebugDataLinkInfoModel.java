/*
 * Debug payload describing a user's media link, built on the command_type inherited from
 * LPRoomDebugDataModel. LinkInfo gathers the publish index and server, uplink servers, link type,
 * stream name, audio and video flags, the sender's role and id, a nested LPLinkInfoModel and a
 * StreamInfo buffer snapshot. Gson fills these fields, and most can also be set through setters.
 * The buffer field and StreamInfo's fields have no setters and are written directly.
 */
package com.zenberix.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPIpAddress;

import java.util.ArrayList;

public class LPRoomDebugDataLinkInfoModel extends LPRoomDebugDataModel {
    /**
     * Package-private with only a setter; Gson still reads and writes it by reflection.
     */
    @SerializedName("link_info")
    LinkInfo linkInfo;

    public void setLinkInfo(LinkInfo linkInfo) {
        this.linkInfo = linkInfo;
    }

    public static class LinkInfo {

        @SerializedName("publish_index")
        public int publishIndex;
        @SerializedName("publish_server")
        public LPIpAddress publishServer;
        @SerializedName("uplink_server_list")
        public ArrayList<LPIpAddress> uplinkServerList;

        @SerializedName("link_type")
        public LPConstants.LPLinkType linkType;
        @SerializedName("uplink_stream_name")
        public String uplinkStreamName;

        @SerializedName("buffer")
        public StreamInfo buffer;

        /**
         * Uses the same JSON key, link_info, as the outer field, so the payload nests link_info
         * inside link_info.
         */
        @SerializedName("link_info")
        public LPLinkInfoModel linkInfo;
        @SerializedName("video_on")
        public boolean videoOn;
        @SerializedName("audio_on")
        public boolean audioOn;
        /**
         * The keys userRole and userId are camelCase, unlike the other keys in this class, and
         * both fields are package-private.
         */
        @SerializedName("userRole")
        LPConstants.LPUserType userRole;
        @SerializedName("userId")
        String userId;

        public void setLinkInfo(LPLinkInfoModel linkInfo) {
            this.linkInfo = linkInfo;
        }

        public void setPublishIndex(int publishIndex) {
            this.publishIndex = publishIndex;
        }

        public void setPublishServer(LPIpAddress publishServer) {
            this.publishServer = publishServer;
        }

        public void setUplinkServerList(ArrayList<LPIpAddress> uplinkServerList) {
            this.uplinkServerList = uplinkServerList;
        }

        public void setLinkType(LPConstants.LPLinkType linkType) {
            this.linkType = linkType;
        }

        public void setUplinkStreamName(String uplinkStreamName) {
            this.uplinkStreamName = uplinkStreamName;
        }

        public void setAudioOn(boolean audioOn) {
            this.audioOn = audioOn;
        }

        public void setVideoOn(boolean videoOn) {
            this.videoOn = videoOn;
        }

        public void setUserRole(LPConstants.LPUserType userRole) {
            this.userRole = userRole;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    public static class StreamInfo {
        public double videoBufferLength;
        public double audioBufferLength;
        public double bufferTimeMax;
        public int audioLossRate;
        public int audioBytesPerSecond;
        public int connectStatus;
        public String connectIp;
        public String tcpOrUdp;
        public int videoLossRate;
        public int videoBytesPerSecond;
    }


}
