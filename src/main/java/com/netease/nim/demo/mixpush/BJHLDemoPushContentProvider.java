/*
 * Supplies the notification text and the extra payload map that the messaging SDK attaches to a
 * message's offline push. getPushContent turns the message into a short string through
 * formatPushContent, prefixes the sender's name in team sessions and caps the length.
 * getPushPayload builds a map with the session to open on tap, a title, an avatar, a sound and a
 * collapse id. getPayload then passes that same map to four setters, which add the hwField,
 * oppoField and vivoField blocks and a top-level channel_id.
 */
package com.netease.nim.demo.mixpush;

import android.content.Intent;
import android.net.Uri;

import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.extension.AVCallCreateAttachment;
import com.netease.nim.demo.session.extension.LinkAttachment;
import com.netease.nim.demo.session.extension.MarkdownAttachment;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.demo.session.extension.ServiceNumAttachment;
import com.netease.nim.demo.session.extension.StickerAttachment;
import com.netease.nim.demo.session.extension.SysCardAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import com.ixtavan.ei.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BJHLDemoPushContentProvider implements CustomPushContentProvider {
    public static String TAG = BJHLDemoPushContentProvider.class.getSimpleName();

    /**
     * Checks run top to bottom and the first match wins. Built-in media types map to fixed string
     * resources, then each custom attachment type detected by MessageHelper supplies its own text
     * after a cast. Anything else, plain text included, falls back to getContent, which may be
     * empty.
     */
    private String formatPushContent(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.audio) {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_audio_message);
        } else if (message.getMsgType() == MsgTypeEnum.image) {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_image_message);
        } else if (message.getMsgType() == MsgTypeEnum.video) {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_video_message);
        } else if (message.getMsgType() == MsgTypeEnum.file) {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_file_message);
        } else if (message.getMsgType() == MsgTypeEnum.location) {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_location_message);
        } else if (MessageHelper.isPictureWithTextMessage(message)) {
            return ((PicturesWithTextAttachment) message.getAttachment()).getContent();
        } else if (MessageHelper.isMultiRetweet(message)) {
            return ((MultiRetweetAttachment) message.getAttachment()).getContent();
        } else if (MessageHelper.isServiceNumIMMessage(message)) {
            return ((ServiceNumAttachment) message.getAttachment()).getContent();
        } else if (MessageHelper.isLinkMessage(message)) {
            return ((LinkAttachment) message.getAttachment()).getContent();
        } else if (MessageHelper.isStickerMessage(message)) {
            return ((StickerAttachment) message.getAttachment()).getContent();
        } else if (MessageHelper.isSystemCardMessage(message)) {
            return ((SysCardAttachment) message.getAttachment()).getContent();
        } else if (MessageHelper.isMarkdownMessage(message)) {
            return ((MarkdownAttachment) message.getAttachment()).getContent();
        } else if (MessageHelper.isAVCallCreateMessage(message)) {
            // A call invitation reads as an audio call only for AUDIO_CALL_TYPE; every other call
            // type is reported as a video call.
            if (((AVCallCreateAttachment) message.getAttachment()).getCallType() == AVCallCreateAttachment.AUDIO_CALL_TYPE) {
                return NimUIKit.getContext().getString(R.string.nim_status_bar_audio_call_message);
            }
            return NimUIKit.getContext().getString(R.string.nim_status_bar_video_call_message);
        } else {
            return message.getContent();
        }
    }

    private Map<String, Object> getPayload(IMMessage message) {
        if (message == null) {
            return null;
        }
        // Values mix strings, integers, JSON objects and a nested map, so the value type is
        // Object.
        Map<String, Object> payload = new HashMap();

        /**
         * 点击推送内容进入会话页面需要的参数，这里传了会话类型和会话id
         * 团队、群聊： sessionID = 团队id/群id；sessionType = 团队/群
         */
        int sessionType = message.getSessionType().getValue();
        String sessionID = "";
        // In a team, the tap must open the team session, whose id is the session id. In a
        // one-to-one chat, the recipient's session is keyed by the sender's account, so
        // fromAccount is used. Any other session type leaves sessionID empty and also gets no
        // title, avatar or collapse id below.
        if (message.getSessionType() == SessionTypeEnum.Team) {
            sessionID = message.getSessionId();
        } else if (message.getSessionType() == SessionTypeEnum.P2P) {
            sessionID = message.getFromAccount();
        }
        payload.put("sessionID", sessionID);
        payload.put("sessionType", sessionType);
        // 指定声音
        payload.put("sound", "push.mp3");

        /*
         * 推送标题、头像以及折叠id
         */
        if (message.getSessionType() == SessionTypeEnum.Team) {
            // If the team is not found locally, the title is an empty string and no avatar key is
            // written.
            Team team = NimUIKit.getTeamProvider().getTeamById(message.getSessionId());
            String teamName = "";
            if (team != null) {
                teamName = team.getName();
                payload.put("avatar", team.getIcon());
            }
            payload.put("pushTitle", teamName);
            //转发消息不折叠
            if (MessageHelper.isForwardMessage(message)) {
                payload.put("apns-collapse-id", UUID.randomUUID());
            } else {
                payload.put("apns-collapse-id", message.getUuid());
            }
        } else if (message.getSessionType() == SessionTypeEnum.P2P) {
            // The title and avatar are the local user's own, since on the receiving device this
            // user is the sender.
            payload.put("pushTitle", UserInfoHelper.getMyselfRealName());
            payload.put("avatar", UserInfoHelper.getMyselfAvatar());
            //转发消息不折叠
            if (MessageHelper.isForwardMessage(message)) {
                payload.put("apns-collapse-id", UUID.randomUUID());
            } else {
                payload.put("apns-collapse-id", message.getUuid());
            }
        }

        /*
         * 设置各厂商点击推送消息后的跳转参数
         */
        setHwField(payload, sessionType, sessionID);

        setOppoField(payload, sessionType, sessionID);

        setVIVOField(payload, sessionType, sessionID);

        setXiaomiField(payload, sessionType, sessionID);
        return payload;
    }

    /**
     * 华为推送配置 - 消息分类
     *
     * @param payload     payload
     * @param sessionType 会话类型
     * @param sessionID   会话ID
     */
    private void setHwField(Map<String, Object> payload, int sessionType, String sessionID) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(String.format(
                "push://im.example/link?sessionID=%s&sessionType=%s", sessionID, sessionType));
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String intentUri = intent.toUri(Intent.URI_INTENT_SCHEME);
        Blog.v(TAG, "华为推送intentUri：" + intentUri);

        JSONObject clickAction = new JSONObject();
        JSONObject hwField = new JSONObject();
        try {
            // putOpt can throw JSONException; if it does, the catch below prints it and hwField is
            // left out of the payload.
            clickAction.putOpt("type", 1)
                    .putOpt("intent", intentUri);

            hwField.putOpt("click_action", clickAction);

            hwField.putOpt("importance", "NORMAL");

            payload.put("hwField", hwField);
            Blog.v(TAG, "华为推送参数：" + payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OPPO推送配置 - 消息分类
     *
     * @param payload     payload
     * @param sessionType 会话类型
     * @param sessionID   会话ID
     */
    private void setOppoField(Map<String, Object> payload, int sessionType, String sessionID) {
        Map<String, Object> oppoField = new HashMap<>();
        oppoField.put("click_action_type", 5);
        oppoField.put("channel_id", "pre84");
        oppoField.put("click_action_url", String.format(
                "push://im.example/link?sessionID=%s&sessionType=%s", sessionID, sessionType));
        payload.put("oppoField", oppoField);
        Blog.d(TAG, "OPPO推送参数：" + payload);
    }

    /**
     * VIVO推送配置 - 消息分类
     *
     * @param payload     payload
     * @param sessionType 会话类型
     * @param sessionID   会话ID
     */
    private void setVIVOField(Map<String, Object> payload, int sessionType, String sessionID) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(String.format(
                "push://im.example/link?sessionID=%s&sessionType=%s", sessionID, sessionType));
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String intentUri = intent.toUri(Intent.URI_INTENT_SCHEME);
        Blog.d(TAG, "vivo推送intentUri：" + intentUri);

        // Carries the same kind of serialized intent string as the hwField block, under
        // skipContent; a JSON failure leaves vivoField out.
        JSONObject vivoField = new JSONObject();
        try {
            vivoField.putOpt("classification", 1)
                    .putOpt("skipType", 3)
                    .putOpt("skipContent", intentUri);
            payload.put("vivoField", vivoField);
            Blog.v(TAG, "VIVO推送参数：" + payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 小米推送配置 - 消息分类
     *
     * @param payload     payload
     * @param sessionType 会话类型
     * @param sessionID   会话ID
     */
    private void setXiaomiField(Map<String, Object> payload, int sessionType, String sessionID) {
        // Only a top-level channel_id is set here; sessionType and sessionID are not used.
        try {
            payload.put("channel_id", "high_custom_2");
            Blog.v(TAG, "小米推送参数：" + payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPushContent(IMMessage message) {
        String content = formatPushContent(message);

        // The name prefix is added before the length cap, so it counts toward the 50 characters.
        if (message.getSessionType() == SessionTypeEnum.Team && !StringUtils.isEmpty(content)) {
            content = UserInfoHelper.getUserRealName(message.getFromAccount()) + "：" + content;
        }
        // An empty result is logged with the message uuid and returned as an empty string, not
        // null.
        if (StringUtils.isEmpty(content)) {
            Blog.e(TAG, "PushContent is error! message:" + message.getUuid());
            return "";
        }
        // Longer text is cut to 47 characters plus "...", giving exactly 50; for example, a
        // 60-character string keeps only its first 47.
        if (content.length() > 50) {
            return content.substring(0, 47) + "...";
        }

        return content;
    }

    @Override
    public Map<String, Object> getPushPayload(IMMessage message) {
        // Returns null for a null message; otherwise a new map is built on each call.
        return getPayload(message);
    }
}
