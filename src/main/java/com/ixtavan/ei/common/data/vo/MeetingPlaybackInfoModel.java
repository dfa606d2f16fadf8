/*
 * Carries the parameters a video player needs to open a meeting playback: partner, signature,
 * user, room and expiry fields, exposed through the IVideoInfoParams accessors. Only the stored
 * fields carry data. The remaining interface methods return fixed values such as 0, "0", true,
 * false or null. setSessionId and resetStartTime do nothing, so session and start-time state never
 * change. The entity type is derived from videoType.
 */
package com.ixtavan.ei.common.data.vo;

import com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams;

import java.io.Serializable;

public class MeetingPlaybackInfoModel implements IVideoInfoParams, Serializable{

    private String userRole;
    private String userNumber;
    private String roomId;
    private String partnerId;
    private String timestamp;
    private String expiresIn;
    private String sign;
    private String isEncrypted;
    private String id;
    /**
     * Only compared with 0: any non-zero value selects the pure-playback type in getEntityType.
     */
    private int videoType;

    public String getPartnerId() {
        return partnerId;
    }


    public String getSign() {
        return sign;
    }


    /**
     * Returns the flag as the raw string it was stored as; nothing here parses it to a boolean.
     */
    public String isEncrypted() {
        return isEncrypted;
    }

    /**
     * The room id serves as the entity number.
     */
    public String getEntityNumber() {
        return roomId;
    }

    /**
     * 0 gives PLAY_BACK ("1"), and any other value, e.g. 3 or 7, gives PURE_PLAY_BACK ("3"); VIDEO
     * ("2") is never returned here.
     */
    public String getEntityType() {
        return videoType != 0 ? VideoType.PURE_PLAY_BACK.type : VideoType.PLAY_BACK.type;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public String getTimeStamp() {
        return timestamp;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    @Override
    public void setSessionId(String sessionId) {

    }

    public int getDuration() {
        return 0;
    }

    @Override
    public int getStartTime() {
        return 0;
    }

    @Override
    public void resetStartTime() {

    }

    @Override
    public String getSessionId() {
        // A fixed session id, matching setSessionId discarding its input.
        return "0";
    }

    @Override
    public boolean isDefPlay() {
        return true;
    }

    @Override
    public boolean isOffline() {
        return false;
    }

    @Override
    public long getVid() {
        return 0;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getLessonId() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public String getVideoPath() {
        return null;
    }

    @Override
    public String getRoomNumber() {
        return null;
    }

    @Override
    public String getCourseNumber() {
        return null;
    }

    @Override
    public String getSuffix() {
        return null;
    }

    /**
     * Pairs each kind of video with the string code that getEntityType exposes.
     */
    enum VideoType {
        PLAY_BACK("1"),
        VIDEO("2"),
        /**
         * 纯录播视频
         */
        PURE_PLAY_BACK("3");

        String type;

        VideoType(String type) {
            this.type = type;
        }
    }
}
