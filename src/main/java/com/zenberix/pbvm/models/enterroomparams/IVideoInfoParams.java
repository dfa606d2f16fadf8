package com.zenberix.pbvm.models.enterroomparams;

import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;

/**
 * One video of the playback list: how to reach it (its VideoInfoParams, one of GTPlaybackParams,
 * HKDirectInfoParams, PathParams, CacheParams) and what the screen shows of it (its BIZParams).
 * The flat com.zenberix.wzzbvideoplayer.bean.IVideoInfoParams is one of these.
 */
public interface IVideoInfoParams {
    VideoInfoParams getVideoInfoParams();

    BIZParams getBIZParams();
}
