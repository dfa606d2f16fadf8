/*
 * Renders and toggles quick-comment reactions under a message item. setquickComment reads the
 * "quickComment" JSON from the message's local extension and groups its entries by reply type into
 * lists of display names. It then adds one reaction view per type, plus a trailing button that
 * opens an emoticon popup, to a FlexboxLayout. Tapping a reaction or a popup emoticon goes through
 * addQuickComment, which adds or removes the current user's comment through the SDK. The shared
 * callback then re-queries the message's comments and hands the result to QuickCommentUtils for
 * broadcast.
 */
package com.netease.nim.uikit.business.session.quickcomment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.user.RemarkPersonBean;
import com.ixtavan.ei.common.utils.TouchDelegateUtil;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.widget.EmojiReplayCommentTextView;
import com.ixtavan.ei.message.widget.viewpager.popwindow.PopupWindowHelper;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.internal.LinkedTreeMap;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.list.ReplyWallMsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 消息列表item的快捷评论助手类
 */

public class QuickCommentHelper {
    private static final String TAG = "ViewHolderHelper";
    private final MsgViewHolderBase msgViewHolderBase;

    /**
     * One params object is used for every child added to the flexbox, so the 3dp side margins and
     * 6dp bottom margin set in the constructor apply to all reaction and more views.
     */
    private final FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    public QuickCommentHelper(MsgViewHolderBase msgViewHolderBase) {
        this.msgViewHolderBase = msgViewHolderBase;
        layoutParams.setMargins(ScreenUtil.dip2px(3.0F),
                0, ScreenUtil.dip2px(3.0F), ScreenUtil.dip2px(6.0F));

    }

    /**
     * Toggles the current user's reaction of type checkedId: it is removed if the stored local
     * comment data already holds one from this account, and added otherwise. Both calls pass null
     * for the remaining optional arguments and share the same refresh callback.
     */
    private void addQuickComment(final IMMessage currentMsg, long checkedId) {
        boolean enableSelftype = false;
        boolean sync = false;

        // 已添加过同类表情则取消，否则添加
        if (!QuickCommentUtils.hasQuickCommentFromMe(currentMsg, checkedId))
            NIMClient.getService(MsgService.class)
                    .addQuickComment(currentMsg, checkedId, null, enableSelftype, sync, null, null, null)
                    .setCallback(requestCallbackWrapper(currentMsg));
        else {
            NIMClient.getService(MsgService.class)
                    .removeQuickComment(currentMsg, checkedId, null, enableSelftype, sync, null, null, null)
                    .setCallback(requestCallbackWrapper(currentMsg));
        }
    }

    /**
     * 添加更多表情按钮及其点击事件
     */
    private void initMoreLayout(Context context, final IMMessage message, FlexboxLayout flexboxLayout) {
        View emojiFace = LayoutInflater.from(context).inflate(R.layout.message_item_emoji_replay_base_item_face, null);

        flexboxLayout.addView(emojiFace, layoutParams);

        FrameLayout root = emojiFace.findViewById(R.id.reply_item_face_root);

        root.setBackgroundResource(isReceivedMessage() ? R.drawable.message_item_replay_emoji_in_bg : R.drawable.message_item_replay_emoji_out_bg);

        TouchDelegateUtil.setTouchDelegate(root, CommonUtilKt.dp2px(3.0F));

        root.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);

            PopupWindowHelper popupWindowHelper = new PopupWindowHelper(context);
            popupWindowHelper.setAnchorView(root);
            popupWindowHelper.setModal(true);
            popupWindowHelper.setIMMessage(message);
            // The popup reports clicks with the emoticon view, whose tag is read as the numeric
            // reply type; a tag that is not a number is printed and ignored, so nothing is
            // toggled.
            popupWindowHelper.setEmoticonClickListener(v1 -> {
                VdsAgent.lambdaOnClick(v1);
                if (v1.getTag() != null) {

                    try {
                        long selectedEmojiId = Long.parseLong(String.valueOf(v1.getTag()));
                        addQuickComment(message, selectedEmojiId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }); //回调点击事件
            popupWindowHelper.showMoreEventPopupWindow();
        });
    }

    /**
     * Messages shown by ReplyWallMsgAdapter always use received-side styling; elsewhere the view
     * holder decides.
     */
    private boolean isReceivedMessage() {

        boolean isWallMsg = false;
        if (msgViewHolderBase.getAdapter() instanceof ReplyWallMsgAdapter) {
            isWallMsg = true;
        }
        return isWallMsg || msgViewHolderBase.isReceivedMessage();

    }

    /**
     * 将quickCommentLis按照 replyType 分组
     *
     * @return 按照replyType分组的集合 Map
     */
    private Map<Long, List<String>> quickCommentOptionsGroupByReplyId(Context context, IMMessage message, ArrayList<JSONObject> quickCommentOptions) {
        // Gson's LinkedTreeMap iterates in insertion order, so reaction groups appear in the order
        // their first option occurs in the stored JSON.
        Map<Long, List<String>> quickCommentOptionMaps = new LinkedTreeMap<>();

        for (JSONObject quickCommentOption : quickCommentOptions) {
            Blog.d(TAG, "quickCommentOption:" + quickCommentOption);

            // Options missing replyType or fromAccount, or with a non-positive type or an empty
            // account, are skipped and create no group.
            if (!quickCommentOption.containsKey("replyType") || !quickCommentOption.containsKey("fromAccount"))
                continue;

            long replyType = quickCommentOption.getLongValue("replyType");
            String account = quickCommentOption.getString("fromAccount");

            if (replyType <= 0 || TextUtils.isEmpty(account)) {
                continue;
            }

            List<String> names = quickCommentOptionMaps.get(replyType);
            if (names == null) {
                names = new ArrayList<>();

                quickCommentOptionMaps.put(replyType, names);
            }


            String name;
            // Team sessions use the team member display name. Other sessions prefer a non-empty
            // remark name from AuthManager's remark map and otherwise fall back to UserInfoHelper,
            // passing a fixed label for the fallback.
            if (message.getSessionType() == SessionTypeEnum.Team) {
                name = TeamHelper.getTeamMemberDisplayName(message.getSessionId(), account);
            } else {
                RemarkPersonBean remarkPersonBean = AuthManager.Companion.getInstance().getRemarkHashMap().get(UserInfoHelper.getUserDisplayNumber(account));
                if (remarkPersonBean != null && !TextUtils.isEmpty(remarkPersonBean.getRemarkName())) {
                    name = remarkPersonBean.getRemarkName();
                } else {
                    name = UserInfoHelper.getUserDisplayNameEx(account, "我");
                }
            }

            // The current user's name goes first in its group; e.g. options (A,3), (me,3), (B,5)
            // produce {3: [me, A], 5: [B]}.
            if (TextUtils.equals(account, NimUIKit.getAccount())) { //自己点击的置顶
                names.add(0, name);
            } else {
                names.add(name);
            }


        }

        return quickCommentOptionMaps;
    }

    /**
     * The result code of the add or remove is not checked. Every outcome triggers a fresh query of
     * that message's comments, and only the first wrapper of a non-empty result is forwarded to
     * notifyMessageFragmentUpdate.
     */
    private RequestCallbackWrapper<Long> requestCallbackWrapper(IMMessage selectedItem) {
        return new RequestCallbackWrapper<Long>() {
            @Override
            public void onResult(int code, Long result, Throwable exception) {
                NIMClient.getService(MsgService.class)
                        .queryQuickComment(Collections.singletonList(selectedItem))
                        .setCallback(new RequestCallbackWrapper<List<QuickCommentOptionWrapper>>() {
                            @Override
                            public void onResult(int code, List<QuickCommentOptionWrapper> quickCommentList, Throwable exception) {
                                Blog.i(TAG, "queryQuickComment->code:" + code + ",message.type:" + selectedItem.getMsgType().name());
                                if (quickCommentList != null && quickCommentList.size() > 0) {
                                    QuickCommentUtils.notifyMessageFragmentUpdate(selectedItem, quickCommentList.get(0));
                                }
                            }
                        });

            }

        };

    }


    @SuppressLint("UseCompatLoadingForDrawables")
    public void setquickComment(Context context, IMMessage message, FlexboxLayout flexboxLayout) {

        Map<String, Object> localExtension = message.getLocalExtension();

        if (localExtension == null || !localExtension.containsKey("quickComment")) {
            return;
        }

        Object quickCommentJson = localExtension.get("quickComment");

        if (quickCommentJson == null) {
            return;
        }

        Blog.d("quickComment=", quickCommentJson.toString());

        ArrayList<JSONObject> quickCommentOptions = null;

        try {
            // The stored value is a JSON array string; parsing it as ArrayList yields fastjson
            // JSONObject elements for its object items.
            quickCommentOptions = JSON.parseObject(quickCommentJson.toString(),
                    ArrayList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (quickCommentOptions == null || quickCommentOptions.isEmpty()) {
            return;
        }


        Map<Long, List<String>> quickCommentOptionMaps = quickCommentOptionsGroupByReplyId(context, message, quickCommentOptions);

        for (Map.Entry<Long, List<String>> longListEntry : quickCommentOptionMaps.entrySet()) {
            long replyType = longListEntry.getKey();

            List<String> names = longListEntry.getValue();

            // Received messages get the left layout, sent ones the right.
            int itemId = isReceivedMessage() ? R.layout.message_item_emoji_replay_base_item_left : R.layout.message_item_emoji_replay_base_item_right;

            View emoji_item = LayoutInflater.from(context).inflate(itemId, null);
            flexboxLayout.addView(emoji_item, layoutParams);


            EmojiReplayCommentTextView emojiReplayCommentTextView = emoji_item.findViewById(R.id.reply_item_name_lists);

            emojiReplayCommentTextView.setText(names, replyType);

            // Tapping a group's icon toggles that same reply type for the current user.
            emojiReplayCommentTextView.serIconClickListener(v -> {
                VdsAgent.lambdaOnClick(v);

                addQuickComment(message, replyType);

            });

            FrameLayout root = emoji_item.findViewById(R.id.reply_item_root);

            root.setBackgroundResource(isReceivedMessage() ? R.drawable.message_item_replay_emoji_in_bg : R.drawable.message_item_replay_emoji_out_bg);

        }

        // The more button is appended after the groups added here, so it follows every reaction
        // view.
        initMoreLayout(context, message, flexboxLayout);

        // Visibility is set whenever at least one option was parsed. If every entry was skipped,
        // the flexbox is still shown, holding just the more button.
        flexboxLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(flexboxLayout, View.VISIBLE);

    }

}
