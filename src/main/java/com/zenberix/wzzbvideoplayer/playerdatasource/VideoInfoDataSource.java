package com.zenberix.wzzbvideoplayer.playerdatasource;

/**
 * The source of a single video (entity type "2"): its items come from the playback info of the
 * video id, as a room's do.
 */
public class VideoInfoDataSource extends RoomInfoDataSource {
    public VideoInfoDataSource(String sign, String partnerId, String videoId, String userNumber,
                               String timestamp, String expiresIn, String isEncrypted,
                               String sessionId, String subRoomId) {
        super(sign, partnerId, videoId, userNumber, timestamp, expiresIn, isEncrypted, sessionId, subRoomId);
    }
}
