/*
 * Common contract for selectors that cache timestamped room signals and return slices by time.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.List;

public interface SignalSelector {
    void clear();
    boolean doSelector(String event, int timestamp, JsonObject message);
    List<? extends Signal> slice(int from, int to);
}
