package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.user.RemarkPersonBean;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

/**
 * Names and states of users, from the user info provider's SessionListBean and the remark names.
 */
public class UserInfoHelper {

    /** hrStatus of a colleague who has left. */
    private static final String HR_STATUS_RESIGNED = "I";

    private static SessionListBean bean(String account) {
        if (account == null) {
            return null;
        }
        UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
        return info instanceof SessionListBean ? (SessionListBean) info : null;
    }

    /** Remark name, else the user's name, else the account. */
    public static String getUserName(String account) {
        SessionListBean bean = bean(account);
        if (bean == null) {
            return account;
        }
        RemarkPersonBean remark = AuthManager.Companion.getInstance().getRemarkHashMap().get(bean.getDisplayNumber());
        if (remark != null && !TextUtils.isEmpty(remark.getRemarkName())) {
            return remark.getRemarkName();
        }
        return TextUtils.isEmpty(bean.getName()) ? account : bean.getName();
    }

    /** "我" for the signed-in account, else getUserName. */
    public static String getUserNameEx(String account) {
        return getUserDisplayNameEx(account, "我");
    }

    public static String getUserDisplayNameEx(String account, String me) {
        if (account != null && account.equals(NimUIKit.getAccount())) {
            return me;
        }
        return getUserName(account);
    }

    /** The user's own name, without the remark. */
    public static String getUserRealName(String account) {
        SessionListBean bean = bean(account);
        return bean == null || TextUtils.isEmpty(bean.getName()) ? account : bean.getName();
    }

    /** Title of a chat: the peer's name, or the team's name. */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.P2P) {
            return getUserName(id);
        } else if (sessionType == SessionTypeEnum.Team) {
            return TeamHelper.getTeamName(id);
        }
        return id;
    }

    public static String getUserDisplayNumber(String account) {
        SessionListBean bean = bean(account);
        return bean == null ? null : bean.getDisplayNumber();
    }

    public static String getMyselfRealName() {
        return AuthManager.Companion.getInstance().getCurrentUserInfo().getName();
    }

    public static String getMyselfAvatar() {
        return AuthManager.Companion.getInstance().getCurrentUserInfo().getAvatar();
    }

    public static boolean isUserResignationByHrStatus(String hrStatus) {
        return HR_STATUS_RESIGNED.equals(hrStatus);
    }

    public static boolean isUserResignationByAccount(String account) {
        SessionListBean bean = bean(account);
        return bean != null && isUserResignationByHrStatus(bean.getHrStatus());
    }

    /** A P2P message to a colleague who has left. */
    public static boolean isUserResignationByMsg(IMMessage message) {
        return message != null && message.getSessionType() == SessionTypeEnum.P2P
                && isUserResignationByAccount(message.getSessionId());
    }

    /** A P2P session with a colleague (not a service, system or robot account). */
    public static boolean isSessionWithPerson(IMMessage message) {
        if (message == null || message.getSessionType() != SessionTypeEnum.P2P) {
            return false;
        }
        SessionListBean bean = bean(message.getSessionId());
        return bean == null || bean.isPerson();
    }

    /** The colleague has activated the app (unknown users count as active). */
    public static boolean isUserActiveStatusByAccount(String account) {
        SessionListBean bean = bean(account);
        return bean == null || bean.getActivated();
    }

    public static List<Integer> getUserMedalList(String account) {
        SessionListBean bean = bean(account);
        return bean == null ? null : bean.getMedals();
    }
}
