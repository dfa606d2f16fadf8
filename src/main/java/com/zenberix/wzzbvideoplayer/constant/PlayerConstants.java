package com.zenberix.wzzbvideoplayer.constant;

public class PlayerConstants {
    /**
     * Set by the host before the engine loads; picks the hosts of HostConfig and PBConstants.
     */
    public static PlayerEnv PLAYER_ENV = PlayerEnv.PROD;

    /**
     * The kinds of watch-time report PlayerStatisticsHelper sends.
     */
    public enum TimingReportType {
        PLAY_ING,
        PLAY_COMPLETE,
        PLAY_DESTROY
    }
}
