/*
 * Collects room signals about users into two lists, in the order they arrive, and cuts them by
 * time. doSelector puts user_in and user_out events, each with the user id read from its payload,
 * into one list and user_count_change events into another. slice and getAllUsers then read those
 * lists through SignalUtil, and clear empties both.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserSignalSelector implements SignalSelector {

    private static final String LP_ROOM_SERVER_USER_IN            = "user_in";
    private static final String LP_ROOM_SERVER_USER_OUT           = "user_out";
    private static final String LP_ROOM_SERVER_USER_COUNT_CHANGE  = "user_count_change";

    /**
     * 用户进出信令
     */
    private List<UserSignal> usersSignals = new ArrayList<>();

    /**
     * 用户数变化信令
     */
    private List<Signal> userCountSignals = new ArrayList<>();


    /**
     * 处理User Signal存播放器
     */
    @Override
    public boolean doSelector(String event, int opTime, JsonObject js) {
        // A user_in payload must hold a user object, and that object's id is read as a long; a
        // payload without the user key is rejected with false and nothing is stored.
        if (LP_ROOM_SERVER_USER_IN.equals(event)) {

            UserSignal us = new UserSignal(js.toString(), opTime, event);
            if (!js.has("user"))
                return false;
            us.setUserId(js.get("user").getAsJsonObject().get("id").getAsLong());

            usersSignals.add(us);

            return true;

        } else if (LP_ROOM_SERVER_USER_OUT.equals(event)) {

            UserSignal us = new UserSignal(js.toString(), opTime, event);
            // user_out carries the id flat in user_id, not inside a user object.
            if (!js.has("user_id"))
                return false;

            us.setUserId(js.get("user_id").getAsLong());

            usersSignals.add(us);

            return true;

        } else if (LP_ROOM_SERVER_USER_COUNT_CHANGE.equals(event)){

            // Count changes have no user id, so a plain Signal is kept and no payload key is
            // checked.
            Signal us = new Signal(js.toString(), opTime, event);

            userCountSignals.add(us);

            return true;

        }
        // Any other event name is left untouched; false marks it as not taken by this selector.
        return false;
    }

    @Override
    public List<? extends Signal> slice(int startTime, int endTime) {
        int si, ei;
        // Both bounds come from SignalUtil.searchSignal over the user list, and SignalUtil.subList
        // takes the range between the two indexes.
        si = SignalUtil.searchSignal(usersSignals, startTime, false);
        ei = SignalUtil.searchSignal(usersSignals, endTime, false);

        List<UserSignal> tmpUsersSignals = SignalUtil.subList(usersSignals, si, ei);

        List<Signal> tmpUserCountSignals= new LinkedList<>();

        // Only one count signal goes into the slice: the one SignalUtil.searchNearBySignal picks
        // for endTime. The size check keeps an index at or past the end from being read.
        ei = SignalUtil.searchNearBySignal(userCountSignals, endTime);
        if (userCountSignals.size() > ei){
            tmpUserCountSignals.add(userCountSignals.get(ei));
        }

        // Result order: the count signal, if there is one, comes first, followed by the user in
        // and out signals.
        tmpUserCountSignals.addAll(tmpUsersSignals);

        return tmpUserCountSignals;

    }

    @Override
    public void clear() {

        usersSignals.clear();
        userCountSignals.clear();

    }

    /**
     * 获取截至endTime之前的所有用户信息
     */
    public List<? extends Signal> getAllUsers(int endTime) {

        List<UserSignal> tmpSignals= new LinkedList<>();

        int si, ei;

        // A start bound of -1 lies below any non-negative time, so the range is meant to run from
        // the start of the user list up to endTime.
        si = SignalUtil.searchSignal(usersSignals, -1, false);
        ei = SignalUtil.searchSignal(usersSignals, endTime, false);

        List<UserSignal> tmp = SignalUtil.subList(usersSignals, si, ei);

        // The elements are copied into a new LinkedList, so the caller gets its own list, not the
        // one subList returned.
        tmpSignals.addAll(tmp);

        return tmpSignals;
    }

}
