package com.zenberix.live.infs.net.lightning.model;

import com.zenberix.live.infs.net.lightning.util.Utils;

/**
 * A request to the lightning server: {id, endPoint, data}. Each request gets its own id, which the
 * answer and later pushes carry back.
 */
public class ReqModel {
    private long id = Utils.generateUniqueLongId();
    private EndPoint endPoint;
    private Object data;

    public long getId() {
        return id;
    }

    public EndPoint getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(EndPoint endPoint) {
        this.endPoint = endPoint;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
