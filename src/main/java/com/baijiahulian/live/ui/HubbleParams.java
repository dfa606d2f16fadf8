package com.baijiahulian.live.ui;

import java.util.HashMap;

/**
 * Parameters of the room's Hubble event reports.
 */
public class HubbleParams {
    public static HashMap<String, String> create() {
        return new HashMap<>();
    }
}
