/*
 * A user's published media: its original video size, codec, audio and video state, and group.
 * isSamePullAddressWith compares the pull addresses of two such streams.
 */
package com.zenberix.livecore.models.imodels;

import com.zenberix.livecore.context.LPConstants;

public interface IMediaModel {

    int getOriginalVideoHeight();

    int getOriginalVideoWidth();

    IUserModel getUser();

    LPConstants.LPVideoCodec getVideoCodec();

    boolean isAudioOn();

    boolean isSamePullAddressWith(IMediaModel iMediaModel);

    boolean isVideoOn();

    String getGroupId();
}
