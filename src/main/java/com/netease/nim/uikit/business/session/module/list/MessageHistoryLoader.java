/*
 * Loads older messages of one chat session from the cloud, a batch at a time, and hands them to
 * the message list panel. pullHistoryMessage picks the route: all-member teams use a type-filtered
 * pull, other teams first look up the current user's member record to pick a visibility rule
 * (everything, only since joining, or from three days before joining), and other sessions pull
 * everything. Each pull starts from anchor(), so every batch continues past the oldest message
 * already shown. A non-empty result is reversed, passed to quick-comment, receipt and time-label
 * updates, then appended through the adapter; the refresh layout is finished on every outcome.
 */
package com.netease.nim.uikit.business.session.module.list;

import com.ixtavan.ei.library.config.AppConfig;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.TimeUtil;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MessageHistoryLoader {
    protected static final String TAG = "MessageLoader-history";

    private final MessageListPanelExBase messageListPanelExBase;
    private final RefreshLayout refreshLayout;
    /**
     * Fallback starting point, used only while the panel's list is still empty.
     */
    private final IMMessage anchor;

    private final SessionTypeEnum sessionType;
    private final String sessionId;

    /**
     * Batch size, read once from the UIKit options when the loader is built.
     */
    private final int messageCountLoadOnce = NimUIKitImpl.getOptions().messageCountLoadOnce;

    public MessageHistoryLoader(MessageListPanelExBase messageListPanelExBase, RefreshLayout refreshLayout, IMMessage anchor) {
        this.messageListPanelExBase = messageListPanelExBase;
        this.refreshLayout = refreshLayout;
        this.anchor = anchor;

        // For team sessions the container's account is the team id, as pullTeamMessage uses it.
        this.sessionType = messageListPanelExBase.container.sessionType;
        this.sessionId = messageListPanelExBase.container.account;
    }

    /**
     * Returns the message older history is pulled from: the panel's first item once anything is
     * shown, otherwise the constructor's anchor, or an empty message built for this session when
     * that is null.
     */
    private IMMessage anchor() {
        if (messageListPanelExBase.items.size() == 0) {
            return anchor != null ? anchor : MessageBuilder.createEmptyMessage(sessionId, sessionType, 0);
        } else {
            return messageListPanelExBase.items.get(0);
        }
    }

    /**
     * Only team sessions look at visibility settings; any other session type goes straight to the
     * unrestricted pull.
     */
    public void pullHistoryMessage() {
        if (sessionType == SessionTypeEnum.Team) {
            boolean isAllMemberTeam = MessageHelper.isAllMembersTeam(sessionId);
            if (isAllMemberTeam) {
                pullAllMemberTeamHistory();
            } else {
                pullTeamMessage();
            }
        } else {
            pullMsgInAllLook();
            Blog.i(TAG, "pullP2HistoryPMessage");
        }
    }

    /**
     * 拉取全员群历史消息
     */
    private void pullAllMemberTeamHistory() {
        // Only these six types are requested, so tip messages and any other type never come back
        // through this path.
        MsgTypeEnum[] typeEnums = {MsgTypeEnum.text, MsgTypeEnum.image, MsgTypeEnum.audio, MsgTypeEnum.video, MsgTypeEnum.file, MsgTypeEnum.custom};
        // Uses the same per-batch count as the field, but reads it from the options again.
        NIMClient.getService(MsgService.class)
                .pullMessageHistoryExType(anchor(), 0, NimUIKitImpl.getOptions().messageCountLoadOnce, QueryDirectionEnum.QUERY_OLD, typeEnums, true)
                .setCallback(
                        new RequestCallbackWrapper<List<IMMessage>>() {
                            @Override
                            public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                                Blog.i(TAG, "查询全员群云端历史消息 code=" + code);
                                if (code == ResponseCode.RES_SUCCESS && messages != null && !messages.isEmpty()) {
                                    Blog.i(TAG, "查询全员群云端历史消息 msg count=" + messages.size());
                                    boolean needScrollToBottom = false;   //首次进入滚动到底部
                                    // Checked before fetchMoreEnd adds the batch, since afterwards
                                    // the list is never empty and the first-load scroll would be
                                    // lost.
                                    if (messageListPanelExBase.items.isEmpty()) {  //首次进入拉取历史消息
                                        Blog.i(TAG, "pullMessageHistoryCallback needScrollToBottom");
                                        needScrollToBottom = true;
                                    }
                                    // Reverses in place, so every later step, including
                                    // updateRoamMsgHasMoreTag's use of element 0, sees the
                                    // reversed order.
                                    Collections.reverse(messages);
                                    queryQuickComment(messages);
                                    // Must run before fetchMoreEnd, because it prepends the batch
                                    // to the current items itself and would count the batch twice
                                    // otherwise.
                                    refreshReceiptTime(messages);
                                    updateShowTime(messages);
                                    messageListPanelExBase.getAdapter().fetchMoreEnd(messages, true);
                                    refreshLayout.finishRefresh();
                                    updateRoamMsgHasMoreTag(messages);
                                    if (needScrollToBottom) {
                                        messageListPanelExBase.scrollToBottom();
                                    }
                                } else {
                                    // Unlike pullMsgFinish, an empty or failed result here only
                                    // stops the refresh indicator and leaves the header text as it
                                    // was.
                                    refreshLayout.finishRefresh();
                                }
                            }
                        });
    }

    /**
     * 没有历史消息了
     */
    private void pullMsgFinish() {
        // An empty batch is still passed to fetchMoreEnd with the same flag as a real batch, and
        // the header then shows the no-more-messages string.
        messageListPanelExBase.getAdapter().fetchMoreEnd(new ArrayList<IMMessage>(), true);
        messageListPanelExBase.refreshHeaderTv.setText(AppConfig.INSTANCE.getApplication().getString(R.string.message_no_more));
        refreshLayout.finishRefresh();
        Blog.i(TAG, "pullMsgFinish");
    }

    /**
     * 查全部群消息
     */
    private void pullMsgInAllLook() {
        Blog.i(TAG, "pullMsgInAllLook anchor time:" + TimeUtil.getTimeFullString(anchor().getTime()));
        // Callers log first and then call anchor() again here; both calls return the same message
        // as long as the list does not change in between.
        NIMClient.getService(MsgService.class).pullMessageHistory(anchor(), messageCountLoadOnce, true).
                setCallback(pullMessageHistoryCallback);
    }

    /**
     * 查询入群时间前三天起的消息
     */
    private void pullMsgInThreeDay(String teamJoinTimeStr) {
        Blog.i(TAG, "pullMsgInThreeDay param in:" + teamJoinTimeStr);
        Date teamJoinTime;
        Date limitTime;
        try {
            // The join time is expected as epoch milliseconds in decimal text.
            teamJoinTime = new Date(Long.parseLong(teamJoinTimeStr));
            // The limit is three days of milliseconds (259,200,000) earlier; a join time of
            // 1,000,000,000,000 gives a limit of 999,740,800,000.
            limitTime = new Date(Long.parseLong(teamJoinTimeStr) - 3 * 24 * 60 * 60 * 1000L);
        } catch (Exception e) {
            // A join time that does not parse, such as the text "null" from getJoinTeamTime, sets
            // both dates to now, so the pull is bounded at the current time rather than ending
            // history.
            teamJoinTime = new Date();
            limitTime = new Date();
            e.printStackTrace();
        }
        NIMClient.getService(MsgService.class).
                pullMessageHistoryEx(anchor(), limitTime.getTime(), messageCountLoadOnce,
                        QueryDirectionEnum.QUERY_OLD, true).setCallback(pullMessageHistoryCallback);
        Blog.i(TAG, "pullMsgInThreeDay " +
                "jointTeamTime:" + TimeUtil.getTimeFullString(teamJoinTime.getTime()) +
                " limitTime:" + TimeUtil.getTimeFullString(limitTime.getTime()));
    }

    /**
     * 只能看入群之后的消息
     */
    private void pullMsgNotLook(String teamJoinTimeStr) {
        Blog.i(TAG, "pullMsgNotLook param in:" + teamJoinTimeStr);
        // Here a join time that does not parse ends history at once through pullMsgFinish, instead
        // of falling back to the current time as the three-day path does.
        try {
            Date teamJoinTime = new Date(Long.parseLong(teamJoinTimeStr));
            NIMClient.getService(MsgService.class)
                    .pullMessageHistoryEx(anchor(), teamJoinTime.getTime(), messageCountLoadOnce,
                            QueryDirectionEnum.QUERY_OLD, true)
                    .setCallback(pullMessageHistoryCallback);
        } catch (Exception e) {
            pullMsgFinish();
            e.printStackTrace();
        }
    }

    /**
     * 历史消息回调
     */
    private final RequestCallbackWrapper<List<IMMessage>> pullMessageHistoryCallback = new RequestCallbackWrapper<List<IMMessage>>() {
        @Override
        public void onResult(int code, List<IMMessage> list, Throwable tr) {
            Blog.i(TAG, "pullMessageHistoryCallback onResult code->" + code);
            // A successful but empty result is handled as failure, which shows the
            // no-more-messages header.
            if (code == ResponseCode.RES_SUCCESS && list != null && !list.isEmpty()) {
                onResultSuccess(list);
            } else {
                onResultFailed();
            }
        }

        // Does the same steps in the same order as the all-member team callback: capture the
        // first-load flag, reverse, then quick comments, receipts and time labels before
        // appending.
        private void onResultSuccess(List<IMMessage> list) {
            Blog.i(TAG, "pullMessageHistoryCallback onResultSuccess size:" + list.size());
            boolean needScrollToBottom = false;   //首次进入滚动到底部
            if (messageListPanelExBase.items.isEmpty()) {  //首次进入拉取历史消息
                Blog.i(TAG, "pullMessageHistoryCallback needScrollToBottom");
                needScrollToBottom = true;
            }
            Collections.reverse(list);
            queryQuickComment(list);
            refreshReceiptTime(list);
            updateShowTime(list);
            messageListPanelExBase.getAdapter().fetchMoreEnd(list, true);
            refreshLayout.finishRefresh();
            updateRoamMsgHasMoreTag(list);
            if (needScrollToBottom) {
                messageListPanelExBase.scrollToBottom();
            }
        }

        private void onResultFailed() {
            pullMsgFinish();
        }
    };

    /**
     * 云端拉取群聊记录
     */
    private void pullTeamMessage() {
        String teamID = sessionId;
        // Looks up only the current user's member record, whose extension holds the join time and
        // a per-member visibility setting.
        String currentAccount = NimUIKit.getAccount();
        NIMClient.getService(TeamService.class).queryTeamMember(teamID, currentAccount).
                setCallback(queryTeamMemberCallback);
        Blog.i(TAG, "pullTeamMessage" + " teamID:" + teamID + " currentAccount:" + currentAccount);
    }

    /**
     * 查询本人群成员信息回调
     */
    private RequestCallbackWrapper<TeamMember> queryTeamMemberCallback = new RequestCallbackWrapper<TeamMember>() {
        @Override
        public void onResult(int code, TeamMember teamMember, Throwable exception) {
            Blog.i(TAG, "queryTeamMemberCallback onResult code->" + code);
            if (code == ResponseCode.RES_SUCCESS && teamMember != null) {
                queryTeamMemberSuccess(teamMember);
            } else {
                queryTeamMemberFailed();
            }
        }

        private void queryTeamMemberSuccess(TeamMember teamMember) {
            Map<String, Object> teamMemberExtension = teamMember.getExtension();
            Blog.i(TAG, "queryTeamMemberSuccess teamMemberExtension param in:" + teamMemberExtension);
            //查询群消息可见设置
            int memberMsgSetting = getTeamMemberCurrentHistorySetting(teamMemberExtension, getTeamCurrentHistorySetting(sessionId));
            String joinTeamTimeStr = getJoinTeamTime(teamMemberExtension);
            if (memberMsgSetting == Extras.Message_All_Look) {
                pullMsgInAllLook();
            } else if (memberMsgSetting == Extras.Message_Can_Not_Look) {
                pullMsgNotLook(joinTeamTimeStr);
            } else if (memberMsgSetting == Extras.Message_Three_Day_Look) {
                pullMsgInThreeDay(joinTeamTimeStr);
            } else {
                pullMsgInAllLook();
            }
        }

        private void queryTeamMemberFailed() {
            Blog.i(TAG, "queryTeamMemberFailed");
            pullMsgFinish();
        }
    };

    /**
     * Returns "" only when the extension map is null; a map without "createTime" gives the text
     * "null" through String.valueOf, which fails to parse later.
     */
    private String getJoinTeamTime(Map<String, Object> teamMemberExtension) {
        String joinTeamTimeStr = "";
        if (teamMemberExtension != null) {
            joinTeamTimeStr = String.valueOf(teamMemberExtension.get("createTime"));
        }
        Blog.i(TAG, "getJoinTeamTime time = " + joinTeamTimeStr);
        return joinTeamTimeStr;
    }

    /**
     * Parses through Float so a value stored as "2.0" yields 2; a missing key becomes "null",
     * throws, and leaves the default in place.
     */
    private int getTeamMemberCurrentHistorySetting(Map<String, Object> teamMemberExtension, int defaultMsgSetting) {
        //查询群消息可见设置
        int memberMsgSetting = defaultMsgSetting;
        if (teamMemberExtension != null) {
            String setting = String.valueOf(teamMemberExtension.get("currentHistoryMessageSetting"));
            try {
                memberMsgSetting = Float.valueOf(setting).intValue();
            } catch (Exception e) {
                e.printStackTrace();
                Blog.e(TAG, "queryTeamMemberSuccess parseFloat exception" + e.getMessage());
            }
        }
        return memberMsgSetting;
    }

    //查询群消息可见设置
    public int getTeamCurrentHistorySetting(String teamId) {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        int msgSetting = Extras.Message_All_Look;
        if (team != null) {
            Map<String, Object> extension = TeamHelper.parseTeamExtension(team);
            if (extension != null) {
                Blog.i(TAG, "getTeamCurrentHistorySetting extension:" + extension);
                Object historyMessageSetting = extension.get("historyMessageSetting");
                if (historyMessageSetting != null) {
                    try {
                        msgSetting = Float.valueOf(historyMessageSetting.toString()).intValue();
                    } catch (Exception e) {
                        Blog.e(TAG, "getTeamCurrentHistorySetting Exception:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        return msgSetting;
    }

    private void updateRoamMsgHasMoreTag(List<IMMessage> loadMsgs) {
        // Runs only for a non-empty batch, when the panel is not record-only and its own flag
        // allows it, and passes the batch's first message after reversal.
        if (loadMsgs != null && !loadMsgs.isEmpty() && !messageListPanelExBase.recordOnly && messageListPanelExBase.getUpdateRoamMsgHasMoreTag()) {
            NIMClient.getService(MsgService.class).updateRoamMsgHasMoreTag(loadMsgs.get(0));
            Blog.i(TAG, "msgLoad updateRoamMsgHasMoreTag" + loadMsgs.get(0).getTime());
        }
    }

    private void updateShowTime(List<IMMessage> msgList) {
        // The adapter receives a copy, not the list later passed to fetchMoreEnd.
        List<IMMessage> messageList = new ArrayList<>(msgList);
        messageListPanelExBase.getAdapter().updateShowTimeItem(messageList, true, false);
    }

    private void refreshReceiptTime(List<IMMessage> messages) {
        // Runs only while the adapter's last-read time is 0; the panel gets its current items with
        // the new batch placed in front of them.
        if (messageListPanelExBase.getAdapter().getLastReadMsgTime() == 0) {
            List<IMMessage> messagesNew = new ArrayList<>(messageListPanelExBase.items);
            messagesNew.addAll(0, messages);
            messageListPanelExBase.updateReceipt(messagesNew);
        }
    }

    /**
     * Skips tip, deleted and opened-red-packet messages, and keys the rest by uuid so results can
     * be matched back to their message.
     */
    private void queryQuickComment(final List<IMMessage> queryIMMessages) {
        List<IMMessage> list = new ArrayList<>();
        final TreeMap<String, IMMessage> map = new TreeMap<>();
        for (IMMessage imMessage : queryIMMessages) {
            if (imMessage.getMsgType() == MsgTypeEnum.tip ||
                    imMessage.isDeleted() || MessageHelper.isRedPacketOpenMessage(imMessage)) {
                continue;
            }
            list.add(imMessage);
            map.put(imMessage.getUuid(), imMessage);
        }

        // Nothing is queried when every message in the batch was skipped.
        if (list.isEmpty()) {
            return;
        }
        NIMClient.getService(MsgService.class)
                .queryQuickComment(list)
                .setCallback(new RequestCallbackWrapper<List<QuickCommentOptionWrapper>>() {
                    @Override
                    public void onResult(int code, List<QuickCommentOptionWrapper> resultList, Throwable exception) {
                        Blog.i(TAG, "queryQuickComment->code:" + code);
                        // The response code is not checked; any non-empty result is saved into the
                        // matching messages and triggers one full list refresh.
                        if (resultList != null && resultList.size() > 0) {
                            for (QuickCommentOptionWrapper quickCommentOptionWrapper : resultList) {
                                MessageHelper.saveQuickCommentToLocalExtension(map.get(quickCommentOptionWrapper.getKey().getUuid()), quickCommentOptionWrapper);
                            }
                            messageListPanelExBase.refreshMessageList();
                        }
                    }

                });
    }

}
