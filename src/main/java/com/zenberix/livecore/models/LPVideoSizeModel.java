/*
 * A user's video width and height. The full constructor sets all three fields; the empty one
 * leaves them null and zero.
 */
package com.zenberix.livecore.models;

public class LPVideoSizeModel extends LPDataModel {
    public String userId;
    public int width;
    public int height;

    public LPVideoSizeModel() {
    }

    public LPVideoSizeModel(String userId, int width, int height) {
        this.userId = userId;
        this.width = width;
        this.height = height;
    }
}
