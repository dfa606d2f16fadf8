package com.zenberix.live.infs.net.lightning.model;

/**
 * A will: the request in data runs on the server when the connection cid drops.
 */
public class WillReqModel extends ReqModel {
    private String cid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
