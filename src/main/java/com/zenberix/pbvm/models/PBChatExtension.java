/*
 * Extension block attached to chat messages: a user sub-object with a title, a successive hit
 * count and label and title image URLs, plus an int isContinueStudent value.
 */
package com.zenberix.pbvm.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PBChatExtension implements Serializable {
    @SerializedName(value = "user")
    public User user;

    @SerializedName(value = "isContinueStudent")
    public int isContinueStudent;

    /**
     * Also Serializable, because serializing the outer object with a non-serializable field value
     * would throw NotSerializableException.
     */
    public static class User implements Serializable{
        @SerializedName(value = "title")
        public String title;
        @SerializedName(value = "successiveHitTimes")
        public int successiveHitTimes;
        @SerializedName(value = "labelUrl")
        public String labelUrl;
        @SerializedName(value = "titleUrl")
        public String titleUrl;
    }
}
