/*
 * Read-only view of one chat message: sender, time, type, text, image size, link, extension data,
 * channel and key. Implementations supply every value, and the interface itself keeps no state.
 */
package com.zenberix.livecore.models.imodels;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPMessageDataModel;

import java.util.Date;

public interface IMessageModel {

    String getId();

    IUserModel getFrom();

    Date getTimestamp();

    LPConstants.MessageType getMessageType();

    String getContent();

    int getImageWidth();

    int getImageHeight();

    String getUrl();

    LPChatExtension getChatExtension();

    LPMessageDataModel getMessageDataModel();

    String getChannel();

    String getKey();


}
