package com.netease.nim.demo.main.reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread counts the main screen's badges show: the contact badge (system messages) is told here and
 * passed to whoever listens.
 */
public class ReminderManager {

    /** Hears the contact badge's count. */
    public interface UnreadNumChangedCallback {
        void onContactUnreadNumChanged(int unread);
    }

    private static final ReminderManager instance = new ReminderManager();

    public static ReminderManager getInstance() {
        return instance;
    }

    private final List<UnreadNumChangedCallback> callbacks = new ArrayList<>();
    private int contactUnreadNum;

    public int getContactUnreadNum() {
        return contactUnreadNum;
    }

    public void updateContactUnreadNum(int unreadNum) {
        contactUnreadNum = unreadNum;
        for (UnreadNumChangedCallback cb : new ArrayList<>(callbacks)) {
            cb.onContactUnreadNumChanged(unreadNum);
        }
    }

    public void registerUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        if (!callbacks.contains(cb)) callbacks.add(cb);
    }

    public void unregisterUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        callbacks.remove(cb);
    }
}
