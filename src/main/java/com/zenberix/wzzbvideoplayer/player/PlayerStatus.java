package com.zenberix.wzzbvideoplayer.player;

/**
 * The states an IPlayer passes through; BaseMediaPlayer starts at STATE_IDLE.
 */
public enum PlayerStatus {
    STATE_IDLE,
    STATE_INITIALIZED,
    STATE_PREPARED,
    STATE_STARTED,
    STATE_PAUSED,
    STATE_STOPPED,
    STATE_PLAYBACK_COMPLETED,
    STATE_ERROR
}
