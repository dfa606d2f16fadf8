/*
 * Event object carrying one forward request: the recipients, the messages to forward, an optional
 * note from the forwarder and whether the messages are sent merged into one. The constructor sets
 * every field, and each one can be replaced through its setter.
 */
package com.netease.nim.uikit.business.session.module;

import com.ixtavan.ei.common.data.RecentPersonBean;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class SendForwardMessagesEvent {

    private List<RecentPersonBean> forwardContactIfs;

    private List<IMMessage> forwardMessages;

    /**
     * 转发者留言；
     */
    private String boardMessage;
    /***是否是合并转发消息 */
    private boolean isMergeForward;

    /**
     * No argument is checked, so null lists or a null note pass straight through to the getters.
     */
    public SendForwardMessagesEvent(List<RecentPersonBean> forwardContactIfs,
                                    List<IMMessage> forwardMessages,
                                    String boardMessage, boolean isMergeForward) {
        // The lists are stored as the given references, so later changes the caller makes to them
        // are seen through the getters.
        this.forwardContactIfs = forwardContactIfs;
        this.forwardMessages = forwardMessages;
        this.boardMessage = boardMessage;
        this.isMergeForward = isMergeForward;
    }

    public String getBoardMessage() {
        return boardMessage;
    }

    public List<RecentPersonBean> getForwardContactIfs() {
        return forwardContactIfs;
    }

    public List<IMMessage> getForwardMessages() {
        return forwardMessages;
    }

    public boolean isMergeForward() {
        return isMergeForward;
    }

    public void setBoardMessage(String boardMessage) {
        this.boardMessage = boardMessage;
    }

    public void setForwardContactIfs(List<RecentPersonBean> forwardContactIfs) {
        this.forwardContactIfs = forwardContactIfs;
    }

    public void setForwardMessages(List<IMMessage> forwardMessages) {
        this.forwardMessages = forwardMessages;
    }

    public void setMergeForward(boolean mergeForward) {
        isMergeForward = mergeForward;
    }
}
