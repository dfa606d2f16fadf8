package com.zenberix.pbvm.models.enterroomparams.videoInfo;

import com.zenberix.wzzbvideoplayer.bean.DirectVideoItem;

/**
 * A class with pre-, in- and post-class videos, whose URLs come from the download info request
 * (or are given). targetSessionId picks the one played.
 */
public class HKDirectInfoParams extends VideoInfoParams {
    public DirectVideoItem preClass;
    public DirectVideoItem inClass;
    public DirectVideoItem postClass;
    public int targetSessionId;

    public HKDirectInfoParams() {
        partnerType = com.zenberix.pbvm.LPConstants.PartnerType.HK;
    }

    /**
     * The videos are not known yet and must be requested.
     */
    public boolean needReq() {
        return preClass == null && inClass == null && postClass == null;
    }

    /**
     * The video of the target session, else the in-class video, else the first there is.
     */
    public DirectVideoItem getCurrentItem() {
        DirectVideoItem[] items = {preClass, inClass, postClass};
        for (DirectVideoItem item : items) {
            if (item != null && item.sessionId == targetSessionId) {
                applyStartTime(item);
                return item;
            }
        }
        DirectVideoItem item = inClass != null ? inClass : preClass != null ? preClass : postClass;
        if (item != null) {
            targetSessionId = item.sessionId;
            applyStartTime(item);
        }
        return item;
    }

    private void applyStartTime(DirectVideoItem item) {
        if (startTime > 0) {
            item.startTime = startTime;
        }
    }

    /**
     * The session after the target one (pre -> in -> post), -1 when there is none.
     */
    public int getNextSession() {
        DirectVideoItem[] items = {preClass, inClass, postClass};
        boolean found = false;
        for (DirectVideoItem item : items) {
            if (item == null) {
                continue;
            }
            if (found) {
                return item.sessionId;
            }
            if (item.sessionId == targetSessionId) {
                found = true;
            }
        }
        return -1;
    }

    @Override
    public void resetSession(String sessionId) {
        super.resetSession(sessionId);
        targetSessionId = this.sessionId;
    }

    @Override
    public int getSessionId() {
        return targetSessionId;
    }
}
