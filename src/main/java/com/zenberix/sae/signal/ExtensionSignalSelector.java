/*
 * Caches every quick_stats_update message as a Signal in arrival order and returns the cached ones
 * between the indices searched for two timestamps; clear empties the cache.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ExtensionSignalSelector implements SignalSelector {

    private static final String LP_QUICK_STATS_UPDATE = "quick_stats_update";
    private List<Signal> extensionSignals = new ArrayList<>();

    @Override
    public void clear() {
        extensionSignals.clear();
    }

    @Override
    public boolean doSelector(String event, int timestamp, JsonObject message) {

        switch (event) {

            case LP_QUICK_STATS_UPDATE:
                Signal signal = new Signal(message.toString(), timestamp, event);
                extensionSignals.add(signal);
                return true;
        }
        return false;
    }

    @Override
    public List<? extends Signal> slice(int from, int to) {
        // A negative from returns a new empty list without searching, so a slice starting before 0
        // yields no stats.
        if (from < 0) {
            return new ArrayList<>();
        }
        int fromIndex = SignalUtil.searchSignal(extensionSignals, from, false);
        int toIndex = SignalUtil.searchSignal(extensionSignals, to, false);
        return SignalUtil.subList(extensionSignals, fromIndex, toIndex);
    }


}
