/*
 * Opens chat screens and profile pages through ARouter paths and registers the view holders of the
 * app's own message attachments. A one-to-one chat first resolves the account's user info, which
 * may complete later in a callback, and picks the service-number, system-number or ordinary chat
 * path from it; a team chat goes straight to its path. Both reach one private builder that sets
 * the same extras and flags. init has to run before any chat shows these attachments, or their
 * rows have no registered holder.
 */
package com.netease.nim.demo.session;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.demo.session.extension.AVCallCreateAttachment;
import com.netease.nim.demo.session.extension.AVCallP2PAttachment;
import com.netease.nim.demo.session.extension.AVCallTeamAttachment;
import com.netease.nim.demo.session.extension.EmoticonAttachment;
import com.netease.nim.demo.session.extension.MarkdownAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.demo.session.viewholder.MsgViewHolderPicturesWithText;
import com.netease.nim.demo.session.viewholder.MsgViewHolderMarkdown;
import com.netease.nim.demo.session.viewholder.MsgViewHolderEmoticon;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.extension.ReactiveCardAttachment;
import com.netease.nim.demo.session.extension.StickerAttachment;
import com.netease.nim.demo.session.viewholder.MsgViewHolderReactiveCard;
import com.netease.nim.demo.session.viewholder.MsgViewHolderSticker;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderMultiRetweet;
import com.netease.nim.demo.session.extension.LinkAttachment;
import com.netease.nim.demo.session.extension.RedPacketAttachment;
import com.netease.nim.demo.session.extension.RedPacketOpenedAttachment;
import com.netease.nim.demo.session.extension.ServiceNumAttachment;
import com.netease.nim.demo.session.extension.SysCardAttachment;
import com.netease.nim.demo.session.viewholder.MsgViewHolderRedPacket;
import com.netease.nim.demo.session.viewholder.MsgViewHolderServiceNum;
import com.netease.nim.demo.session.viewholder.MsgViewHolderSysCard;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLink;
import com.netease.nim.demo.session.viewholder.MsgViewHolderOpenRedPacket;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAVCallCreate;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAVCallP2P;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAVCallTeam;
import com.netease.nim.demo.session.viewholder.MsgViewHolderFile;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Opens chats: a P2P chat (the service or system number screen for those accounts), a team chat,
 * or a colleague's home page.
 */
public class SessionHelper {

    /** Registers the view holders of the app's own attachments (called once at start). */
    public static void init() {
        // Each line pairs an attachment class with the holder that draws it, so rows of that
        // attachment are built by that holder.
        MsgViewHolderFactory.register(FileAttachment.class, MsgViewHolderFile.class);
        MsgViewHolderFactory.register(LinkAttachment.class, MsgViewHolderLink.class);
        MsgViewHolderFactory.register(RedPacketOpenedAttachment.class, MsgViewHolderOpenRedPacket.class);
        MsgViewHolderFactory.register(RedPacketAttachment.class, MsgViewHolderRedPacket.class);
        MsgViewHolderFactory.register(ServiceNumAttachment.class, MsgViewHolderServiceNum.class);
        MsgViewHolderFactory.register(SysCardAttachment.class, MsgViewHolderSysCard.class);
        MsgViewHolderFactory.register(AVCallCreateAttachment.class, MsgViewHolderAVCallCreate.class);
        MsgViewHolderFactory.register(AVCallP2PAttachment.class, MsgViewHolderAVCallP2P.class);
        MsgViewHolderFactory.register(AVCallTeamAttachment.class, MsgViewHolderAVCallTeam.class);
        MsgViewHolderFactory.register(EmoticonAttachment.class, MsgViewHolderEmoticon.class);
        MsgViewHolderFactory.register(MarkdownAttachment.class, MsgViewHolderMarkdown.class);
        MsgViewHolderFactory.register(PicturesWithTextAttachment.class, MsgViewHolderPicturesWithText.class);
        MsgViewHolderFactory.register(MultiRetweetAttachment.class, MsgViewHolderMultiRetweet.class);
        MsgViewHolderFactory.register(StickerAttachment.class, MsgViewHolderSticker.class);
        MsgViewHolderFactory.register(ReactiveCardAttachment.class, MsgViewHolderReactiveCard.class);
    }

    public static void startP2PSession(Context context, String account) {
        // Defaults: back goes to the caller, no anchor, not from search.
        startP2PSession(context, account, false, null, false);
    }

    /**
     * @param backToSessionListTab back from the chat goes to the message tab
     * @param anchor               the message the chat opens at, or null for the latest
     * @param isFromSearch         the chat was opened from a search result
     */
    public static void startP2PSession(Context context, String account, boolean backToSessionListTab, IMMessage anchor, boolean isFromSearch) {
        // the screen (and the chat's title) comes from the account's info: fetched first when not cached
        NimUIKit.getUserInfoProvider().getUserInfo(account, (success, info, code) -> {
            // The ordinary chat path, kept when the info is missing or not a SessionListBean.
            String path = "/message/p2p";
            if (info instanceof SessionListBean) {
                SessionListBean bean = (SessionListBean) info;
                // Service number is checked first, so an account flagged as both opens the
                // service-number screen.
                if (bean.isServiceNum()) {
                    path = "/message/SERVICENUM";
                } else if (bean.isSystemNum()) {
                    path = "/message/SYSTEMNUM";
                }
            }
            // Runs inside the callback whatever success is, so a failed lookup still opens the
            // ordinary chat path.
            start(context, path, account, SessionTypeEnum.P2P, backToSessionListTab, anchor, isFromSearch);
        });
    }

    public static void startTeamSession(Context context, String teamId) {
        startTeamSession(context, teamId, false, null, false);
    }

    public static void startTeamSession(Context context, String teamId, boolean backToSessionListTab, IMMessage anchor, boolean isFromSearch) {
        // Teams need no lookup; every team opens the same chat path.
        start(context, "/message/team/chat", teamId, SessionTypeEnum.Team, backToSessionListTab, anchor, isFromSearch);
    }

    private static void start(Context context, String path, String account, SessionTypeEnum type,
                              boolean backToSessionListTab, IMMessage anchor, boolean isFromSearch) {
        // CLEAR_TOP with SINGLE_TOP reuses a chat screen already on the back stack instead of
        // stacking a new one.
        Postcard postcard = ARouter.getInstance().build(path)
                .withString(Extras.EXTRA_ACCOUNT, account)
                .withSerializable(Extras.EXTRA_TYPE, type)
                .withBoolean(Extras.EXTRA_BACK_TO_SESSION_LIST_TAB, backToSessionListTab)
                .withBoolean(Extras.EXTRA_IS_FROM_SEARCH, isFromSearch)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (anchor != null) {
            // Added only when present, so the screen sees no anchor extra at all rather than a
            // null one.
            postcard.withSerializable(Extras.EXTRA_ANCHOR, anchor);
        }
        postcard.navigation(context);
    }

    /** A colleague's home page. */
    public static void startHomePage(Context context, String imCode) {
        ARouter.getInstance().build("/me/personal/homepage")
                .withString("friendDisplayNumber", imCode)
                .navigation(context);
    }

    /** The chat with one's own account. */
    public static boolean isMyselfSession(String sessionId) {
        // False for a null session id, and false whenever NimUIKit holds no account.
        return sessionId != null && sessionId.equals(NimUIKit.getAccount());
    }
}
