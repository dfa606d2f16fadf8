// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.search.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/** One message matching a search query, with the ranges of the query in its text. */
public class MsgIndexRecord {
    private final IMMessage message;
    private final String query;
    private final int count;

    public MsgIndexRecord(IMMessage message, String query, int count) {
        this.message = message;
        this.query = query;
        this.count = count;
    }

    public IMMessage getMessage() { return message; }

    public String getSessionId() { return message.getSessionId(); }

    public SessionTypeEnum getSessionType() { return message.getSessionType(); }

    public long getTime() { return message.getTime(); }

    public int getCount() { return count; }

    public String getQuery() { return query; }

    public String getText() { return message.getContent(); }

    public List<RecordHitInfo> cloneHitInfo() {
        List<RecordHitInfo> hits = new ArrayList<>();
        String text = getText();
        if (text == null || query == null || query.isEmpty()) return hits;
        String lower = text.toLowerCase();
        String q = query.toLowerCase();
        for (int i = lower.indexOf(q); i >= 0; i = lower.indexOf(q, i + q.length())) {
            hits.add(new RecordHitInfo(i, i + q.length() - 1)); // end is inclusive
        }
        return hits;
    }
}
