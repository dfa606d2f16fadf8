// Stand-in for GrowingIO's SDK (not served): no-op analytics, written from this app's callers.
package com.growingio.android.sdk.collection;

import org.json.JSONObject;

/** Custom-event entry point; events are dropped. */
public class AbstractGrowingIO {
    private static final AbstractGrowingIO INSTANCE = new AbstractGrowingIO();

    public static AbstractGrowingIO getInstance() {
        return INSTANCE;
    }

    public AbstractGrowingIO track(String eventName, JSONObject variables) {
        return this;
    }
}
