/*
 * Snapshot of runtime state for a debug report, filled either by Gson or by its setters. It holds
 * CDN domains by integer index, room and partner config, a device description, the room server and
 * its proxy list, uplink servers, audio and video flags, the user IP and a version code. The
 * nested PartnerConfig, RoomInfo and Device classes group those sub-objects.
 */
package com.zenberix.livecore.models.responsedebug;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPRoomInfo;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

import java.util.ArrayList;
import java.util.TreeMap;

public class LPRuntimeInfoModel extends LPResRoomModel {

    /**
     * TreeMap keeps entries in ascending key order. Gson converts the JSON object's string keys to
     * Integer, so a key of 2 sorts before 10 numerically rather than as text.
     */
    @SerializedName("cdn_domain")
    public TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnDomains;
    /**
     * The JSON key is camelCase roomInfo, unlike the snake_case keys around it.
     */
    @SerializedName("roomInfo")
    public RoomInfo roomInfo;
    @SerializedName("device")
    public Device device;
    @SerializedName("room_server")
    public LPIpAddress roomServer;
    @SerializedName("proxy_room_server_list")
    public ArrayList<LPIpAddress> roomServerProxyList;
    @SerializedName("uplink_server_list")
    public ArrayList<LPIpAddress> uplinkServerList;

    /**
     * Both booleans default to false when their keys are missing.
     */
    @SerializedName("audio_on")
    public boolean audio_on;
    @SerializedName("video_on")
    public boolean video_on;
    @SerializedName("user_ip")
    public String userIp;
    @SerializedName("version_code")
    public String versionCode;


    /**
     * Stores the passed map reference itself, replacing any earlier map.
     */
    public void setCdnDomains(TreeMap<Integer, LPLoginModel.LPNetworkCDN> cdnDomains) {
        this.cdnDomains = cdnDomains;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setRoomServer(LPIpAddress roomServer) {
        this.roomServer = roomServer;
    }

    public void setRoomServerProxyList(ArrayList<LPIpAddress> roomServerProxyList) {
        this.roomServerProxyList = roomServerProxyList;
    }

    public void setUplinkServerList(ArrayList<LPIpAddress> uplinkServerList) {
        this.uplinkServerList = uplinkServerList;
    }

    public void setAudio_on(boolean audio_on) {
        this.audio_on = audio_on;
    }

    public void setVideo_on(boolean video_on) {
        this.video_on = video_on;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }



    /**
     * Partner settings: an LPAVConfig from key av, a support message string, and an LPServerMS
     * value from key ms.
     */
    public static class PartnerConfig {
        @SerializedName("av")
        public LPEnterRoomNative.LPAVConfig avConfig;
        @SerializedName("customer_support_message")
        public String customerDefaultExceptionMessage;
        @SerializedName("ms")
        public LPEnterRoomNative.LPServerMS ms;

        public void setAvConfig(LPEnterRoomNative.LPAVConfig avConfig) {
            this.avConfig = avConfig;
        }

        public void setCustomerDefaultExceptionMessage(String customerDefaultExceptionMessage) {
            this.customerDefaultExceptionMessage = customerDefaultExceptionMessage;
        }

        public void setMs(LPEnterRoomNative.LPServerMS ms) {
            this.ms = ms;
        }
    }

    /**
     * Wraps partner_config and class_data. Its own roomInfo field is an LPRoomInfo, distinct from
     * the outer roomInfo of type RoomInfo.
     */
    public static class RoomInfo {

        @SerializedName("partner_config")
        public PartnerConfig partnerConfig;

        @SerializedName("class_data")
        public LPRoomInfo roomInfo;


        public void setPartnerConfig(PartnerConfig partnerConfig) {
            this.partnerConfig = partnerConfig;
        }

        public void setRoomInfo(LPRoomInfo roomInfo) {
            this.roomInfo = roomInfo;
        }

    }

    /**
     * Fields are package-private and set only through setters or Gson. The key model maps to
     * systemMode and the key name maps to systemName.
     */
    public static class Device {

        @SerializedName("model")
        String systemMode;
        @SerializedName("systemVersion")
        String systemVersion;
        @SerializedName("name")
        String systemName;

        public void setSystemMode(String systemMode) {
            this.systemMode = systemMode;
        }

        public void setSystemVersion(String systemVersion) {
            this.systemVersion = systemVersion;
        }

        public void setSystemName(String systemName) {
            this.systemName = systemName;
        }
    }


}
