// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.msg.model;

import java.util.List;

public class ThreadTalkHistory {
    private final IMMessage thread;
    private final List<IMMessage> replyList;

    public ThreadTalkHistory(IMMessage thread, List<IMMessage> replyList) {
        this.thread = thread;
        this.replyList = replyList;
    }

    public IMMessage getThread() { return thread; }

    public List<IMMessage> getReplyList() { return replyList; }
}
