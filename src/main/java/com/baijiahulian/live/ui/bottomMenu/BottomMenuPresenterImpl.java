/*
 * Implements the bottom menu presenter by forwarding to the LiveActivity set through setRouter and
 * to its live room. Almost every method checks the router first, so before setRouter or after
 * destroy() actions do nothing, boolean queries return false and getClientType falls back to
 * Gaotu. Shortcut replies flow from the router's array into a filtered list handed to the view.
 * Sending a chat message then refreshes the view's menu state.
 */
package com.baijiahulian.live.ui.bottomMenu;

import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.activity.LiveActivity;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BottomMenuPresenterImpl implements BottomMenuPresenter {

    private BottomMenuView view;
    private LiveActivity router;

    public BottomMenuPresenterImpl(BottomMenuView view) {
        this.view = view;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public boolean isSelfForbidden() {
        if (router == null)
            return false;
        // A personal forbid counts only when the activity does not mark this user exempt;
        // isForbidden applies the same exemption to the whole-class flag.
        return !router.isForbidExempt() && router.getLiveRoom().getSelfForbidStatus();
    }

    @Override
    public void showTip(String tip) {
        if (router != null)
            router.showMessage(tip);
    }

    @Override
    public void setChatEnabled(boolean chatEnabled) {
        if (router != null) {
            router.setChatEnabled(chatEnabled);
        }
    }

    @Override
    public void showShortcutReplies() {

        // Null entries are dropped, and the view is called even with an empty list; for example,
        // {"ok", null} gives ["ok"], and without a router the list stays empty.
        List<String> replyList = new ArrayList<>();
        String[] strings = getShortcutReplies();
        if (strings != null && strings.length > 0) {
            for (int i = 0; i < strings.length; i++) {
                if (strings[i] != null) {
                    replyList.add(strings[i]);
                }
            }
        }

        if (view != null) {
            view.showShortcutReplies(replyList);
        }
    }

    @Override
    public void openConsultIframe(String url) {

        if (router != null) {
            router.openIframe(url);
        }
    }

    // 语音
    @Override
    public void openSpeakMode() {
        if (router != null) {
            router.openSpeakMode();
        }
    }

    // 录课
    @Override
    public void startRecord() {
        if (router != null) {
            router.startRecord();

            // The dot event is marked only after startRecord has been forwarded, and only when a
            // router is set.
            router.getLiveRoom().markDotEvent();
        }
    }

    public String[] getShortcutReplies() {
        if (router != null) {
            return router.getShortcutReply();
        }
        return null;
    }

    @Override
    public boolean isClassStarted2() {
        if (router == null)
            return false;
        return router.getLiveRoom().isClassStarted();
    }

    @Override
    public boolean isForbidden() {
        if (router == null)
            return false;
        return !router.isForbidExempt() && router.getLiveRoom().getForbidStatus();
    }

    @Override
    public boolean isToolEnabled() {
        if (router == null)
            return false;
        return router.isToolEnabled();
    }

    @Override
    public void openRankIframe(String url) {
        if (router != null) {
            // The bottom menu is hidden before the rank iframe opens, whereas openConsultIframe
            // opens its iframe without hiding it.
            router.hideBottomMenu();
            router.openIframe(url);
        }
    }

    @Override
    public void reportClick(String type) {
        if (router != null) {
            router.getLiveRoom().getHubbleManager().onClickReport(type);
        }
    }

    @Override
    public boolean isLiveEnded() {
        return router != null && router.isLiveEnded();
    }

    @Override
    public void commonClickReport(HashMap<String, String> reportParams) {
        if (router != null) {
            router.commonClickReport(reportParams);
        }
    }

    @Override
    public void destroy() {
        // Only the router is dropped; the view reference is kept, so sendChatMessage can still
        // refresh the view.
        this.router = null;
    }

    @Override
    public void markRepeatClick() {
        if (router != null) {
            router.getLiveRoom().markDotTypeRepeatEvent();
        }
    }

    @Override
    public LiveConstants.ClientType getClientType() {
        if (router != null) {
            return router.getClientType();
        }
        // Without a router the client counts as Gaotu, which makes the fragment take its non-Gsx
        // branch.
        return LiveConstants.ClientType.Gaotu;
    }

    @Override
    public boolean getCloudRecordStatus() {
        return router != null && router.getLiveRoom().getCloudRecordStatus();
    }

    @Override
    public boolean isLiveRunning() {
        return router != null && router.isLiveRunning();
    }

    @Override
    public void refreshRoom() {
        if (router != null) {
            router.refreshRoom();
        }
    }

    @Override
    public void setRouter(BaseRouter router) {
        // The cast requires the router to be a LiveActivity; any other BaseRouter throws
        // ClassCastException here.
        this.router = (LiveActivity) router;
    }

    @Override
    public void openGaotuPage(String url) {
        if (router != null) {
            router.openGaotuPage(url);
        }
    }

    @Override
    public void sendChatMessage(String msg) {
        if (router != null) {
            router.getLiveRoom().getChatVM().sendMessage(msg);
        }
        // The view is refreshed even without a router; refreshMenuState toggles the menu, which
        // closes it after a reply was picked from the open menu.
        if (view != null) {
            view.refreshMenuState();
        }
    }

    // 设置页面
    @Override
    public void openSettings() {
        if (router != null) {
            router.openSettings();
        }
    }
}
