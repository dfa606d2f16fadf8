package com.zenberix.livecore.launch;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which first-time launch events (first active user, first frame...) have run, so each
 * is reported once per room entry.
 */
public class LaunchQueueExecuteProxy {

    private static final LaunchQueueExecuteProxy instance = new LaunchQueueExecuteProxy();

    private final Set<String> executed = new HashSet<>();

    public static LaunchQueueExecuteProxy getInstance() {
        return instance;
    }

    public synchronized boolean isExecuted(String key) {
        return executed.contains(key);
    }

    public synchronized void execute(String key) {
        executed.add(key);
    }

    public synchronized void reset() {
        executed.clear();
    }
}
