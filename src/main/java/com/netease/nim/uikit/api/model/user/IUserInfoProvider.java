package com.netease.nim.uikit.api.model.user;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

/**
 * User info for accounts: cached lookups and asynchronous fetches.
 */
public interface IUserInfoProvider<T extends UserInfo> {
    /** The cached info, or null (a fetch is then started). */
    T getUserInfo(String account);

    List<T> getUserInfo(List<String> accounts);

    /** The cached info at once, or a fetch and then the callback. */
    void getUserInfo(String account, SimpleCallback<T> callback);

    void getUserInfoAsync(String account, SimpleCallback<T> callback);

    void getUserInfoAsync(List<String> accounts, SimpleCallback<List<T>> callback);
}
