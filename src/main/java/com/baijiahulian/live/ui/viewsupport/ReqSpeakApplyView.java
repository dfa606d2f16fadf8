/*
 * Draws a progress arc over the view's background. setRatio stores a fraction and schedules a
 * redraw, and onDraw turns that fraction into an arc that runs clockwise from the top.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The interactive room's raise-hand button: over its background it draws the apply countdown as
 * an arc covering ratio of the full circle; reset clears it.
 */
public class ReqSpeakApplyView extends View {
    private float ratio;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public ReqSpeakApplyView(Context context) {
        this(context, null);
    }

    public ReqSpeakApplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#FF1795FF"));
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // postInvalidate lets the ratio be set from a thread other than the UI thread.
        postInvalidate();
    }

    public void reset() {
        setRatio(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A ratio of zero or less draws no arc, which is how reset clears it.
        if (ratio <= 0) return;
        // Insetting by half of the 6px stroke keeps the line inside the view; a stroke drawn on
        // the edge would be half clipped.
        float inset = paint.getStrokeWidth() / 2;
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starts at -90°, which is twelve o'clock, and sweeps clockwise; a ratio of 0.25 gives
        // 90°, a quarter circle.
        canvas.drawArc(arcBounds, -90, 360 * ratio, false, paint);
    }
}
