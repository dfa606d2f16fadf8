/*
 * Holds observers in a list guarded by the instance lock and passes change notices to them on the
 * main thread. Registering an observer twice still keeps one entry, and a null observer is
 * ignored.
 */
package com.netease.nim.uikit.api.model.user;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the UserInfoObservers and tells them, on the main thread, which accounts changed.
 */
public class UserInfoObservable {
    private final List<UserInfoObserver> observers = new ArrayList<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public synchronized void registerObserver(UserInfoObserver observer, boolean register) {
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

    public synchronized void notifyUserInfoChanged(final List<String> accounts) {
        // The list is copied while the lock is held, so observers added or removed afterwards,
        // even during the posted loop, do not change who gets this notice.
        final List<UserInfoObserver> copy = new ArrayList<>(observers);
        uiHandler.post(() -> {
            for (UserInfoObserver o : copy) {
                o.onUserInfoChanged(accounts);
            }
        });
    }
}
