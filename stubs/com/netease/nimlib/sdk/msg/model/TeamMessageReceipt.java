// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class TeamMessageReceipt implements Serializable {
    private final String msgId;
    private final int ackCount;
    private final int unAckCount;
    private final String newReaderAccount;

    public TeamMessageReceipt(String msgId, int ackCount, int unAckCount, String newReaderAccount) {
        this.msgId = msgId;
        this.ackCount = ackCount;
        this.unAckCount = unAckCount;
        this.newReaderAccount = newReaderAccount;
    }

    public String getMsgId() { return msgId; }

    public int getAckCount() { return ackCount; }

    public int getUnAckCount() { return unAckCount; }

    public String getNewReaderAccount() { return newReaderAccount; }
}
