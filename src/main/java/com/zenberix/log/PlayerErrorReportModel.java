/*
 * Implements PlayerErrorLog as the Gson-serialized report body. The identity strings sit at the
 * top level under their field names, and everything else lives in the nested log model, written
 * under log. The dns-related setters write into logModel.dnsLog, and the two map setters replace
 * logModel's maps.
 */
package com.zenberix.log;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class PlayerErrorReportModel implements PlayerErrorLog {
    private String app = "";
    private String did = "";
    private String uid = "";
    private String ust = "";
    private String model = "";
    private String url = "";

    /**
     * Created in the constructor, so every setter below can dereference it without a null check.
     */
    @SerializedName("log")
    private PlayerErrorLogModel logModel;

    PlayerErrorReportModel() {
        logModel = new PlayerErrorLogModel();
    }

    @Override
    public void setApp(String app) {
        this.app = app;
    }

    @Override
    public void setDid(String did) {
        this.did = did;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void setUst(String ust) {
        this.ust = ust;
    }

    @Override
    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setEt(String et) {
        logModel.dnsLog.et = et;
    }

    @Override
    public void setFrom(String from) {
        logModel.dnsLog.from = from;
    }

    @Override
    public void setIp(String ip) {
        logModel.dnsLog.ip = ip;
    }

    @Override
    public void setParser(String parser) {
        logModel.dnsLog.parser = parser;
    }

    @Override
    public void setSt(String st) {
        logModel.dnsLog.st = st;
    }

    @Override
    public void setHost(String host) {
        logModel.dnsLog.host = host;
    }

    @Override
    public void setPlayerLog(HashMap<String, String> arrayList) {
        // Stores the caller's map itself, not a copy, so later changes by the caller show up in
        // the next serialization.
        logModel.playLog = arrayList;
    }

    @Override
    public void setNetLog(HashMap<String, String> arrayList) {
        logModel.netLog = arrayList;
    }

}
