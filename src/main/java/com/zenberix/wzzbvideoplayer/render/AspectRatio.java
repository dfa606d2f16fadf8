package com.zenberix.wzzbvideoplayer.render;

/**
 * How the video fills its render view. The styleable BJVideoView_aspect_ratio holds an ordinal.
 */
public enum AspectRatio {
    AspectRatio_16_9,
    AspectRatio_4_3,
    AspectRatio_MATCH_PARENT,
    Fill,
    Fit,
    Origin
}
