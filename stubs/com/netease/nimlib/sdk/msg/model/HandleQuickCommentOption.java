// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.msg.model;

public class HandleQuickCommentOption {
    private final MessageKey key;
    private final QuickCommentOption commentOption;

    public HandleQuickCommentOption(MessageKey key, QuickCommentOption commentOption) {
        this.key = key;
        this.commentOption = commentOption;
    }

    public MessageKey getKey() { return key; }

    public QuickCommentOption getCommentOption() { return commentOption; }
}
