/*
 * Caches each presenter_change message as a PresenterChangeSignal, setting the presenter id when
 * presenter_id is present, and returns the cached signals between the indices
 * SignalUtil.searchSignal gives for from and to. clear empties the list.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PresenterChangeSelector implements SignalSelector {


    private List<PresenterChangeSignal> dataList = new ArrayList<>();
    private static final String LP_ROOM_SERVER_PRESENTER_CHANGE = "presenter_change";

    @Override
    public void clear() {
        dataList.clear();
    }

    @Override
    public boolean doSelector(String event, int timestamp, JsonObject message) {

        switch (event) {

            case LP_ROOM_SERVER_PRESENTER_CHANGE:
                PresenterChangeSignal signal = new PresenterChangeSignal(message.toString(), timestamp, event);
                // A message without presenter_id is still stored, just without the id set.
                if (message.has("presenter_id")) {
                    signal.setPresenterId(message.get("presenter_id").getAsString());
                }
                dataList.add(signal);
                return true;
        }
        return false;
    }

    @Override
    public List<? extends Signal> slice(int from, int to) {
        int fromIndex = SignalUtil.searchSignal(dataList, from, false);
        int toIndex = SignalUtil.searchSignal(dataList, to, false);
        return SignalUtil.subList(dataList, fromIndex, toIndex);
    }


}
