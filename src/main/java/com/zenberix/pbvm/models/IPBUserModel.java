package com.zenberix.pbvm.models;

/**
 * The sender of a playback chat message.
 */
public interface IPBUserModel extends IUserModel {
}
