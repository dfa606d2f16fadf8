/*
 * Converts a flat IVideoInfoParams into the engine's VideoInfoParams and BIZParams. Each
 * conversion runs at most once per flat object, and the cached instance is returned afterward.
 * Both caches are WeakHashMaps keyed by the flat object, so lookups go through the key's equals
 * and hashCode, and an entry can go away once its key is no longer strongly reachable. Both
 * methods are static synchronized, so they share one lock on the class.
 */
package com.zenberix.wzzbvideoplayer.bean;

import android.text.TextUtils;

import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.CacheParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.GTPlaybackParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.PathParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Builds the engine's params from flat IVideoInfoParams: offline ones with a path play the file,
 * other offline ones the download; online ones are rooms of the playback info request. Each flat
 * params keeps one VideoInfoParams / BIZParams, so flags set on them (isDefPlay, session) last.
 */
final class FlatVideoInfoParams {
    private static final Map<IVideoInfoParams, VideoInfoParams> VIDEO = new WeakHashMap<>();
    private static final Map<IVideoInfoParams, BIZParams> BIZ = new WeakHashMap<>();

    private FlatVideoInfoParams() {
    }

    static synchronized VideoInfoParams videoInfoOf(IVideoInfoParams flat) {
        // A cached value is returned as it is. Fields are copied from the flat params only on the
        // first call, so later changes to the flat object are not picked up.
        VideoInfoParams params = VIDEO.get(flat);
        if (params != null) {
            return params;
        }
        if (flat.isOffline()) {
            // An offline source with a null or empty video path gets CacheParams, and one with a
            // path gets PathParams. Every online source gets GTPlaybackParams.
            params = TextUtils.isEmpty(flat.getVideoPath()) ? new CacheParams() : new PathParams();
        } else {
            params = new GTPlaybackParams();
        }
        params.entityNumber = flat.getEntityNumber();
        params.entityType = flat.getEntityType();
        params.partnerId = flat.getPartnerId();
        params.sign = flat.getSign();
        params.isEncrypted = flat.isEncrypted();
        params.timeStamp = flat.getTimeStamp();
        params.expiresIn = flat.getExpiresIn();
        params.userNumber = flat.getUserNumber();
        params.userRole = flat.getUserRole();
        try {
            // A null or non-numeric session id, and one too large for an int (such as
            // "3000000000"), all end up as 0.
            params.sessionId = Integer.parseInt(flat.getSessionId());
        } catch (NumberFormatException e) {
            params.sessionId = 0;
        }
        // A vid of 0 means no video id and gives null. For example, a vid of 123 becomes "123".
        params.videoId = flat.getVid() != 0 ? String.valueOf(flat.getVid()) : null;
        params.videoPath = flat.getVideoPath();
        // When the room number is null or empty, the entity number is used in its place.
        params.curRoomNumber = TextUtils.isEmpty(flat.getRoomNumber()) ? flat.getEntityNumber() : flat.getRoomNumber();
        params.isOffline = flat.isOffline();
        params.isDefPlay = flat.isDefPlay();
        params.startTime = flat.getStartTime();
        VIDEO.put(flat, params);
        return params;
    }

    static synchronized BIZParams bizOf(IVideoInfoParams flat) {
        BIZParams biz = BIZ.get(flat);
        if (biz != null) {
            return biz;
        }
        // Only the title, lesson id and course number are copied, once per flat object.
        biz = new BIZParams();
        biz.title = flat.getTitle();
        biz.lessonId = flat.getLessonId();
        biz.courseNumber = flat.getCourseNumber();
        BIZ.put(flat, biz);
        return biz;
    }
}
