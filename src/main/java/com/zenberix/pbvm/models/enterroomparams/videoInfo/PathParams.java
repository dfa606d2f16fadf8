package com.zenberix.pbvm.models.enterroomparams.videoInfo;

/**
 * A video file on this device (videoPath), with its entity for the signal file.
 */
public class PathParams extends VideoInfoParams {
}
