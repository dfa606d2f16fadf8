/*
 * Base for audio visualizers: render grows a shared float buffer to four floats per input byte, so
 * 256 bytes give 1024, keeps any larger buffer, and then lets the subclass draw.
 */
package com.baijiahulian.live.ui.startalk;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class VisualizerBase {

    public abstract void draw(Canvas canvas, byte[] data, Rect rect);

    protected float[] buffer;

    public void render(Canvas canvas, byte[] data, Rect rect) {
        if (buffer == null || buffer.length < data.length * 4) {
            buffer = new float[data.length * 4];
        }

        draw(canvas, data, rect);
    }
}
