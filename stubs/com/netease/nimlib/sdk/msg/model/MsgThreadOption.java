// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class MsgThreadOption implements Serializable {
    private String replyMsgFromAccount = "";
    private String replyMsgToAccount = "";
    private long replyMsgTime;
    private long replyMsgIdServer;
    private String replyMsgIdClient = "";
    private String threadMsgFromAccount = "";
    private long threadMsgTime;
    private long threadMsgIdServer;
    private String threadMsgIdClient = "";

    public MsgThreadOption() {}

    /** Reply to {@code parent}: the thread root is the parent's root, or the parent itself. */
    public MsgThreadOption(IMMessage parent) {
        replyMsgFromAccount = parent.getFromAccount();
        replyMsgToAccount = parent.getSessionId();
        replyMsgTime = parent.getTime();
        replyMsgIdServer = parent.getServerId();
        replyMsgIdClient = parent.getUuid();
        MsgThreadOption root = parent.getThreadOption();
        if (parent.isThread() || root == null) {
            threadMsgFromAccount = replyMsgFromAccount;
            threadMsgTime = replyMsgTime;
            threadMsgIdServer = replyMsgIdServer;
            threadMsgIdClient = replyMsgIdClient;
        } else {
            threadMsgFromAccount = root.threadMsgFromAccount;
            threadMsgTime = root.threadMsgTime;
            threadMsgIdServer = root.threadMsgIdServer;
            threadMsgIdClient = root.threadMsgIdClient;
        }
    }

    public String getReplyMsgFromAccount() { return replyMsgFromAccount; }

    public String getReplyMsgToAccount() { return replyMsgToAccount; }

    public long getReplyMsgTime() { return replyMsgTime; }

    public long getReplyMsgIdServer() { return replyMsgIdServer; }

    public String getReplyMsgIdClient() { return replyMsgIdClient; }

    public String getThreadMsgFromAccount() { return threadMsgFromAccount; }

    public long getThreadMsgTime() { return threadMsgTime; }

    public long getThreadMsgIdServer() { return threadMsgIdServer; }

    public String getThreadMsgIdClient() { return threadMsgIdClient; }
}
