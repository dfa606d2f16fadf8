package com.zenberix.livecore.utils;

import com.zenberix.livecore.models.LPKVModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcast keys the room passes on to its UI; their cached values are asked for at launch.
 */
public class LPBroadcastWhiteListUtil {
    private static final String[] KEYS = {"cloud_record", "custom_webpage", "class_switch", "announcement"};

    public static List<LPKVModel> getList() {
        List<LPKVModel> list = new ArrayList<>();
        for (String key : KEYS) {
            list.add(new LPKVModel(key));
        }
        return list;
    }
}
