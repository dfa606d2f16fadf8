/*
 * Turns the JSON of an IM custom message back into one of the app's attachment classes, and builds
 * that JSON when sending. parse reads the type number, creates the matching attachment and hands
 * the data object to that attachment's fromJson. packData wraps a type and a body under the same
 * two keys, and CustomAttachment.toJson calls it, so sending and receiving share one layout.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Rebuilds the app's attachments from {"type": type, "data": body}; registered with the IM at start.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            // getIntValue gives 0 when the key is missing; 0 is no listed type, so the switch
            // falls to default and null is returned.
            int type = object.getIntValue(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case CustomAttachmentType.Sticker:
                    attachment = new StickerAttachment();
                    break;
                case CustomAttachmentType.RedPacket:
                    attachment = new RedPacketAttachment();
                    break;
                case CustomAttachmentType.OpenedRedPacket:
                    attachment = new RedPacketOpenedAttachment();
                    break;
                case CustomAttachmentType.PicturesWithText:
                    attachment = new PicturesWithTextAttachment();
                    break;
                case CustomAttachmentType.MultiRetweet:
                    attachment = new MultiRetweetAttachment();
                    break;
                case CustomAttachmentType.ServiceNum:
                    attachment = new ServiceNumAttachment();
                    break;
                case CustomAttachmentType.Markdown:
                    attachment = new MarkdownAttachment();
                    break;
                case CustomAttachmentType.SysCard:
                    attachment = new SysCardAttachment();
                    break;
                case CustomAttachmentType.Link:
                    attachment = new LinkAttachment();
                    break;
                case CustomAttachmentType.Emoticon:
                    attachment = new EmoticonAttachment();
                    break;
                case CustomAttachmentType.ReactiveCard:
                    attachment = new ReactiveCardAttachment();
                    break;
                case CustomAttachmentType.AVCallCreate:
                    attachment = new AVCallCreateAttachment();
                    break;
                case CustomAttachmentType.AVCallP2P:
                    attachment = new AVCallP2PAttachment();
                    break;
                case CustomAttachmentType.AVCallTeam:
                    attachment = new AVCallTeamAttachment();
                    break;
                default:
                    break;
            }
            if (attachment != null) {
                // A missing data object reaches fromJson as null, which leaves the new attachment
                // with its default field values instead of failing.
                attachment.fromJson(data);
            }
        } catch (Exception e) {
            // Malformed JSON or a failure inside an attachment's parseData is only printed. The
            // method then returns null, or the attachment if it was already created before the
            // failure.
            e.printStackTrace();
        }
        return attachment;
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        // With null data the result carries only the type; for example, packData(3, null) gives
        // {"type":3}.
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
