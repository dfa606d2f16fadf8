/*
 * Chat message model parsed from the server and exposed through IMessageModel. After
 * deserialization, parse must be called with an LPChatMessageParser to fill type, key and url;
 * until then those getters return null. A data block of type emoji or image overrides the parser's
 * result. getTimestamp reads newTime, which maps from timestamp, not from the deprecated time
 * field.
 */
package com.zenberix.livecore.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IMessageModel;
import com.zenberix.livecore.utils.LPChatMessageParser;

import java.util.Date;

public class LPMessageModel extends LPDataModel implements IMessageModel {

    /**
     * content : hello
     * timestamp : 2017-01-07T08:12:39.951Z
     * id : aaf61127dde246548694d7608f371f9b
     * event : chat
     * channel : room:default
     * from : {}
     * user : {}
     */

    @SerializedName("content")
    public String content;
    @SerializedName("timestamp")
    public Date newTime;
    @SerializedName("id")
    public String id;
    public String fromUserId;
    @Deprecated
    @SerializedName("time")
    public Date timestamp;
    @SerializedName("from")
    public LPMessageUserModel from;
    @SerializedName("data")
    public LPMessageDataModel data;
    @SerializedName("message_type")
    public String messageType;

    /**
     * Starts fully opaque at 1; nothing in this class changes it.
     */
    public double alpha = 1;

    public String key;
    public LPConstants.MessageType type;

    public String url;
    public String channel;

    @SerializedName("extension")
    public LPChatExtension extension;

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public LPChatExtension getChatExtension() {
        return this.extension;
    }

    @Override
    public String getContent() {
        return content;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Image size comes from the data block; without one, width and height are 0.
     */
    @Override
    public int getImageHeight() {
        if (data != null) {
            return data.height;
        }
        return 0;
    }

    @Override
    public int getImageWidth() {
        if (data != null) {
            return data.width;
        }
        return 0;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public LPMessageDataModel getMessageDataModel() {
        return data;
    }

    @Override
    public LPConstants.MessageType getMessageType() {
        return type;
    }

    @Override
    public Date getTimestamp() {
        return newTime;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Wraps data.key in square brackets when it is non-empty, otherwise content, and passes it to
     * the parser along with whether data is absent. Parser types 0 to 3 map to Text, Emoji,
     * EmojiWithName and Image, and unknown types become Text. Only the two emoji kinds copy key;
     * those and Image copy url.
     */
    public void parse(LPChatMessageParser parser) {
        // For example, content hello with no data sends "[hello]" and true to the parser.
        parser.parseMessage("[" + ((data == null || TextUtils.isEmpty(data.key)) ? content : data.key) + "]", data == null);
        switch (parser.getType()) {
            case 0:
                type = LPConstants.MessageType.Text;
                break;
            case 1:
                type = LPConstants.MessageType.Emoji;
                key = parser.getKey();
                url = parser.getUrl();
                break;
            case 2:
                type = LPConstants.MessageType.EmojiWithName;
                key = parser.getKey();
                url = parser.getUrl();
                break;
            case 3:
                type = LPConstants.MessageType.Image;
                url = parser.getUrl();
                break;
            default:
                type = LPConstants.MessageType.Text;
                break;
        }
        // A data type of emoji or image overrides the parsed type; any other data type returns
        // early and keeps the parser's key and url.
        if (data != null) {
            if ("emoji".equals(data.type)) {
                type = LPConstants.MessageType.Emoji;
            } else if ("image".equals(data.type)) {
                type = LPConstants.MessageType.Image;
            } else {
                return;
            }

            // Keeps the parser's url when data.url is empty, but always replaces key with
            // data.key, even when that is null.
            url = TextUtils.isEmpty(data.url) ? url : data.url;
            key = data.key;
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Writes newTime, the field getTimestamp reads.
     */
    public void setTimestamp(Date timestamp) {
        this.newTime = timestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LPMessageModel() {
    }

    @Override
    public LPMessageUserModel getFrom() {
        return from;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFrom(LPMessageUserModel from) {
        this.from = from;
    }

    /**
     * Stores the date in the deprecated timestamp field rather than newTime, so getTimestamp
     * returns null for models built this way.
     */
    public LPMessageModel(String id, String content, String fromUserId, Date timestamp) {
        this.id = id;
        this.content = content;
        this.fromUserId = fromUserId;
        this.timestamp = timestamp;
    }

    public LPMessageModel(String id) {
        this.id = id;
    }

    public void setMessageType(String messagetype) {
        this.messageType = messagetype;
    }
}
