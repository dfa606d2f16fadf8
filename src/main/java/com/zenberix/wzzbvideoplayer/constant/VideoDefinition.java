package com.zenberix.wzzbvideoplayer.constant;

/**
 * Video qualities, from the play_info keys of a video item (low, high, superHD, 720p, 1080p, audio).
 */
public enum VideoDefinition {
    UNKNOWN,
    SD,
    HD,
    SHD,
    _720P,
    _1080P,
    Audio
}
