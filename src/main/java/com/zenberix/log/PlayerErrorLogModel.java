/*
 * Gson model for a report's log section under keys play, net and dns. The constructor fills all
 * three, so a fresh model emits them even though Gson skips nulls by default.
 */
package com.zenberix.log;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class PlayerErrorLogModel {
    @SerializedName("play")
    public HashMap<String, String> playLog;
    @SerializedName("net")
    public HashMap<String, String> netLog;
    @SerializedName("dns")
    public PlayerErrorLogDnsModel dnsLog;

    PlayerErrorLogModel() {
        playLog = new HashMap<>();
        netLog = new HashMap<>();
        dnsLog = new PlayerErrorLogDnsModel();
    }
}
