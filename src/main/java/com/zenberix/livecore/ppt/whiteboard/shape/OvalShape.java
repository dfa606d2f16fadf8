package com.zenberix.livecore.ppt.whiteboard.shape;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * An oval in the rectangle between the source point and the last point.
 */
public class OvalShape extends Shape {

    public OvalShape(Paint paint) {
        super(paint);
    }

    @Override
    protected void onAppendPoint(Point point) {
        Point source = points.get(0);
        path.reset();
        path.addOval(new RectF(Math.min(source.x, point.x), Math.min(source.y, point.y),
                Math.max(source.x, point.x), Math.max(source.y, point.y)), Path.Direction.CW);
    }

    /** The oval is hit anywhere inside its bounds. */
    @Override
    public boolean isEraseSelected(Rect eraseRect) {
        return eraseRect != null && RectF.intersects(rect, new RectF(eraseRect));
    }
}
