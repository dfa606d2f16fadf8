/*
 * Finds the audio message to play after the current one in an adapter's message list, and tests
 * whether a message is an unread incoming audio message. getNextUnreadAudioMessage scans forward
 * from the playing message and stops at the first audio message whose attachment is transferred,
 * so a read or outgoing one ends the search instead of being skipped. The two methods share no
 * state.
 */
package com.netease.nim.uikit.business.session.audio;

import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class AudioMessageHelper {

    // 获取当前语音播放语音消息索引之后的第一条未读的音频消息
    public static IMMessage getNextUnreadAudioMessage(BaseMultiItemFetchLoadAdapter adapter, IMMessage playing) {
        // Playback that starts on an outgoing message never moves on to a next one.
        if (playing == null || playing.getDirect() == MsgDirectionEnum.Out) {
            return null;
        }
        List<IMMessage> items = (List<IMMessage>) adapter.getData();
        if (items == null) {
            return null;
        }
        // A result of -1 means the playing message is not in the adapter's current data.
        int index = items.indexOf(playing);
        if (index == -1) {
            return null;
        }
        for (int i = index + 1; i < items.size(); i++) {
            IMMessage next = items.get(i);
            if (next.getMsgType() == MsgTypeEnum.audio && next.getAttachStatus() == AttachStatusEnum.transferred) {
                // Only the first downloaded audio message decides the result: for [playing, text,
                // audio(read), audio(unread)] the read one returns null and the unread one after
                // it is never reached.
                if (next.getDirect() == MsgDirectionEnum.Out || next.getStatus() == MsgStatusEnum.read) {
                    Blog.d("SpeechHelper", "next  read " + next.getServerId());
                    return null;
                }
                Blog.d("SpeechHelper", "next unread " + next.getServerId());
                return next;
            }
        }
        Blog.d("SpeechHelper", "next audio  = null");
        return null;
    }

    /**
     * True only for incoming, downloaded audio whose status is not read; message must be non-null.
     */
    public static boolean isUnreadAudioMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.audio && message.getDirect() == MsgDirectionEnum.In && message.getAttachStatus() == AttachStatusEnum.transferred &&
                message.getStatus() != MsgStatusEnum.read;
    }
}
