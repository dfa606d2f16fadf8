/*
 * Builds and handles the actions a user can take on one message in a chat list: long-press menus,
 * failed-send retries, multi-select checks, footer clicks and quick-comment reactions. A long
 * click goes through showLongClickAction, which asks getGridViewList for the allowed items, shows
 * them in a PopupWindowHelper and maps each tapped item back to an action by its label text. The
 * protected isSupport and enable methods decide which items appear. Actions run through the shared
 * MessageListPanelExBase and its Container (activity and proxy), or through the NIM MsgService
 * directly. The panel and container are fixed at construction and used by every handler.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.ClipboardUtil;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.NetUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.ixtavan.ei.message.session.PointChanged;
import com.ixtavan.ei.message.session.PointManager;
import com.ixtavan.ei.message.widget.viewpager.popwindow.GridViewItem;
import com.ixtavan.ei.message.widget.viewpager.popwindow.PopupWindowHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.quickcomment.QuickCommentUtils;
import com.netease.nim.uikit.business.session.speech.SpeechHelper;
import com.netease.nim.uikit.business.session.speech.SpeechResult;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgItemEventListener extends MsgAdapter.BaseViewHolderEventListener{
    protected final MessageListPanelExBase messageListPanelExBase;
    protected final Container container;
    protected static final String TAG = "MsgItemEventListener";

    /**
     * The container is read from the panel once here, so both fields always refer to the same
     * session screen.
     */
    MsgItemEventListener(MessageListPanelExBase exBase) {
        messageListPanelExBase = exBase;
        container = messageListPanelExBase.container;
    }

    //判断消息是否支持撤回
    protected boolean enableRevokeButton(IMMessage message) {
        // Revoke is offered only when all four hold: the message was sent successfully, the UIKit
        // revoke filter does not ignore it, the panel is not in record-only mode, and the message
        // is outgoing. Incoming, failed or still-sending messages never get the plain withdraw
        // item.
        return message.getStatus() == MsgStatusEnum.success && !NimUIKitImpl.getMsgRevokeFilter().shouldIgnore(message) && !messageListPanelExBase.recordOnly && message.getDirect() == MsgDirectionEnum.Out;
    }

    /**
     * 消息是否支持添加到表情
     * @return 是否支持
     */
    protected boolean isSupportAddtoEmoticon(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.image || MessageHelper.isCollectEmoticonMessage(message);
    }

    /**
     * 是否支持强制撤回
     * @return 是否支持
     */
    protected boolean isSupportForcedRevoke(IMMessage message) {
        // Forced revoke needs a success or read status, a live (not record-only) panel, and a team
        // session that is not an all-members team. It then looks up the current account in that
        // team and allows the action only for an Owner or Manager; a missing member record gives
        // false.
        if ((message.getStatus() == MsgStatusEnum.success || message.getStatus() == MsgStatusEnum.read)
                && !messageListPanelExBase.recordOnly
                // 过滤全员群
                && message.getSessionType() == SessionTypeEnum.Team && !MessageHelper.isAllMembersTeam(message.getSessionId())) {
            TeamMember teamMember = NimUIKit.getTeamProvider().getTeamMember(message.getSessionId(), NimUIKit.getAccount());
            return teamMember != null && (teamMember.getType() == TeamMemberType.Owner
                    || teamMember.getType() == TeamMemberType.Manager);
        }
        return false;
    }

    /**
     * P2P sessions check the peer's user info, which is cast to SessionListBean; a missing entry,
     * a service account or a system account hides quick comments. Every non-P2P session returns
     * true here, though showLongClickAction separately disables quick comments for all-members
     * teams.
     */
    protected boolean isSupportQuickComment(IMMessage message) {
        if (message.getSessionType() == SessionTypeEnum.P2P) {
            //不出现快捷评论入口
            SessionListBean sessionListBean = ((SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(message.getSessionId()));
            if (sessionListBean == null || sessionListBean.isServiceNum() || sessionListBean.isSystemNum()) {
                return false;
            }
        }
        return true;
    }

    //长按事件
    @Override
    public void onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
        // The menu is built only when the container proxy allows long clicks; showLongClickAction
        // also bails out in multi-select mode.
        if (container.proxy.isLongClickEnabled()) {
            showLongClickAction(item, clickView);
        }
    }

    @Override
    public void onCheckStateChanged(IMMessage message, Boolean isChecked) {
        // The checked flag is stored on the message itself, so the adapter can redraw the checkbox
        // from the message.
        super.onCheckStateChanged(message, isChecked);
        message.setChecked(isChecked);
        // The panel's selection count is updated only in multi-select mode and only for messages
        // that support multi-select; other messages still get their checked flag set above.
        if (messageListPanelExBase.getAdapter().getIsMoreSelectPattern()) {
            if (MessageHelper.isSupportSelectMore(message))
                messageListPanelExBase.setSelectMessage(isChecked);
            }
    }

    @Override
    public void onFooterClick(IMMessage message) {
        container.proxy.onItemFooterClick(message);
    }

    //发送失败
    @Override
    public void onFailedBtnClick(IMMessage message) {
        // failed的消息，有两种情况，一种是重发，一种是重收。
        if (message.getDirect() == MsgDirectionEnum.Out) {
            // A failed outgoing message is normally offered a resend dialog, except when its local
            // extension holds the string "true" under the resignation_fail_message_key key; then
            // the tap is ignored.
            if (message.getStatus() == MsgStatusEnum.fail) {
                Map<String, Object> result = message.getLocalExtension();
                if (result != null && result.containsKey("resignation_fail_message_key") && "true".equals(result.get("resignation_fail_message_key"))) {
                    return;
                } else {
                    showReResendConfirmDlg(message);
                    return;
                }
            }

            // Outgoing messages that are not in fail status: a file attachment with both path and
            // thumbnail path empty asks to re-download, a file attachment that still has a local
            // path does nothing, and any other message is resent at once without a dialog.
            if (message.getAttachment() instanceof FileAttachment) {
                FileAttachment attachment = (FileAttachment) message.getAttachment();
                if (TextUtils.isEmpty(attachment.getPath()) && TextUtils.isEmpty(attachment.getThumbPath())) {
                    showReDownloadConfirmDlg(message);
                }
            } else {
                messageListPanelExBase.resendMessage(message);
            }
        } else {
            // Incoming messages always go to the re-download dialog; the dialog itself downloads
            // only when the attachment is a FileAttachment.
            showReDownloadConfirmDlg(message);
        }
    }

    //当发送的消息删除后
    @Override
    public void onDeleteIsSendingMessage(IMMessage message) {
        super.onDeleteIsSendingMessage(message);
        messageListPanelExBase.deleteItem(message, true);
    }

    @SuppressLint("ResourceType")
    private List<GridViewItem> getGridViewList(IMMessage message) {
        // Items are added in display order, except add-to-emoticon, which is inserted at index 0
        // and more-select, which is always appended last. For an outgoing text message that
        // supports copy and forward and passes enableRevokeButton, the list starts copy, forward,
        // withdraw and ends with more-select.
        List<GridViewItem> gridViewList = new ArrayList<>();
        MsgTypeEnum msgType = message.getMsgType();
        // For audio the first item offers the opposite of the current route: earphone mode on
        // shows speaker playback, off shows earpiece playback. The second toggles the transcript:
        // a successful speech-to-text result offers hide-text, any other status offers to-text.
        if (msgType == MsgTypeEnum.audio) {
            // 音频消息
            if (UserPreferences.isEarPhoneModeEnable()) {
                gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_speaker_playback), R.drawable.message_icon_popup_speaker));
            } else {
                gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_earpiece_playback), R.drawable.message_icon_popup_ear));
            }
            if (SpeechHelper.getSpeechToTextResult(message).getStatus() == SpeechResult.ASR_SUCCESS) {
                gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_speech_hide_text), R.drawable.message_icon_popup_hide_text));
            } else {
                gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_speech_to_text), R.drawable.message_icon_popup_to_text));
            }
        }
        if (MessageHelper.isSupportCopy(message, msgType)) {
            gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_copy), R.drawable.message_icon_popup_window_copy_default));
        }
        if (MessageHelper.isSupportForward(message, msgType)) {
            gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_forwarding), R.drawable.message_icon_popup_window_forwarding_default));
        }
        if (MessageHelper.isSupportReply(message)) {
            gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_reply), R.drawable.message_icon_popup_window_reply_default));
        }
        if (enableRevokeButton(message)) {
            gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_withdraw), R.drawable.message_icon_popup_window_withdraw_default));
        }
        // Copy-text and forward-text are only meaningful once a transcript exists, so they need
        // ASR_SUCCESS as well.
        if (msgType == MsgTypeEnum.audio) {
            if (SpeechHelper.getSpeechToTextResult(message).getStatus() == SpeechResult.ASR_SUCCESS) {
                gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_speech_copy_text), R.drawable.message_icon_popup_window_copy_default));
                gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_speech_forward_text), R.drawable.message_icon_popup_window_forwarding_default));
            }
        }
        if (MessageHelper.isSupportCollect(message)) {
            gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_collection), R.drawable.message_icon_popup_window_collection));
        }
        // The pin item toggles: an already pinned message shows cancel-point, otherwise add-point,
        // decided by a lookup in PointManager's map for this session.
        if (MessageHelper.isSupportPoint(message)) {
            Blog.d(TAG, "isMessagePointed start======");
            boolean isPointed = isMessagePointed(message.getSessionId(),message.getUuid());
            Blog.d(TAG, "isMessagePointed end======" + isPointed);
            if (isPointed) {
                gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_cancel_point), R.drawable.message_icon_popup_window_cancel_point));
            } else {
                gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_add_point), R.drawable.message_icon_popup_window_point));
            }
        }

        if (isSupportForcedRevoke(message)) {
            gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_strong_withdraw), R.drawable.message_icon_popup_window_withdraw_02_default));
        }
        // Delete needs both a live panel and isSupportDelete, which returns false in this class,
        // so the item appears only where that method returns true.
        if (!messageListPanelExBase.recordOnly && isSupportDelete()) {
            gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_delete), R.drawable.message_icon_popup_window_delete_default));
        }
        if (isSupportAddtoEmoticon(message)) {
            gridViewList.add(0, new GridViewItem( container.activity.getString(R.string.message_add_emoticon), R.drawable.message_icon_popup_window_add_emoticon_default));
        }
        gridViewList.add(new GridViewItem(container.activity.getString(R.string.message_more_select), R.drawable.message_icon_popup_window_more_default));
        return gridViewList;
    }

    /**
     * The map is keyed by message client id; a hit counts only when the stored PointChanged is
     * non-null and its own client id equals the key. The first parameter receives the session id.
     */
    private boolean isMessagePointed(String teamId, String messageClientId) {
        HashMap<String, PointChanged> map = PointManager.getInstance().getPointMap(teamId);
        Blog.d(TAG, "isMessagePointed teamId:" + teamId + " messageClientId:" + messageClientId);
        if (map.containsKey(messageClientId)) {
            PointChanged changed = map.get(messageClientId);
            if (changed != null) {
                String changedMessageClientId = changed.getMessageIdClient();
                if (messageClientId.equals(changedMessageClientId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showLongClickAction(IMMessage message, View clickView) {
        // While multi-select is active the long-press menu is suppressed, so the check boxes are
        // the only interaction.
        if (messageListPanelExBase.getAdapter().getIsMoreSelectPattern()) {
            return;
        }

        SpeechHelper speechHelper = messageListPanelExBase.getAdapter().getSpeechHelper();
        Blog.d(TAG, "showLongClickAction: speechHelper= " + speechHelper);
        List<GridViewItem> gridViewList = getGridViewList(message);

        PopupWindowHelper popupWindowHelper =  new PopupWindowHelper(clickView.getContext());
        popupWindowHelper.setAnchorView(clickView);
        popupWindowHelper.setIMMessage(message);
        popupWindowHelper.setModal(true);
        popupWindowHelper.setItemData(gridViewList);
        // The tapped item is identified by comparing its name with each localized label, not by
        // position, because the list order changes with the message. Each label must therefore be
        // unique, and the label strings in getGridViewList and here must stay in step.
        popupWindowHelper.setItemClickListener((parent, view, position, id) -> {
            VdsAgent.lambdaOnItemClick(parent, view, position, id);
            String item = gridViewList.get(position).name;
            if (item.equals(container.activity.getString(R.string.message_copy))) {
                MessageHelper.onCopyMessageItem(message);
            } else if (item.equals(container.activity.getString(R.string.message_delete))) {
                // Multi-select is switched off as soon as the confirm dialog opens, before the
                // user confirms or cancels.
                showDialog(message);
                container.proxy.setIsMoreSelect(false);
            } else if (item.equals(container.activity.getString(R.string.message_reply))) {
                container.proxy.setReplyMessage(message);
            } else if (item.equals(container.activity.getString(R.string.message_more_select))) {
                // The long-pressed message is pre-checked before multi-select mode starts, so it
                // is already selected when the check boxes appear.
                message.setChecked(true);
                container.proxy.setIsMoreSelect(true);
            } else if (item.equals(container.activity.getString(R.string.message_forwarding))) {
                ArrayList<IMMessage> list = new ArrayList<> ();
                list.add(message);
                // Single-message forwarding opens the conversation picker with a one-element list,
                // marked as a non-merged single forward; the result comes back to the activity
                // under request code 4099.
                ARouter.getInstance().build("/contact/select/conversation").withSerializable("selectMessageList", list).withBoolean("isMergeForward",false).withBoolean("isSingleForward",true).navigation(container.activity,4099);
            } else if (item.equals(container.activity.getString(R.string.message_withdraw)) ) {
                // Without a network connection the revoke is not attempted; a toast is shown and
                // the popup is hidden before the early return, which skips the shared hide at the
                // end.
                if (!NetUtil.INSTANCE.isConnected()) {
                    CommonUtilKt.showToast("消息撤回失败，请重试");
                    popupWindowHelper.hide();
                    return;
                }
                messageListPanelExBase.revokeMessage(message);
            } else if (item.equals(container.activity.getString(R.string.message_earpiece_playback))) {
                if (container.getVoicePlayPatternModule() != null) {
                    container.getVoicePlayPatternModule().setVoicePlayPattern(true, false);
                }
                // Both playback items flip the stored earphone mode rather than set a fixed value.
                // Since the menu always offers the mode opposite to the current one, one flip
                // reaches the mode that was shown.
                messageListPanelExBase.setEarPhoneMode(!UserPreferences.isEarPhoneModeEnable(), true);
            } else if (item.equals(container.activity.getString(R.string.message_speaker_playback))) {
                if (container.getVoicePlayPatternModule() != null) {
                    container.getVoicePlayPatternModule().setVoicePlayPattern(true, true);
                }
                messageListPanelExBase.setEarPhoneMode(!UserPreferences.isEarPhoneModeEnable(), true);
            } else if (item.equals(container.activity.getString(R.string.message_speech_to_text))) {
                // The speech helper comes from the adapter and may be null; then the to-text and
                // hide-text taps do nothing.
                if (speechHelper != null) {
                    speechHelper.speechToText(message, false);
                }
            } else if (item.equals(container.activity.getString(R.string.message_speech_hide_text))) {
                if (speechHelper != null) {
                    speechHelper.hideSpeechText(message);
                }
            } else if (item.equals(container.activity.getString(R.string.message_strong_withdraw)) ) {
                // Forced revoke follows the same offline guard as the plain withdraw item before
                // calling the panel.
                if (!NetUtil.INSTANCE.isConnected()) {
                    CommonUtilKt.showToast("消息撤回失败，请重试");
                    popupWindowHelper.hide();
                    return;
                }
                messageListPanelExBase.forceRevokeMessage(message);
            } else if (TextUtils.equals(item, container.activity.getString(R.string.message_add_emoticon))) {
                messageListPanelExBase.addExistingEmoticon(message);
            } else if (TextUtils.equals(item,container.activity.getString(R.string.message_add_point))) {
                Blog.d(TAG,"message_add_point");
                String sessionId = message.getSessionId();
                long serverId = message.getServerId();
                String uuid= message.getUuid();
                long createTime = message.getTime();
                String fromAccount = message.getFromAccount();
                // Pinning passes the session id, server id, client uuid, send time and sender
                // account; cancelling below needs only session id, server id and uuid.
                messageListPanelExBase.setPoint(sessionId,serverId,uuid,createTime,fromAccount);
            } else if (TextUtils.equals(item,container.activity.getString(R.string.message_cancel_point))){
                String sessionId = message.getSessionId();
                long serverId = message.getServerId();
                String uuid= message.getUuid();
                Blog.d(TAG,"message_cancel_point");
                messageListPanelExBase.cancelPoint(sessionId,serverId,uuid);
            } else if (TextUtils.equals(item,container.activity.getString(R.string.message_collection))) {
                Blog.d(TAG,"message_collection");
                messageListPanelExBase.addCollection(message);
            } else if (TextUtils.equals(item, container.activity.getString(R.string.message_speech_copy_text))) {
                // The transcript stored by SpeechHelper is copied, not the audio message content.
                String textContent = SpeechHelper.getSpeechToTextResult(message).getContent();
                ClipboardUtil.clipboardCopyText(NimUIKit.getContext(), textContent);
                ToastUtils.showToast(NimUIKit.getContext(), NimUIKit.getContext().getResources().getString(R.string.message_copy_clipboard));
            } else if (TextUtils.equals(item, container.activity.getString(R.string.message_speech_forward_text))) {
                String textContent = SpeechHelper.getSpeechToTextResult(message).getContent();
                // Forwarding a transcript builds a new text message in the same session and type
                // as the audio message and sends it through the same picker route as a normal
                // forward.
                IMMessage textMessage = MessageBuilder.createTextMessage(message.getSessionId(), message.getSessionType(), textContent);
                ArrayList<IMMessage> list = new ArrayList<> ();
                list.add(textMessage);
                ARouter.getInstance().build("/contact/select/conversation").withSerializable("selectMessageList", list).withBoolean("isMergeForward",false).withBoolean("isSingleForward",true).navigation(container.activity,4099);
            }
            // Every handled tap, and any unmatched label, ends by closing the popup.
            popupWindowHelper.hide();
        });

        //全员群不显示快捷评论
        if (MessageHelper.isAllMembersTeam(message.getSessionId())) {
            // All-members teams get the menu without the quick-comment bar, and no emoticon
            // listener is set for them.
            popupWindowHelper.showMessageEventPopupWindow(false);
        } else {
            popupWindowHelper.setEmoticonClickListener(setEmoticonClickListener(message));
            popupWindowHelper.showMessageEventPopupWindow(isSupportQuickComment(message));//消息气泡，带表情布局
        }
    }

    /**
     * Returns a listener for the emoticon bar; each emoticon view's tag holds its quick-comment
     * id.
     */
    protected View.OnClickListener setEmoticonClickListener(IMMessage message) {
        return view -> {
            VdsAgent.lambdaOnClick(view);
            if (view.getTag() == null) {
                return;
            }
            // A tag that does not parse as a long leaves the id at 0, and the check below drops
            // any id of 0 or less, so bad tags are ignored.
            long tagId = 0L;
            try {
                tagId = Long.parseLong(String.valueOf(view.getTag()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tagId <= 0) {
                return;
            }

            //有则删，无则加
            boolean isAdd = !QuickCommentUtils.hasQuickCommentFromMe(message, tagId);

            // One callback serves add and remove. Whatever the result code, it re-queries the
            // quick comments of this single message and passes the first returned wrapper to the
            // message fragment to redraw the reactions; an empty or null result changes nothing.
            RequestCallbackWrapper<Long> callback = new RequestCallbackWrapper<Long>() {
                @Override
                public void onResult(int code, Long result, Throwable exception) {
                    //刷新被操作的消息
                    NIMClient.getService(MsgService.class).queryQuickComment(Collections.singletonList(message)).setCallback(new RequestCallbackWrapper<List<QuickCommentOptionWrapper>>() {
                        @Override
                        public void onResult(int code, List<QuickCommentOptionWrapper> result, Throwable exception) {
                            Blog.i(TAG, "queryQuickComment->code:" + code + ",message.type:" + message.getMsgType().name());

                            if (result != null && result.size() > 0) {
                                QuickCommentUtils.notifyMessageFragmentUpdate(message, result.get(0));
                            }
                        }
                    });
                }
            };
            if (isAdd) {
                NIMClient.getService(MsgService.class).addQuickComment(message, tagId,
                        null, false, false, null, null, null).setCallback(callback);
            } else {
                NIMClient.getService(MsgService.class).removeQuickComment(message, tagId,
                        null, false, false, null, null, null).setCallback(callback);
            }
        };
    }

    /**
     * 消息复制
     */
    protected void onCopyMessageItem(IMMessage message) {
        // The plain content is the default text. For a picture-with-text message whose text part
        // is not empty, the body of its input text bean is copied instead.
        String text = message.getContent();
        if (MessageHelper.isPictureWithTextMessage(message)) {
            PicturesWithTextAttachment attachment = (PicturesWithTextAttachment) message.getAttachment();
            if (!attachment.checkMessageTextEmpty()) {
                text = attachment.getInputTextMessageBean().getBody();
            }
        }
        ClipboardUtil.clipboardCopyText(container.activity, text);
    }

    //发送失败的消息，点击小叹号再次发送
    private void showReResendConfirmDlg(IMMessage message) {
        // On confirm the message is resent through the panel; cancel has no listener and just
        // closes the dialog.
        DialogUtils.INSTANCE.showSubmitDialog(container.activity, null,
                container.activity.getString(R.string.repeat_send_message),
                container.activity.getString(R.string.ok), container.activity.getString(R.string.cancel), v -> {
                    VdsAgent.lambdaOnClick(v);
                    messageListPanelExBase.resendMessage(message);
                }, null);
    }

    private void showReDownloadConfirmDlg(IMMessage message) {
        DialogUtils.INSTANCE.showSubmitDialog(container.activity, null,
                container.activity.getString(R.string.repeat_download_message),
                container.activity.getString(R.string.ok), container.activity.getString(R.string.cancel), v -> {
                    VdsAgent.lambdaOnClick(v);
                    // The download runs only for file attachments; other attachments close the
                    // dialog with no effect. The true argument asks for the thumbnail.
                    if (message.getAttachment() != null && (message.getAttachment() instanceof FileAttachment)) {
                        NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                    }
                }, null);
    }

    /**
     * Controls whether the long-press menu offers delete; with false here, that item never appears
     * in this class.
     */
    protected boolean isSupportDelete() {
        return false;
    }

    protected void showDialog(final IMMessage message) {
        DialogUtils.INSTANCE.showSubmitDialog(container.activity, null, "确认删除消息?",
                container.activity.getString(R.string.message_ok), container.activity.getString(R.string.message_cancel), view -> {
                    VdsAgent.lambdaOnClick(view);
                    // The item is first removed from the visible list, then deleted from local
                    // storage only, with an empty extension string; no other participant is
                    // affected.
                    messageListPanelExBase.deleteItem(message, true);
                    NIMClient.getService(MsgService.class).deleteMsgSelf(message, "");
                }, null);
    }
}
