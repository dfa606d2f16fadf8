package com.valravia.hubble.sdk.mananger;

import com.valravia.hubble.sdk.model.Message;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Numbers the events of this run (req_idx), so the collector can tell lost ones.
 */
public class NetNumberManager {
    private static final AtomicLong NUMBER = new AtomicLong();

    public static void addNetNumberForMessage(HashMap<String, String> params) {
        if (params != null) params.put("req_idx", String.valueOf(NUMBER.incrementAndGet()));
    }

    /**
     * The net entity (request info of the caller) goes with the event as its extra params.
     */
    public static void addNetNumberForMessage(Message message, HashMap<String, String> netEntity) {
        if (message == null) return;
        HashMap<String, String> extra = netEntity == null ? new HashMap<String, String>() : new HashMap<>(netEntity);
        addNetNumberForMessage(extra);
        message.setExtraParam(extra);
    }
}
