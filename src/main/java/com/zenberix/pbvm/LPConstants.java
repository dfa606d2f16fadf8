package com.zenberix.pbvm;

import com.google.gson.annotations.SerializedName;

/**
 * Constants of the playback room. The user, end and message types are read from the signal file
 * by Gson, where they stand as numbers (user and end types) or names (message types).
 */
public class LPConstants {

    /**
     * getType returns the explicit code, not the ordinal.
     */
    public enum PartnerType {
        HK(0),
        GT(1),
        JY(2),
        WS(3);

        private final int type;

        PartnerType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPUserType {
        @SerializedName("0") Student,
        @SerializedName("1") Teacher,
        @SerializedName("2") Assistant,
        @SerializedName("3") Visitor
    }

    public enum LPEndType {
        @SerializedName("0") PC_Client,
        @SerializedName("1") PC_H5,
        @SerializedName("2") PC_HTML,
        @SerializedName("3") iOS,
        @SerializedName("4") Android,
        @SerializedName("5") Mac_Client,
        @SerializedName("6") Unknown
    }

    public enum MessageType {
        @SerializedName("text") Text,
        @SerializedName("emoji") Emoji,
        @SerializedName("emoji_with_name") EmojiWithName,
        @SerializedName("image") Image
    }

    /**
     * What the keyboard input dialog is filling in.
     */
    public enum InputType {
        FeedBack_More,
        FeedBack_Phone,
        Dot_Title
    }
}
