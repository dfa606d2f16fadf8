/*
 * Carries a chat message's extension: a User block with a display title, label and title image
 * URLs and a hit count, plus a continue-student flag; both classes are serializable.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LPChatExtension implements Serializable {

    @SerializedName("user")
    public User user;

    @SerializedName("isContinueStudent")
    public int isContinueStudent;

    public static class User implements Serializable {
        public String title = "";

        public String labelUrl = "";

        public String titleUrl = "";

        public int successiveHitTimes;
    }

}
