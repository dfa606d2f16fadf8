/*
 * Gives a media source's user and whether its audio and video are on.
 */
package com.zenberix.pbvm.models;

public interface IMediaModel {
    IUserModel getUser();

    boolean isAudioOn();

    boolean isVideoOn();
}
