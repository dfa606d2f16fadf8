/*
 * A width and height pair; the no-argument constructor leaves both at 0.
 */
package com.zenberix.livecore.models;

public class LPMediaResolutionModel extends LPDataModel {
    public int width;
    public int height;

    public LPMediaResolutionModel() {
    }

    public LPMediaResolutionModel(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
