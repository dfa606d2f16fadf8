/*
 * Read-only view of who forbade whom to chat, and for how long.
 */
package com.zenberix.livecore.models.imodels;

public interface IForbidChatModel {

    IUserModel getForbidUser();

    IUserModel getForbiddenUser();

    long getDuration();
}
