/*
 * Caches every notice_change message in arrival order and answers slice with at most one notice,
 * the one SignalUtil.searchNearBySignal picks for to; from is not used. clear empties the cache.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * 公告
 */
public class NoticeSignalSelector implements SignalSelector {

    private static final String LP_ROOM_SERVER_NOTICE_CHANGE_RES = "notice_change";

    //缓存公告信号的副本
    private List<Signal> noticeSignals = new ArrayList<>();


    @Override
    public void clear() {
        noticeSignals.clear();
    }

    @Override
    public boolean doSelector(String event, int timestamp, JsonObject message) {
        switch (event) {
            case LP_ROOM_SERVER_NOTICE_CHANGE_RES:
                noticeSignals.add(new Signal(message.toString(), timestamp, event));
                return true;
        }
        return false;
    }

    @Override
    public List<? extends Signal> slice(int from, int to) {
        int noticeIndex = SignalUtil.searchNearBySignal(noticeSignals, to);
        // The index is checked against both bounds; outside them the result is the immutable
        // Collections.emptyList.
        if (noticeSignals.size() > noticeIndex && noticeIndex >= 0) {
            List<Signal> reslutList = new LinkedList<>();
            reslutList.add(noticeSignals.get(noticeIndex));
            return reslutList;
        }
        return Collections.emptyList();
    }

}
