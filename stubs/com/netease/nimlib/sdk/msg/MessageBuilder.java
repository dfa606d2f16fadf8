// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.impl.MessageImpl;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

public final class MessageBuilder {
    private MessageBuilder() {}

    private static IMMessage build(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        MessageImpl m = new MessageImpl(sessionId, type, msgType);
        if (content != null) m.setContent(content);
        m.setAttachment(attachment);
        return m;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return build(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return build(sessionId, sessionType, MsgTypeEnum.tip, null, null);
    }

    /** A query anchor at {@code time} (0 = now when querying older messages). */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        IMMessage m = build(sessionId, sessionType, MsgTypeEnum.undef, null, null);
        ((MessageImpl) m).setTime(time);
        return m;
    }

    private static <T extends FileAttachment> T file(T a, File file, String displayName) {
        a.setPath(file.getAbsolutePath());
        a.setSize(file.length());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        a.setExtension(dot >= 0 ? name.substring(dot + 1) : "");
        a.setDisplayName(displayName != null ? displayName : name);
        return a;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        ImageAttachment a = file(new ImageAttachment(), file, displayName);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        a.setWidth(Math.max(o.outWidth, 0));
        a.setHeight(Math.max(o.outHeight, 0));
        return build(sessionId, sessionType, MsgTypeEnum.image, null, a);
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration, int width, int height, String displayName) {
        VideoAttachment a = file(new VideoAttachment(), file, displayName);
        a.setDuration(duration);
        a.setWidth(width);
        a.setHeight(height);
        return build(sessionId, sessionType, MsgTypeEnum.video, null, a);
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        AudioAttachment a = file(new AudioAttachment(), file, null);
        a.setDuration(duration);
        return build(sessionId, sessionType, MsgTypeEnum.audio, null, a);
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return build(sessionId, sessionType, MsgTypeEnum.file, null, file(new FileAttachment(), file, displayName));
    }

    public static IMMessage createLocationMessage(String sessionId, SessionTypeEnum sessionType, double latitude, double longitude, String address) {
        return build(sessionId, sessionType, MsgTypeEnum.location, address, new LocationAttachment(latitude, longitude, address));
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        return build(sessionId, sessionType, MsgTypeEnum.custom, null, attachment);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content, MsgAttachment attachment, com.netease.nimlib.sdk.msg.model.CustomMessageConfig config) {
        IMMessage m = createCustomMessage(sessionId, sessionType, content, attachment);
        m.setConfig(config);
        return m;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content, MsgAttachment attachment) {
        return build(sessionId, sessionType, MsgTypeEnum.custom, content, attachment);
    }

    public static IMMessage createRobotMessage(String sessionId, SessionTypeEnum sessionType, String robotAccount, String text, String type, String content, String target, String params) {
        JSONObject req = new JSONObject();
        try {
            req.put("type", type);
            req.put("content", content);
            req.put("target", target);
            req.put("params", params);
        } catch (JSONException ignored) {
        }
        return build(sessionId, sessionType, MsgTypeEnum.robot, text, new RobotAttachment(robotAccount, false, req.toString(), null));
    }

    /** A new outgoing copy of {@code message} (same content, extensions and attachment) for another session. */
    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum sessionType) {
        IMMessage m = build(sessionId, sessionType, message.getMsgType(), message.getContent(), message.getAttachment());
        m.setRemoteExtension(message.getRemoteExtension());
        m.setConfig(message.getConfig());
        return m;
    }

    /** One {@link #convertMessageToJson} line per message. */
    public static String createForwardMessageListFileDetail(List<IMMessage> messages) {
        StringBuilder sb = new StringBuilder();
        for (IMMessage m : messages) sb.append(convertMessageToJson(m)).append('\n');
        return sb.toString();
    }

    /** JSON form of a message, keyed by the IM's message tags: "9" the text body, "10" the attachment's JSON. */
    public static String convertMessageToJson(IMMessage message) {
        JSONObject o = new JSONObject();
        try {
            o.put("9", message.getContent());
            o.put("uuid", message.getUuid());
            o.put("sessionId", message.getSessionId());
            o.put("sessionType", message.getSessionType().getValue());
            o.put("type", message.getMsgType().getValue());
            o.put("from", message.getFromAccount());
            o.put("time", message.getTime());
            if (message.getAttachment() != null) {
                o.put("10", message.getAttachment().toJson(true));
                o.put("attach", message.getAttachment().toJson(true));
                o.put("attachClass", message.getAttachment().getClass().getName());
            }
            if (message.getRemoteExtension() != null) o.put("ext", new JSONObject(message.getRemoteExtension()));
        } catch (JSONException ignored) {
        }
        return o.toString();
    }

    /** The message of one {@link #convertMessageToJson} line (a forwarded message read back), or null. */
    public static IMMessage createFromJson(String json) {
        return com.netease.nimlib.impl.MessageImpl.fromJson(json);
    }
}
