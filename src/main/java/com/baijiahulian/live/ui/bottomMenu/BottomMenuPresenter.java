/*
 * Contract the bottom menu fragment calls for everything outside its own views: forbid and
 * live-state queries, navigation to pages and iframes, recording, chat sending and analytics
 * reports. Shortcut replies are requested with showShortcutReplies() and delivered back through
 * BottomMenuView. BasePresenter supplies the lifecycle and router methods implemented alongside
 * these.
 */
package com.baijiahulian.live.ui.bottomMenu;

import com.baijiahulian.live.ui.LiveConstants;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;

import java.util.HashMap;

public interface BottomMenuPresenter extends BasePresenter {

    // 是否个人被禁言
    boolean isSelfForbidden();

    // 显示提示
    void showTip(String tip);

    // 更新聊天状态
    void setChatEnabled(boolean chatEnabled);

    void showShortcutReplies();

    void openConsultIframe(String url);

    // 语音
    void openSpeakMode();

    // 录课
    void startRecord();

    boolean isClassStarted2();

    // 是否全体禁言
    boolean isForbidden();

    boolean isToolEnabled();

    void openRankIframe(String url);

    void reportClick(String type);

    boolean isLiveEnded();

    void commonClickReport(HashMap<String, String> reportParams);

    // 标记重复点击 打点
    void markRepeatClick();

    // 获取直播客户端类型
    LiveConstants.ClientType getClientType();

    // 是否支持录课
    boolean getCloudRecordStatus();

    boolean isLiveRunning();

    // 刷新房间
    void refreshRoom();

    void openGaotuPage(String url);

    void sendChatMessage(String msg);

    // 设置页面
    void openSettings();
}
