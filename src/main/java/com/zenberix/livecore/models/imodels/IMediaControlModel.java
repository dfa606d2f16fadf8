/*
 * A media control order: the target user or everyone, the audio and video switches, and whether
 * the apply was agreed.
 */
package com.zenberix.livecore.models.imodels;


public interface IMediaControlModel {

    IUserModel getUser();

    boolean isAll();

    boolean isAudioOn();

    boolean isVideoOn();

    boolean isApplyAgreed();
}
