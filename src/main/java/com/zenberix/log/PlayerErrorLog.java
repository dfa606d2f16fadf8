/*
 * Setter interface for a player error report: identity strings, dns-related strings, and two
 * string maps for player and network details.
 */
package com.zenberix.log;

import java.util.HashMap;

public interface PlayerErrorLog {
    void setApp(String app);
    void setDid(String did);
    void setUid(String uid);
    void setUst(String ust);
    void setModel(String model);
    void setUrl(String url);
    void setEt(String et);

    void setFrom(String from);
    void setIp(String ip);
    void setParser(String parser);
    void setSt(String st);
    void setHost(String host);

    void setPlayerLog(HashMap<String, String> arrayList);
    void setNetLog(HashMap<String, String> arrayList);
}
