package com.netease.nim.uikit.api.model.robot;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * IM robots by account.
 */
public interface RobotInfoProvider {
    /** The robot with this account, or null when the account is no robot. */
    UserInfo getRobotByAccount(String account);
}
