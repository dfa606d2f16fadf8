/*
 * Describes one user's published media stream, as in the sample: audio and video state,
 * resolution, codec, link type, and the publish server with an index. Through IMediaModel it
 * reports a zero size when the resolution is missing, maps the codec number to H.264 or H.265, and
 * tells whether two streams pull from the same address.
 */
package com.zenberix.livecore.models;

import com.google.gson.annotations.SerializedName;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.roomresponse.LPResMediaUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;

public class LPMediaModel extends LPResRoomModel implements IMediaModel {

    /**
     * user : {}
     * group_id : default
     * group_name : default
     * video_codec: 0
     * audio_on : 0
     * video_on : 1
     * video_resolution : {"width":1280,"height":720}
     * audio_level : 3
     * audio_type : 4
     * video_type : 3
     * shared_desktop : false,
     * publish_index: 0,
     * op_code: 0,主播切换音视频线路有不同的操作码 0,不做任何处理， 1 音频切换线路 2视频切换线路 3音视频都切换线路
     */

    @SerializedName("type")
    public String type;
    @SerializedName("link_type")
    public LPConstants.LPLinkType link_type;
    @SerializedName("audio_on")
    public boolean audioOn;
    @SerializedName("video_on")
    public boolean videoOn;
    @SerializedName("video_resolution")
    public LPMediaResolutionModel videoResolution;
    @SerializedName("video_codec")
    public int videoCodec;
    @SerializedName("publish_server")
    public LPIpAddress publishServer;
    @SerializedName("publish_index")
    public int publishIndex;
    public LPResMediaUserModel user;
    @SerializedName("op_code")
    public int operationCode;

    /**
     * Returns 0 when no video_resolution was sent, instead of failing; the width getter below does
     * the same.
     */
    @Override
    public int getOriginalVideoHeight() {
        if (videoResolution == null) {
            return 0;
        }
        return videoResolution.height;
    }

    @Override
    public int getOriginalVideoWidth() {
        if (videoResolution == null) {
            return 0;
        }
        return videoResolution.width;
    }

    @Override
    public IUserModel getUser() {
        return user;
    }

    /**
     * Only the number that matches VIDEO_CODECH265 gives H.265; every other value falls back to
     * H.264.
     */
    @Override
    public LPConstants.LPVideoCodec getVideoCodec() {
        if (videoCodec == LPConstants.LPVideoCodec.VIDEO_CODECH265.getLPVideoCodec()) {
            return LPConstants.LPVideoCodec.VIDEO_CODECH265;
        } else {
            return LPConstants.LPVideoCodec.VIDEO_CODECH264;
        }
    }

    @Override
    public boolean isAudioOn() {
        return audioOn;
    }

    /**
     * Accepts an LPMediaModel, or an active-user model whose media model is unwrapped first; any
     * other type counts as a different address. Two streams match only when user ids, publish
     * indexes, server IPs and ports are all equal, so the same user and server with index 0 versus
     * 1 gives false.
     */
    @Override
    public boolean isSamePullAddressWith(IMediaModel iMediaModel) {
        LPMediaModel model = null;
        if (iMediaModel instanceof LPResRoomActiveUserModel) {
            model = ((LPResRoomActiveUserModel) iMediaModel).getMediaModel();
        } else if (iMediaModel instanceof LPMediaModel) {
            model = (LPMediaModel) iMediaModel;
        } else {
            return false;
        }

        // A peer without a user cannot be compared, so it counts as a different address.
        if (model.getUser() == null) {
            return false;
        }

        // The null checks come first, so the chained equals calls after them never dereference a
        // missing user or server.
        return user != null && publishServer != null && model.publishServer != null &&
                this.user.userId.equals(model.getUser().getUserId()) &&
                this.publishIndex == model.publishIndex &&
                this.publishServer.ipAddr.equals(model.publishServer.ipAddr) &&
                this.publishServer.port == model.publishServer.port;
    }

    @Override
    public boolean isVideoOn() {
        return videoOn;
    }

    /**
     * Replacing the resolution after parsing changes what the width and height getters return.
     */
    public void setVideoResolution(LPMediaResolutionModel model) {
        this.videoResolution = model;
    }

    /**
     * Always returns null; this model sets no group id.
     */
    @Override
    public String getGroupId() {
        return null;
    }
}
