package com.zenberix.wzzbvideoplayer.constant;

/**
 * The server environment; getType() indexes the host arrays (test, beta, prod).
 */
public enum PlayerEnv {
    TEST(0),
    BETA(1),
    PROD(2);

    private final int type;

    PlayerEnv(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
