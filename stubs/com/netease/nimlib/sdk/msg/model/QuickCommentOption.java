// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class QuickCommentOption implements Serializable {
    private final String fromAccount;
    private final long replyType;
    private final long time;
    private final String ext;

    public QuickCommentOption(String fromAccount, long replyType, long time, String ext) {
        this.fromAccount = fromAccount;
        this.replyType = replyType;
        this.time = time;
        this.ext = ext;
    }

    public String getFromAccount() { return fromAccount; }

    public long getReplyType() { return replyType; }

    public long getTime() { return time; }

    public String getExt() { return ext; }
}
