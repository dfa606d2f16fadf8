/*
 * Keeps one shared list of LocalMessageObserver listeners and passes add-message and clear-history
 * events on to each of them. Registering and snapshotting are synchronized on the single instance.
 * Notifications loop over a snapshot taken under that lock, so a listener can register or
 * unregister during a callback without disturbing the loop.
 */
package com.netease.nim.uikit.business.session.helper;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the open message lists of messages added locally (not through the IM's observers), and of
 * cleared histories.
 */
public class MessageListPanelHelper {

    public interface LocalMessageObserver {
        void onAddMessage(IMMessage message);

        void onClearMessages(String account);
    }

    private static final MessageListPanelHelper INSTANCE = new MessageListPanelHelper();

    private final List<LocalMessageObserver> observers = new ArrayList<>();

    public static MessageListPanelHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Null is ignored, a second registration of the same observer keeps one entry, and removing an
     * absent observer does nothing.
     */
    public synchronized void registerObserver(LocalMessageObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    public void notifyAddMessage(IMMessage message) {
        // Callbacks run on the caller's thread, outside the lock.
        for (LocalMessageObserver o : copy()) {
            o.onAddMessage(message);
        }
    }

    public void notifyClearMessages(String account) {
        for (LocalMessageObserver o : copy()) {
            o.onClearMessages(account);
        }
    }

    private synchronized List<LocalMessageObserver> copy() {
        return new ArrayList<>(observers);
    }
}
