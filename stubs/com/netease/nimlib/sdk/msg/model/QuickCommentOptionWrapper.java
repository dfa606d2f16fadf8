// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.msg.model;

import java.util.ArrayList;

public class QuickCommentOptionWrapper {
    private final MessageKey key;
    private final ArrayList<QuickCommentOption> quickCommentList;
    private final boolean modify;
    private final long time;

    public QuickCommentOptionWrapper(MessageKey key, ArrayList<QuickCommentOption> quickCommentList, boolean modify, long time) {
        this.key = key;
        this.quickCommentList = quickCommentList;
        this.modify = modify;
        this.time = time;
    }

    public MessageKey getKey() { return key; }

    public ArrayList<QuickCommentOption> getQuickCommentList() { return quickCommentList; }

    public boolean isModify() { return modify; }

    public long getTime() { return time; }
}
