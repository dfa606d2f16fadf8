/*
 * Fields common to room server messages: class id, message type and sender id.
 */
package com.zenberix.livecore.models.imodels;


public interface IResRoomBaseModel {

    String getClassId();

    String getMessageType();

    String getSenderUserId();
}
