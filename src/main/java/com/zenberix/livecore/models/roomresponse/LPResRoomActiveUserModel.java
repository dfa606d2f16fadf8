/*
 * Room user with media state, serving both as a Gson response model and as an IMediaModel. It
 * converts to and from LPMediaModel. The constructor and setMedia copy media fields in, while
 * getMediaModel builds a fresh LPMediaModel around a new LPResMediaUserModel.
 * isSamePullAddressWith compares two media sources by user id, publish index and publish server
 * address.
 */
package com.zenberix.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPMediaResolutionModel;
import com.zenberix.livecore.models.imodels.IMediaModel;

public class LPResRoomActiveUserModel extends LPResRoomUserModel implements IMediaModel {
    @SerializedName("video_resolution")
    public LPMediaResolutionModel videoResolution;

    @SerializedName("video_on")
    public boolean videoOn;

    @SerializedName("audio_on")
    public boolean audioOn;

    @SerializedName("publish_index")
    public int publishIndex;

    @SerializedName("publish_server")
    public LPIpAddress publishServer;

    @SerializedName("group")
    public String groupId;

    @Override
    public String getGroupId() {
        return groupId;
    }

    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;

    @SerializedName("video_codec")
    public int videoCodec;

    /**
     * Returns 0 when video_resolution was absent, so callers need no null check.
     */
    @Override
    public int getOriginalVideoWidth() {
        return videoResolution == null ? 0 : videoResolution.width;
    }

    @Override
    public int getOriginalVideoHeight() {
        return videoResolution == null ? 0 : videoResolution.height;
    }

    @Override
    public boolean isVideoOn() {
        return videoOn;
    }

    @Override
    public boolean isAudioOn() {
        return audioOn;
    }

    /**
     * Passes media.user to setUser and copies the media flags, index, server, link type and codec.
     * groupId and videoResolution keep their old values. media must be non-null, or a
     * NullPointerException follows.
     */
    public void setMedia(LPMediaModel media){
        setUser(media.user);
        this.videoOn = media.videoOn;
        this.audioOn = media.audioOn;
        this.publishIndex = media.publishIndex;
        this.publishServer = media.publishServer;
        this.linkType = media.link_type;
        this.videoCodec = media.videoCodec;
    }

    public LPResRoomActiveUserModel(){

    }

    /**
     * Copies the same fields as setMedia, so a new instance starts with groupId and
     * videoResolution unset.
     */
    public LPResRoomActiveUserModel(LPMediaModel media){
        setUser(media.user);
        this.videoOn = media.videoOn;
        this.audioOn = media.audioOn;
        this.publishIndex = media.publishIndex;
        this.publishServer = media.publishServer;
        this.linkType = media.link_type;
        this.videoCodec = media.videoCodec;
    }
    /**
     * Builds a new LPMediaModel on each call. The inherited user fields and groupId are copied one
     * by one into a new LPResMediaUserModel, but videoResolution is not carried over.
     */
    public LPMediaModel getMediaModel(){
        LPMediaModel media = new LPMediaModel();
        LPResMediaUserModel userModel = new LPResMediaUserModel();
        userModel.userId = this.userId;
        userModel.number = this.number;
        userModel.type = this.type;
        userModel.name = this.name;
        userModel.avatar = this.avatar;
        userModel.endType = this.endType;
        userModel.status = this.status;
        userModel.groupId = this.groupId;
        media.user = userModel;
        media.videoOn = this.videoOn;
        media.audioOn = this.audioOn;
        media.link_type = this.linkType;
        media.publishIndex = this.publishIndex;
        media.publishServer = this.publishServer;
        media.videoCodec = this.videoCodec;
        return media;
    }

    /**
     * Only the H.265 code is matched here; any other stored value, including an unknown one,
     * yields H.264.
     */
    @Override
    public LPConstants.LPVideoCodec getVideoCodec() {
        if (videoCodec == LPConstants.LPVideoCodec.VIDEO_CODECH265.getLPVideoCodec()) {
            return LPConstants.LPVideoCodec.VIDEO_CODECH265;
        } else {
            return LPConstants.LPVideoCodec.VIDEO_CODECH264;
        }
    }

    /**
     * IMediaModel types other than these two return false. A match needs both publish servers to
     * be non-null, and equal user id, publish index, ip and port. For example, user u1 at index 0
     * on server A port 1935 matches only u1 at index 0 on A port 1935. userId and
     * publishServer.ipAddr must be non-null here.
     */
    @Override
    public boolean isSamePullAddressWith(IMediaModel media) {
        LPMediaModel mediaModel = null;
        if (media instanceof LPResRoomActiveUserModel) {
            // Converted first so that both branches compare an LPMediaModel.
            mediaModel = ((LPResRoomActiveUserModel) media).getMediaModel();
        } else if (media instanceof LPMediaModel) {
            mediaModel = (LPMediaModel) media;
        } else {
            return false;
        }
        if (mediaModel.getUser() == null) {
            return false;
        }
        return publishServer != null &&
                mediaModel.publishServer != null &&
                (userId.equals(mediaModel.getUser().getUserId())) &&
                (publishIndex == mediaModel.publishIndex) &&
                (publishServer.ipAddr.equals(mediaModel.publishServer.ipAddr)) &&
                (publishServer.port == mediaModel.publishServer.port);
    }
}
