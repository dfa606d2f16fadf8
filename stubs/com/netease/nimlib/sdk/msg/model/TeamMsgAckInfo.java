// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamMsgAckInfo implements Serializable {
    private final String teamId;
    private final String msgId;
    private final List<String> ackAccountList;
    private final List<String> unAckAccountList;

    public TeamMsgAckInfo(String teamId, String msgId, List<String> ackAccountList, List<String> unAckAccountList) {
        this.teamId = teamId;
        this.msgId = msgId;
        this.ackAccountList = new ArrayList<>(ackAccountList);
        this.unAckAccountList = new ArrayList<>(unAckAccountList);
    }

    public String getTeamId() { return teamId; }

    public String getMsgId() { return msgId; }

    public List<String> getAckAccountList() { return ackAccountList; }

    public List<String> getUnAckAccountList() { return unAckAccountList; }

    public int getAckCount() { return ackAccountList.size(); }

    public int getUnAckCount() { return unAckAccountList.size(); }
}
