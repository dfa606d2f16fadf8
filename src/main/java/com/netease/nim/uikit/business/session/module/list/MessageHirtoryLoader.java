/*
 * Loads one page of older chat history into the message list panel after deciding how far back the
 * current user may see. getTeamMember is the entry point. Outside team sessions it pulls full
 * history. In a team it reads the user's own team-member extension and picks no history, history
 * bounded three days before the join time, or full history. pullHistoryMessage sends the request
 * starting from anchor(). Its results, like the no-history branch, end by handing a list to the
 * panel adapter's fetchMoreEnd, possibly setting the "no more" header text, and calling b() on the
 * refresh layout.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.text.TextUtils;
import android.util.Log;

import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MessageHirtoryLoader {
    protected static final String TAG = "MessageHirtoryLoader";
    /**
     * Shared with the panel: the loading methods read or update its items, adapter,
     * refreshHeaderTv and container (account, sessionType, activity).
     */
    private MessageListPanelExBase messageListPanelExBase;
    private RefreshLayout refreshLayout;
    /**
     * Starting point used only while the panel's item list is empty; it may be null.
     */
    private IMMessage anchor;

    public MessageHirtoryLoader(MessageListPanelExBase messageListPanelExBase, RefreshLayout refreshLayout, IMMessage anchor) {
        this.messageListPanelExBase = messageListPanelExBase;
        this.refreshLayout = refreshLayout;
        this.anchor = anchor;
    }

    /**
     * Picks the message to page back from: the first item already shown when the list is
     * non-empty, otherwise the constructor's anchor, otherwise an empty message built for this
     * session's account and type with time 0.
     */
    private IMMessage anchor() {
        if (messageListPanelExBase.items.size() == 0) {
            if (anchor != null) {
                return anchor;
            } else {
                return MessageBuilder.createEmptyMessage(messageListPanelExBase.container.account, messageListPanelExBase.container.sessionType, 0);
            }
        } else {
            return messageListPanelExBase.items.get(0);
        }
    }

    /**
     * 历史消息
     * 群消息历史记录指定为可看3天消息时， 以用户的入群时间计算，往前算3天的消息。
     * @param lookType
     */
    private void pullHistoryMessage(Integer lookType, String joinTime){
        Blog.i(TAG,"pullHistoryMessage");
        // Extras constants are Integer objects, so equals compares values; a null lookType matches
        // no branch and nothing is pulled.
        if (Extras.Message_Can_Not_Look.equals(lookType)) {
            Blog.i(TAG,"pullHistoryMessage，Message_Can_Not_Look");
            //不可看
            messageListPanelExBase.adapter.fetchMoreEnd(new ArrayList<>(), true);
            messageListPanelExBase.refreshHeaderTv.setText(messageListPanelExBase.container.activity.getString(R.string.message_no_more));
            refreshLayout.b();
        } else if (Extras.Message_All_Look.equals(lookType)) {
            //可看全部消息
            Blog.i(TAG,"pullHistoryMessage，Message_All_Look");
            NIMClient.getService(MsgService.class).pullMessageHistory(anchor(), NimUIKitImpl.getOptions().messageCountLoadOnce, true)
                    .setCallback(callback());
        }
        if (Extras.Message_Three_Day_Look.equals(lookType)) {
            Blog.i(TAG,"pullHistoryMessage，Message_Three_Day_Look");
            // joinTime comes through String.valueOf, which turns a missing createTime into the
            // text "null"; that value, or an empty string, falls back to an unbounded full-history
            // pull.
            if (TextUtils.isEmpty(joinTime) || "null".equals(joinTime)) {
                NIMClient.getService(MsgService.class).pullMessageHistory(anchor(), NimUIKitImpl.getOptions().messageCountLoadOnce, true)
                        .setCallback(callback());
                return;
            }

            Date enterDate = null;
            Date visibleDate = null;

            // If parsing fails, the error text is toasted and both dates become the current time;
            // these two dates feed only the log lines below.
            try {
                enterDate = new Date(Long.parseLong(joinTime));
                // 3 days is 60*60*24*3*1000 = 259,200,000 ms, so joinTime "1700000000000" gives
                // visibleDate 1,699,740,800,000.
                visibleDate = new Date(Long.parseLong(joinTime) - (60 * 60 * 24 * 3 * 1000L));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(e.getMessage());
                //异常时，使用当前时间。
                enterDate = new Date();
                visibleDate = new Date();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Blog.d("guo", "入群时间：" + sdf.format(enterDate));
            Blog.d("guo", "可看信息时间：" + sdf.format(visibleDate));

            // Passes the computed timestamp as the time bound with QUERY_OLD as the direction;
            // joinTime is parsed again here rather than reusing visibleDate.
            NIMClient.getService(MsgService.class)
                    .pullMessageHistoryEx(anchor(),
                            Long.parseLong(joinTime) - (60 * 60 * 24 * 3 * 1000L),
                            NimUIKitImpl.getOptions().messageCountLoadOnce,
                            QueryDirectionEnum.QUERY_OLD,
                            true)
                    .setCallback(callback());
        }
    }

    /**
     * Builds a fresh callback for each request; all three outcomes end by passing a list to
     * fetchMoreEnd and then calling b().
     */
    private RequestCallback<List<IMMessage>> callback() {
        return new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> param) {
                Blog.d("guo", "param:" + param);
                // The returned list is reversed in place, so the adapter receives it in the
                // opposite order from the one the service gave.
                Collections.reverse(param);
                messageListPanelExBase.adapter.fetchMoreEnd(param, true);
                // A short page marks the end: with messageCountLoadOnce at 20, receiving 7
                // messages sets the no-more text, while receiving 20 leaves the header unchanged
                // for another pull.
                if (param.size() < NimUIKitImpl.getOptions().messageCountLoadOnce) {
                    messageListPanelExBase.refreshHeaderTv.setText(messageListPanelExBase.container.activity.getString(R.string.message_no_more));
                }
                refreshLayout.b();

                for (IMMessage iMMessage : param) {
                    Log.d(TAG, "onSuccess: pullHistoryMessage= " + iMMessage.getContent());
                }
            }

            @Override
            public void onFailed(int code) {
                Blog.d("guo", "code:" + code);
                // A failure is shown as an empty page; 0 is below any positive
                // messageCountLoadOnce, so the no-more text is set.
                List<IMMessage> param = new ArrayList<>();
                Blog.d("guo", "param:" + param);
                messageListPanelExBase.adapter.fetchMoreEnd(param, true);
                if (param.size() < NimUIKitImpl.getOptions().messageCountLoadOnce) {
                    messageListPanelExBase.refreshHeaderTv.setText(messageListPanelExBase.container.activity.getString(R.string.message_no_more));
                }
                refreshLayout.b();
            }

            @Override
            public void onException(Throwable exception) {
                Blog.d("guo", "exception:" + exception.getMessage());
                List<IMMessage> param = new ArrayList<>();
                Blog.d("guo", "param:" + param);
                messageListPanelExBase.adapter.fetchMoreEnd(param, true);
                if (param.size() < NimUIKitImpl.getOptions().messageCountLoadOnce) {
                    messageListPanelExBase.refreshHeaderTv.setText(messageListPanelExBase.container.activity.getString(R.string.message_no_more));
                }
                refreshLayout.b();
            }
        };
    }

    public void getTeamMember() {
        // Only team sessions have per-member visibility; every other session type goes straight to
        // full history in the else branch.
        if (messageListPanelExBase.container.sessionType == SessionTypeEnum.Team) {
            Blog.d("guo", "sessionId:" + messageListPanelExBase.container.account);
            Blog.d("guo", "ImCode:" + AuthManager.Companion.getInstance().getCurrentUserInfo().getImCode());

            // Looks up the current user's own membership, using container.account as the team id
            // and the user's ImCode as the member account.
            NIMClient.getService(TeamService.class)
                    .queryTeamMember(messageListPanelExBase.container.account, AuthManager.Companion.getInstance().getCurrentUserInfo().getImCode())
                    .setCallback(new RequestCallback<TeamMember>() {
                        @Override
                        public void onSuccess(TeamMember teamMember) {
                            Map<String, Object> map = teamMember.getExtension();
                            Blog.d("guo", "个人群成员扩展字段:" + map);
                            // With no extension, or without the currentHistoryMessageSetting key,
                            // full history is pulled.
                            if (map != null && map.containsKey("currentHistoryMessageSetting")) {
                                // String.valueOf turns a missing or null value into the text
                                // "null", which pullHistoryMessage checks for on joinTime.
                                String look = String.valueOf(map.get("currentHistoryMessageSetting"));
                                String joinTime = String.valueOf(map.get("createTime"));
                                try {
                                    if (!TextUtils.isEmpty(look)) {
                                        // The value is parsed as a float and then truncated, so
                                        // "2.0" and "2" both give 2; a number that matches none of
                                        // the three constants starts no pull.
                                        int lookType = (int) Float.parseFloat(look);
                                        if (Extras.Message_Can_Not_Look.intValue() == lookType) {
                                            Blog.d("guo", "message_no_can_look:");
                                            pullHistoryMessage(Extras.Message_Can_Not_Look, "");
                                        } else if (Extras.Message_Three_Day_Look.intValue() == lookType) {
                                            pullHistoryMessage(Extras.Message_Three_Day_Look, joinTime);
                                            Blog.d("guo", "message_three_can_look:");
                                        } else if (Extras.Message_All_Look.intValue() == lookType) {
                                            pullHistoryMessage(Extras.Message_All_Look, "");
                                            Blog.d("guo", "message_all_can_look:");
                                        }
                                    } else {
                                        pullHistoryMessage(Extras.Message_All_Look, "");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pullHistoryMessage(Extras.Message_All_Look, "");
                                }
                            } else {
                                pullHistoryMessage(Extras.Message_All_Look, "");
                            }
                        }

                        // Query failures start no pull and report an empty page, which calls b().
                        @Override
                        public void onFailed(int code) {
                            callback().onFailed(code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            callback().onException(exception);
                        }
                    });
        } else {
            pullHistoryMessage(Extras.Message_All_Look, "");
        }
    }

}
