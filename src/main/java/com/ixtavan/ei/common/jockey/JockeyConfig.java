/*
 * Collects, in one shared static list, the event class names that modules register, and returns
 * them as a new array on each call. A null or empty registration is ignored, and duplicates are
 * kept.
 */
package com.ixtavan.ei.common.jockey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JockeyConfig {

    private static List<String> JockeyActionsPackages = new ArrayList<>();

    public static String[] getJockeyEvents() {
        String[] events = new String[JockeyActionsPackages.size()];
        JockeyActionsPackages.toArray(events);
        return events;
    }

    /**
     * 各模块向外注册jockey事件行为
     */
    public static void registerJockeyEvents(String[] event) {
        if (event == null || event.length == 0) return;
        JockeyActionsPackages.addAll(Arrays.asList(event));
    }

}
