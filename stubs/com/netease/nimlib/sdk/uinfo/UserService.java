// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

public interface UserService {
    UserInfo getUserInfo(String account);

    List<UserInfo> getUserInfoList(List<String> accounts);

    InvocationFuture<List<UserInfo>> fetchUserInfo(List<String> accounts);
}
