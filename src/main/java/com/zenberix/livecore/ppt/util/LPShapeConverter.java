/*
 * Converts whiteboard shapes to and from the graffiti model the room server exchanges.
 * getModelFromShape divides each point by the board's width and height, and records the paint's
 * stroke width and ARGB color. getShapeFromModel rebuilds a stroking, anti-aliased paint and
 * scales the fractions back by the receiving board's own size, rounding to whole pixels.
 */
package com.zenberix.livecore.ppt.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.zenberix.livecore.models.LPGraffitiShapeModel;
import com.zenberix.livecore.ppt.whiteboard.shape.DoodleShape;
import com.zenberix.livecore.ppt.whiteboard.shape.OvalShape;
import com.zenberix.livecore.ppt.whiteboard.shape.Shape;

/**
 * Shapes travel as LPGraffitiShapeModel: points are "x,y;x,y..." relative to the board's size
 * (0..1, so other screens draw them in place), type 0 is a doodle and 1 an oval.
 */
public class LPShapeConverter {

    public static final int TYPE_DOODLE = 0;
    public static final int TYPE_OVAL = 1;

    public static LPGraffitiShapeModel getModelFromShape(Shape shape, int width, int height) {
        LPGraffitiShapeModel model = new LPGraffitiShapeModel();
        model.number = shape.getNumber();
        // Any shape that is not an OvalShape is sent as a doodle.
        model.type = shape instanceof OvalShape ? TYPE_OVAL : TYPE_DOODLE;
        model.lineWidth = shape.getPaint().getStrokeWidth();
        // %08X writes the full ARGB int, alpha first: opaque red 0xFFFF0000 becomes "#FFFF0000",
        // which Color.parseColor reads back as #AARRGGBB.
        model.strokeStyle = String.format("#%08X", shape.getPaint().getColor());
        model.smooth = true;
        StringBuilder sb = new StringBuilder();
        for (Point p : shape.getPoints()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            // Math.max(1, ...) keeps a zero width or height from giving Infinity or NaN. For
            // example, point (300, 150) on a 600x300 board is written as "0.5,0.5".
            sb.append((float) p.x / Math.max(1, width)).append(',').append((float) p.y / Math.max(1, height));
        }
        model.points = sb.toString();
        return model;
    }

    public static Shape getShapeFromModel(LPGraffitiShapeModel model, int width, int height) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(model.lineWidth);
        try {
            // If Color.parseColor rejects the color string, the shape falls back to red instead of
            // failing the whole conversion.
            paint.setColor(Color.parseColor(model.strokeStyle));
        } catch (RuntimeException e) {
            paint.setColor(Color.RED);
        }
        // Any type other than TYPE_OVAL builds a doodle.
        Shape shape = model.type == TYPE_OVAL ? new OvalShape(paint) : new DoodleShape(paint);
        shape.setNumber(model.number);
        // The first parsed point becomes the source point through appendPoint. Pairs that do not
        // split into exactly two parts are skipped.
        if (model.points != null && !model.points.isEmpty()) {
            for (String pair : model.points.split(";")) {
                String[] xy = pair.split(",");
                if (xy.length == 2) {
                    // Fractions scale by this board's size: "0.5,0.5" on an 800x400 board lands at
                    // (400, 200).
                    shape.appendPoint(new Point(Math.round(Float.parseFloat(xy[0]) * width),
                            Math.round(Float.parseFloat(xy[1]) * height)));
                }
            }
        }
        return shape;
    }
}
