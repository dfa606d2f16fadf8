package com.zenberix.livecore.ppt.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A shape drawn on the board: the points of the stroke from its source point on, the paint it was
 * drawn with, and the number the room server knows it by.
 */
public abstract class Shape {

    protected transient Paint paint;
    protected transient Path path = new Path();
    protected transient RectF rect = new RectF();
    protected List<Point> points = new ArrayList<>();
    protected String number;

    public Shape(Paint paint) {
        this.paint = new Paint(paint);
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }

    public List<Point> getPoints() {
        return points;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSourcePoint(Point point) {
        points.clear();
        points.add(point);
        path.reset();
        path.moveTo(point.x, point.y);
    }

    public void appendPoint(Point point) {
        if (points.isEmpty()) {
            setSourcePoint(point);
            return;
        }
        points.add(point);
        onAppendPoint(point);
    }

    /** How the path follows a new point. */
    protected abstract void onAppendPoint(Point point);

    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /** The bounds of the path, read by isEraseSelected. */
    public void measureRect() {
        path.computeBounds(rect, true);
    }

    /** True when the eraser's rectangle touches one of the shape's points. */
    public boolean isEraseSelected(Rect eraseRect) {
        if (eraseRect == null) {
            return false;
        }
        for (Point p : points) {
            if (eraseRect.contains(p.x, p.y)) {
                return true;
            }
        }
        return false;
    }
}
