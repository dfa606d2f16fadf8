package com.netease.nim.uikit.api.model.user;

import java.util.List;

/**
 * Told which accounts' user info changed.
 */
public interface UserInfoObserver {
    void onUserInfoChanged(List<String> accounts);
}
