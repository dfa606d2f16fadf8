/*
 * Gives the chat panel one set of per-message hooks, of which only the sender label does work:
 * teachers and assistants get a fixed role label, and every sender gets a name color. The color
 * depends first on whether the sender is the viewer in the current video info, then on whether the
 * sender is a teacher or assistant. The other overridden hooks return null or 0, and setQuickStats
 * has an empty body.
 */
package com.zenberix.playback.ui.component.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenberix.pbvm.LPConstants;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.IPBUserModel;
import com.zenberix.pbvm.models.PBChatExtension;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;
import com.zenberix.playback.ui.R;

public class GTChatComponent extends ChatComponent {
    public GTChatComponent(Context context) {
        super(context);
    }

    /**
     * 设置消息角色名字color
     */
    private int getMsgSenderColor(IPBUserModel user) {
        // Stays 0, which as an ARGB int is fully transparent, when no video info is available;
        // that case skips every branch.
        int userColor = 0;
        if (statusGetter.getVideoInfo() != null) {
            String selfNumber = statusGetter.getVideoInfo().getUserNumber();
            // The viewer check comes before the role check, so a teacher viewing their own message
            // gets green rather than orange.
            if (!TextUtils.isEmpty(selfNumber) && selfNumber.equals(user.getNumber())) {//自己
                userColor = ContextCompat.getColor(getContext(), R.color.liveback_green_001);
            } else if (user.getType() == LPConstants.LPUserType.Assistant || user.getType() == LPConstants.LPUserType.Teacher) {//老师助教
                userColor = ContextCompat.getColor(getContext(), R.color.liveback_orange_700);
            } else {//学生
                userColor = ContextCompat.getColor(getContext(), R.color.liveback_gray_800);
            }
        }
        return userColor;
    }

    private String getMsgType(LPConstants.LPUserType userType) {
        return null;
    }

    private Drawable getMsgTypeBg(LPConstants.LPUserType userType) {
        return null;
    }

    @Override
    protected SpannableStringBuilder getSpanText(IPBMsgModel data) {
        return null;
    }

    @Override
    protected String getMarkHitTimes(PBChatExtension.User user) {
        return null;
    }

    /**
     * 获取评论内容字体color
     */
    @Override
    protected int getMsgColor(IPBUserModel user) {
        return 0;
    }

    @Override
    protected void setMessageSenderType(TextView pbSenderType, IPBMsgModel data) {
        // Students keep the empty string, so the label view stays visible but shows no text.
        String msgType = "";
        if (data.getFrom().getType() == LPConstants.LPUserType.Teacher) {
            msgType = "主讲老师";
        } else if (data.getFrom().getType() == LPConstants.LPUserType.Assistant) {
            msgType = "辅导老师";
        }
        pbSenderType.setTextColor(getMsgSenderColor(data.getFrom()));
        // TextView.setTextSize(float) takes scaled pixels, so the label follows the user's font
        // scale.
        pbSenderType.setTextSize(12);
        pbSenderType.setText(msgType);
    }

    @Override
    public void setQuickStats(PBQuickStatsUpdateModel quickStatsUpdateModel) {

    }
}
