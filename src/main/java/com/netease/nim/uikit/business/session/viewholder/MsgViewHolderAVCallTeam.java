/*
 * Renders the result of a group call as a centred plain text line with no bubble and no avatar.
 * bindContentView builds the text from the attachment's end-reason code: missed-call reasons name
 * the inviter and the media type, but only for members other than the inviter, while hang-up
 * reasons show the call duration. When no text results, the holder is hidden and the attachment
 * logged, so the inviter sees no missed-call line and unhandled reasons stay invisible. Taps are
 * ignored.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.TimeUtil;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.netease.nim.demo.session.extension.AVCallTeamAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.zenberix.live.videomeeting.callback.Reason;
import com.zenberix.live.videomeeting.session.Session;

/**
 * 音视频通话的提示消息
 */
public class MsgViewHolderAVCallTeam extends MsgViewHolderBase {

    private static final String TAG = "MsgViewHolderAVCallTeam";

    protected TextView avTipMessage;

    public MsgViewHolderAVCallTeam(BaseMultiItemFetchLoadAdapter adapter) {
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

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean isShowBubble() {
        return false;
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    public void bindContentView() {
        // 不显示消息状态
        message_item_status_layout.setVisibility(View.GONE);
        message_item_status_layout.setBackgroundColor(context.getResources().getColor(R.color.color_FF6C00));
        // Lets the tip text size itself to its content in both directions.
        setLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, avTipMessage);

        AVCallTeamAttachment attachment = (AVCallTeamAttachment) message.getAttachment();
        String result = "";

        // Four reasons count as a missed call: sponsor cancel, responder timeout, sponsor timeout
        // and responder busy.
        if (attachment.getReasonCode() == Reason.CallEndTypeSponsorCancel.getType() || attachment.getReasonCode() == Reason.CallEndTypeResponderTimeout.getType()
                || attachment.getReasonCode() == Reason.CallEndTypeSponsorTimeout.getType() || attachment.getReasonCode() == Reason.CallEndTypeResponderBusy.getType()) {
            if (!TextUtils.equals(attachment.getInviteAccount(), NimUIKit.getAccount())) {
                // The inviter's name comes from the user info provider, cast to SessionListBean; a
                // null result leaves the caption empty, so the row is hidden below.
                SessionListBean sessionListBean = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(attachment.getInviteAccount());
                if (sessionListBean != null) {
                    result = String.format("%s 发起的%s通话未接听", sessionListBean.getName(), getCallType(attachment));
                }
            }
        } else if (attachment.getReasonCode() == Reason.CallEndTypeActiveHanup.getType() || attachment.getReasonCode() == Reason.CallEndTypePassiveHanup.getType()) {
            // Only the audio session type gets the voice caption; every other call type value is
            // reported as a video call.
            if (attachment.getCallType() == Session.SessionType.AudioSession.getType()) {
                result = String.format("语音通话已结束，通话时长 %s", TimeUtil.getAVCallTime(attachment.getCallTime()));
            } else {
                result = String.format("视频通话已结束，通话时长 %s", TimeUtil.getAVCallTime(attachment.getCallTime()));
            }

        }

        // The text is still set to the empty result after hiding, so a reused holder shows no
        // stale caption.
        if (TextUtils.isEmpty(result)) {
            hideHolderView(true);
            Blog.e(TAG, attachment.toString());
        }
        avTipMessage.setText(result);
    }

    /**
     * Returns "视频" (video) for call type 2 and "语音" (voice) for any other value; the declared type
     * is Object, but the value is always a String and is consumed by a %s placeholder.
     */
    private Object getCallType(AVCallTeamAttachment attachment) {
        if (attachment.getCallType() == 2) {
            return "视频";
        } else {
            return "语音";
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.message_av_call_team_item;
    }

    @Override
    public void inflateContentView() {
        avTipMessage = (TextView) findViewById(R.id.ac_tip_message);
    }

    /**
     * Taps on a group call tip do nothing.
     */
    @Override
    public void onItemClick() {

    }
}
