package com.zenberix.log;

import com.google.gson.annotations.SerializedName;

/**
 * The "dns" part of a player error report: how the play host was resolved (start and end time,
 * the resolver used, where the answer came from, the host and its address).
 */
public class PlayerErrorLogDnsModel {
    @SerializedName("st")
    public String st;
    @SerializedName("et")
    public String et;
    @SerializedName("parser")
    public String parser;
    @SerializedName("from")
    public String from;
    @SerializedName("ip")
    public String ip;
    @SerializedName("host")
    public String host;
}
