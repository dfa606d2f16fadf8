/*
 * Maps the login response: the user id and IP, the direct room and chat servers, a proxy list for
 * each, uplink and downlink server lists, and CDN domains. Every server entry reuses LPIpAddress,
 * so it can be formatted as host:port.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;

import java.util.ArrayList;
import java.util.TreeMap;

public class LPLoginModel extends LPDataModel {

    @SerializedName("id")
    public long userId;

    @SerializedName("base")
    public int base;

    @SerializedName("user_ip")
    public String userIp;

    @SerializedName("proxy_room_server_list")
    public ArrayList<LPIpAddress> roomServerProxyList;

    @SerializedName("proxy_chat_server_list")
    public ArrayList<LPIpAddress> chatServerProxyList;

    @SerializedName("room_server")
    public LPIpAddress roomServer;

    @SerializedName("chat_server")
    public LPIpAddress chatServer;

    @SerializedName("downlink_server_list")
    public ArrayList<LPIpAddress> downlinkServerList;

    @SerializedName("uplink_server_list")
    public ArrayList<LPIpAddress> uplinkServerList;

    /**
     * TreeMap keeps the CDN entries sorted by integer key, so iteration starts from the smallest
     * key.
     */
    @SerializedName("cdn_domain")
    public TreeMap<Integer, LPNetworkCDN> cdnDomains;

    /**
     * Has no annotation, so it is matched only by this exact field name.
     */
    public String message_type;

    /**
     * Uplink and downlink types with a base value; none of the outer class's fields refers to this
     * type.
     */
    public static class LPNetworkConfig extends LPDataModel {

        @SerializedName("downlink_type")
        public LPConstants.LPLinkType downlinkType;

        @SerializedName("uplink_type")
        public LPConstants.LPLinkType uplinkType;

        @SerializedName("base")
        public int base;
    }

    public static class LPNetworkCDN {
        public String pull;
        public String push;
    }
}
