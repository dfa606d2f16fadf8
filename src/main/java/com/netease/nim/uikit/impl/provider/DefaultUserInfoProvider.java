package com.netease.nim.uikit.impl.provider;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * User info by account: a cache in front of a loader. The loader fetches the infos of accounts the
 * cache lacks (by default the IM's user service; the app sets one that reads its session info);
 * each fetch fills the cache and tells the user info observers which accounts changed.
 */
@SuppressWarnings("unchecked")
public class DefaultUserInfoProvider<T extends UserInfo> implements IUserInfoProvider<T> {

    /** Fetches the infos of accounts. */
    public interface Loader {
        void load(List<String> accounts, SimpleCallback<List<? extends UserInfo>> callback);
    }

    private final Map<String, T> cache = new HashMap<>();
    private final Set<String> loading = new HashSet<>();
    private Loader loader = (accounts, callback) ->
            NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<UserInfo>>() {
                @Override
                public void onResult(int code, List<UserInfo> result, Throwable exception) {
                    callback.onResult(code == ResponseCode.RES_SUCCESS, result, code);
                }
            });

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    public synchronized void put(T info) {
        if (info != null && info.getAccount() != null) {
            cache.put(info.getAccount(), info);
        }
    }

    public synchronized void clear() {
        cache.clear();
        loading.clear();
    }

    @Override
    public T getUserInfo(String account) {
        if (account == null) {
            return null;
        }
        T info;
        synchronized (this) {
            info = cache.get(account);
        }
        if (info == null) {
            fetch(Collections.singletonList(account), null);
        }
        return info;
    }

    @Override
    public List<T> getUserInfo(List<String> accounts) {
        List<T> infos = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        synchronized (this) {
            for (String account : accounts) {
                T info = cache.get(account);
                if (info != null) {
                    infos.add(info);
                } else {
                    missing.add(account);
                }
            }
        }
        if (!missing.isEmpty()) {
            fetch(missing, null);
        }
        return infos;
    }

    @Override
    public void getUserInfo(String account, SimpleCallback<T> callback) {
        T info;
        synchronized (this) {
            info = cache.get(account);
        }
        if (info != null) {
            callback.onResult(true, info, ResponseCode.RES_SUCCESS);
        } else {
            getUserInfoAsync(account, callback);
        }
    }

    @Override
    public void getUserInfoAsync(final String account, final SimpleCallback<T> callback) {
        fetch(Collections.singletonList(account), (success, result, code) -> {
            if (callback != null) {
                T info = result == null || result.isEmpty() ? null : result.get(0);
                callback.onResult(success && info != null, info, code);
            }
        });
    }

    @Override
    public void getUserInfoAsync(List<String> accounts, SimpleCallback<List<T>> callback) {
        fetch(accounts, callback);
    }

    private void fetch(final List<String> accounts, final SimpleCallback<List<T>> callback) {
        synchronized (this) {
            // without a callback only accounts not already on their way are asked for
            if (callback == null) {
                List<String> fresh = new ArrayList<>();
                for (String a : accounts) {
                    if (loading.add(a)) {
                        fresh.add(a);
                    }
                }
                if (fresh.isEmpty()) {
                    return;
                }
                fetchNow(fresh, null);
                return;
            }
            loading.addAll(accounts);
        }
        fetchNow(accounts, callback);
    }

    private void fetchNow(final List<String> accounts, final SimpleCallback<List<T>> callback) {
        loader.load(new ArrayList<>(accounts), (success, result, code) -> {
            List<T> infos = new ArrayList<>();
            List<String> changed = new ArrayList<>();
            synchronized (DefaultUserInfoProvider.this) {
                loading.removeAll(accounts);
                if (success && result != null) {
                    for (UserInfo info : result) {
                        if (info != null && info.getAccount() != null) {
                            cache.put(info.getAccount(), (T) info);
                            changed.add(info.getAccount());
                            infos.add((T) info);
                        }
                    }
                }
            }
            if (!changed.isEmpty()) {
                NimUIKit.getUserInfoObservable().notifyUserInfoChanged(changed);
            }
            if (callback != null) {
                callback.onResult(success, infos, code);
            }
        });
    }
}
