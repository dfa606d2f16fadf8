/*
 * Gson-mapped chat message. parse fills type, key and url by running a PBChatMsgParser over
 * bracketed text, and an emoji or image data block then overrides the parser's result. The
 * IPBMsgModel getters expose the parsed values.
 */
package com.zenberix.pbvm.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenberix.pbvm.LPConstants;
import com.zenberix.pbvm.utils.PBChatMsgParser;

public class PBMessageModel extends BaseDataModel implements IPBMsgModel {
    @SerializedName(value = "content")
    public String content;

    /**
     * Bound from the JSON key "timestamps".
     */
    @SerializedName(value = "timestamps")
    public long timestamp;

    @SerializedName(value = "message_type")
    public String messageType;

    @SerializedName(value = "class_id")
    public String classId;

    /**
     * Set only by parse and null before it runs; getMessageType returns this enum, not the
     * messageType string.
     */
    public LPConstants.MessageType type;

    public String channel;

    public String fromUserId;

    @SerializedName(value = "data")
    public PBMsgDataModel data;

    @SerializedName(value = "from")
    public PBUserModel from;

    @SerializedName(value = "offset_timestamp")
    public long offsetTimestamp;

    @SerializedName(value = "extension")
    public PBChatExtension extension;

    public String key;

    public String url;

    public void parse(PBChatMsgParser parser) {
        // Parses data.key when data is present with a non-empty key, and content otherwise,
        // wrapped in brackets; content "hello" becomes "[hello]".
        parser.parseMessage("[" + ((data != null && !TextUtils.isEmpty(data.key)) ? data.key : content) + "]");

        switch (parser.getType()) {
            case PBChatMsgParser.MESSAGE_TYPE_TEXT:
                type = LPConstants.MessageType.Text;
                break;
            case PBChatMsgParser.MESSAGE_TYPE_EMOJI:
                type = LPConstants.MessageType.Emoji;
                key = parser.getKey();
                url = parser.getUrl();
                break;
            case PBChatMsgParser.MESSAGE_TYPE_EMOJI_WITH_NAME:
                type = LPConstants.MessageType.EmojiWithName;
                key = parser.getKey();
                url = parser.getUrl();
                break;
            case PBChatMsgParser.MESSAGE_TYPE_IMG:
                type = LPConstants.MessageType.Image;
                url = parser.getUrl();
                break;
            // Unknown parser types fall back to Text; the Text cases leave key and url untouched.
            default:
                type = LPConstants.MessageType.Text;
                break;
        }

        // A data block typed emoji or image overrides the parser's type. url is replaced only by a
        // non-empty data.url, while key always takes data.key, even if that is null. For example,
        // with data.type "image", an empty data.url and a parser url "x", x is kept. Any other
        // data.type returns and keeps the parser's result.
        if (null != data) {
            if ("emoji".equals(data.type)) {
                type = LPConstants.MessageType.Emoji;
            } else if ("image".equals(data.type)) {
                type = LPConstants.MessageType.Image;
            } else {
                return;
            }
            url = TextUtils.isEmpty(data.url) ? url : data.url;
            key = data.key;
        }

    }

    @Override
    public String getContent() {
        return content;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String wzUserId) {
        this.fromUserId = wzUserId;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getImageWidth() {
        // Returns 0 when there is no data block; the same holds for the height.
        return null != data ? data.width : 0;
    }

    @Override
    public int getImageHeight() {
        return null != data ? data.height : 0;
    }

    @Override
    public LPConstants.MessageType getMessageType() {
        return type;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public IPBUserModel getFrom() {
        return from;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public PBChatExtension getChatExtension() {
        return extension;
    }

    @Override
    public PBMsgDataModel getMessageDataModel() {
        return null;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
