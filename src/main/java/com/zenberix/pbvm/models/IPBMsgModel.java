/*
 * Read-only view of a message's text, emoji or image data, sender, channel, time and extension.
 */
package com.zenberix.pbvm.models;

import com.zenberix.pbvm.LPConstants;

/**
 * A chat message of the playback.
 */
public interface IPBMsgModel {
    String getContent();

    String getKey();

    String getUrl();

    int getImageWidth();

    int getImageHeight();

    /**
     * One of text, emoji, emoji with name, or image.
     */
    LPConstants.MessageType getMessageType();

    String getChannel();

    IPBUserModel getFrom();

    long getTimestamp();

    PBChatExtension getChatExtension();

    PBMsgDataModel getMessageDataModel();
}
