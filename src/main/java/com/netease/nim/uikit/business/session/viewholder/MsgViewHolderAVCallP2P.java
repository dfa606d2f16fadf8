/*
 * Shows the outcome of a one-to-one audio or video call as a text bubble with a phone or camera
 * icon, and starts a new call of the same media type when tapped. bindContentView caches the
 * message's attachment in a field that setIcon and startAVCall read, so both depend on a bind
 * having run for the current message. The caption comes from the attachment's end-reason code and
 * from whether the logged-in account sent the invitation. A tap shows an in-session alert while
 * the meeting SDK reports a live session; otherwise it routes to the call screen and records an
 * analytics event.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixtavan.ei.common.enums.AVCallType;
import com.ixtavan.ei.common.manager.Hubble;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.utils.TimeUtil;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.extension.AVCallP2PAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zenberix.live.videomeeting.WzzbVideoMeetingSDK;
import com.zenberix.live.videomeeting.callback.Reason;

import com.alibaba.android.arouter.launcher.ARouter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 音视频通话的提示消息
 */
public class MsgViewHolderAVCallP2P extends MsgViewHolderBase {
    private static final String TAG = "MsgViewHolderAVCallP2P";

    protected TextView bodyTextView;
    protected int padding = ScreenUtil.dip2px(12f);
    /**
     * Reassigned on every bind; it holds the attachment of whichever message this holder currently
     * shows.
     */
    private AVCallP2PAttachment attachment;

    public MsgViewHolderAVCallP2P(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }

    /**
     * Chooses the caption by reason code, phrased from the caller's side when inviteAccount equals
     * the logged-in account and from the callee's side otherwise. For example, a sponsor-cancel
     * code reads "对方未接听" (the other side did not answer) for the caller but "对方已取消" (the other
     * side cancelled) for the callee.
     */
    private String getTextContent(AVCallP2PAttachment attachment) {
        String result = "";
        int type = attachment.getReasonCode();
        String inviteAccount = attachment.getInviteAccount();
        if (type == Reason.CallEndTypeSponsorCancel.getType()) {
            if (TextUtils.equals(inviteAccount, NimUIKit.getAccount())) {
                result = "对方未接听";
            } else {
                result = "对方已取消";
            }
        } else if (type == Reason.CallEndTypeResponderTimeout.getType()) {
            if (TextUtils.equals(inviteAccount, NimUIKit.getAccount())) {
                result = "对方未应答";
            } else {
                result = "未接听";
            }
        } else if (type == Reason.CallEndTypeResponderRefuse.getType()) {
            if (TextUtils.equals(inviteAccount, NimUIKit.getAccount())) {
                result = "对方已拒绝";
            } else {
                result = "已拒绝";
            }
        } else if (type == Reason.CallEndTypeResponderBusy.getType()) {
            if (TextUtils.equals(inviteAccount, NimUIKit.getAccount())) {
                result = "对方正在通话中";
            } else {
                result = "未接听";
            }
        } else if (type == Reason.CallEndTypeActiveHanup.getType() || type == Reason.CallEndTypePassiveHanup.getType()) {
            // Active and passive hang-ups share one caption: the call duration formatted by
            // TimeUtil from the attachment's call time.
            result = String.format("通话时长 %s", TimeUtil.getAVCallTime(attachment.getCallTime()));
        } else if (type == Reason.CallEndTypeDisconnect.getType()) {
            result = String.format("通话中断 %s", TimeUtil.getAVCallTime(attachment.getCallTime()));
        } else if (type == Reason.CallEndTypeSponsorTimeout.getType()) {
            if (TextUtils.equals(inviteAccount, NimUIKit.getAccount())) {
                result = "对方未应答";
            } else {
                result = "未接听";
            }
        }

        // A code matched by none of the branches leaves result empty; the attachment is logged as
        // an error and a generic unknown-call-type caption is shown, so the bubble never goes
        // blank.
        if (TextUtils.isEmpty(result)) {
            Blog.e(TAG, attachment.toString());
            result = "未知音视频通话类型";
        }
        return result;
    }

    private void setIcon() {
        // Call type 1 gets the phone icon and 2 the video icon; any other value keeps 0, which
        // sets no left drawable.
        int iconRes = 0;
        if (1 == attachment.getCallType()) {
            iconRes = R.drawable.common_av_call_iphone_icon;
        } else if (2 == attachment.getCallType()) {
            iconRes = R.drawable.common_av_call_video_icon;
        }
        bodyTextView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        bodyTextView.setCompoundDrawablePadding(CommonUtilKt.dp2px(4f));
    }

    @Override
    public void bindContentView() {
        // 不显示消息状态
        message_item_status_layout.setVisibility(View.GONE);
        // Padding is reapplied on every bind rather than once at inflation.
        bodyTextView.setPadding(padding, padding, padding, padding);
        // Must be assigned before setIcon, which reads the field rather than taking a parameter.
        attachment = (AVCallP2PAttachment) message.getAttachment();
        setIcon();
        bodyTextView.setText(getTextContent(attachment));
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    public void inflateContentView() {
        bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    protected int leftBackground() {
        return NimUIKitImpl.getOptions().messageLeftBackground;
    }

    @Override
    protected int rightBackground() {
        return NimUIKitImpl.getOptions().messageRightBackground;
    }

    @Override
    public void onItemClick() {
        // 如果正在音视频通话，弹出正在通话中的提示框
        if (WzzbVideoMeetingSDK.Companion.isInSession()) {
            showAVCallInSessionAlert();
        } else {
            startAVCall();
        }
    }

    private void startAVCall() {
        // Audio is the default, so only call type 2 redials as video; type 1 and any unknown type
        // both start an audio call. Each media type also sends its own analytics event id.
        AVCallType avCallType = AVCallType.Audio1v1SessionSend;
        String hubbleId = "";
        if (attachment.getCallType() == 2) {
            avCallType = AVCallType.Video1v1SessionSend;
            hubbleId = "7728920885880832";
        } else {
            hubbleId = "7728915767191552";
        }
        // The call screen receives the media type, the current account, the P2P session type value
        // and a one-element ArrayList holding this conversation's session id, wrapped because
        // withStringArrayList requires an ArrayList.
        ARouter.getInstance().build("/message/audio_video_call")
                .withSerializable("meeting_type", avCallType)
                .withString("account", NimUIKit.getAccount())
                .withInt("type", SessionTypeEnum.P2P.getValue())
                .withStringArrayList("user_im_code_list", new ArrayList<>(Collections.singletonList(message.getSessionId())))
                .navigation();
        // The analytics event is recorded after navigation is requested and is tagged as a
        // single-chat call.
        Hubble.INSTANCE.avcallEvent(hubbleId, "im_single");
    }
}
