/*
 * Holds a server host and port, either parsed from the ip and port keys or built by hand, and
 * formats them as host:port.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPIpAddress extends LPDataModel {

    @SerializedName("ip")
    public String ipAddr;

    @SerializedName("port")
    public int port;

    public String url;

    public LPIpAddress() {

    }

    public LPIpAddress(String ipAddr, int port) {
        this.ipAddr = ipAddr;
        this.port = port;
    }

    /**
     * Omits the port when it is zero or less, so ("a", 8080) gives "a:8080" and ("a", 0) gives
     * "a"; a null ipAddr is appended as "null".
     */
    public String getAll() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ipAddr);
        if (port > 0){
            stringBuilder.append(":");
            stringBuilder.append(port);
        }
        return stringBuilder.toString();
    }
}
