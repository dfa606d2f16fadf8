package com.zenberix.livecore.wrapper;

/**
 * The media engine of a room: the native AV SDK (LivePlayer) or XStream.
 */
public enum LPPlayerType {
    AV_SDK(0), XStream_SDK(1);

    private final int type;

    LPPlayerType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static LPPlayerType from(int type) {
        for (LPPlayerType playerType : values()) {
            if (playerType.type == type) {
                return playerType;
            }
        }
        return AV_SDK;
    }
}
