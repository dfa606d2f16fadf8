package com.zenberix.livecore.ppt.whiteboard.shape;

import android.graphics.Paint;
import android.graphics.Point;

/**
 * A free-hand stroke through all its points.
 */
public class DoodleShape extends Shape {

    public DoodleShape(Paint paint) {
        super(paint);
    }

    @Override
    protected void onAppendPoint(Point point) {
        path.lineTo(point.x, point.y);
    }
}
