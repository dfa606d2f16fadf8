package com.zenberix.pbvm.models.enterroomparams.videoInfo;

/**
 * A room (or, for entity type "2", a video) whose play URLs and signal file come from the
 * playback info request; offline, the downloaded file at videoPath.
 */
public class GTPlaybackParams extends VideoInfoParams {
}
