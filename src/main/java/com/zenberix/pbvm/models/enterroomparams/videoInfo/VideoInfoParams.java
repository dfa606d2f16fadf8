package com.zenberix.pbvm.models.enterroomparams.videoInfo;

import com.zenberix.pbvm.LPConstants;

import java.io.Serializable;

/**
 * How to reach one video: its entity and the signed request params, the session, and where to
 * start. The subclasses say which source plays it.
 */
public abstract class VideoInfoParams implements Serializable {
    /** whose server serves the video info (download info for HK, playback info otherwise) */
    public LPConstants.PartnerType partnerType = LPConstants.PartnerType.GT;
    public String entityNumber;
    /** "1" playback, "2" video, "3" pure playback */
    public String entityType;
    public String partnerId;
    public String sign;
    public String isEncrypted;
    public String timeStamp;
    public String expiresIn;
    public String userNumber;
    public String userRole;
    public int sessionId;
    public String videoId;
    public String videoPath;
    public String signal;
    public String curRoomNumber;
    public String bigRoomNumber;
    public String subRoomNumber;
    public boolean isOffline;
    /** the video played first */
    public boolean isDefPlay;
    /** seconds; 0 = from the remembered break point */
    public int startTime;

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getSign() {
        return sign;
    }

    public String isEncrypted() {
        return isEncrypted;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getSignal() {
        return signal;
    }

    public String getCurRoomNumber() {
        return curRoomNumber == null ? entityNumber : curRoomNumber;
    }

    public String getBigRoomNumber() {
        return bigRoomNumber;
    }

    public String getSubRoomNumber() {
        return subRoomNumber;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public boolean isDefPlay() {
        return isDefPlay;
    }

    /**
     * Plays another session of the same entity, from its start.
     */
    public void resetSession(String sessionId) {
        try {
            this.sessionId = Integer.parseInt(sessionId);
        } catch (NumberFormatException e) {
            this.sessionId = 0;
        }
        startTime = 0;
    }

    public void resetStartTime() {
        startTime = 0;
    }
}
