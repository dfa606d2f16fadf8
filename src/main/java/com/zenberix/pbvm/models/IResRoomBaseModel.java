/*
 * Header of a room message: class id, message type and sender's user id.
 */
package com.zenberix.pbvm.models;

public interface IResRoomBaseModel {
    String getClassId();

    String getMessageType();

    String getSenderUserId();
}
