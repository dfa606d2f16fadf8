/*
 * Draws concentric stroked rings around the view centre and pulses them by showing one more ring
 * on each tick. Styled attributes set the ring count, spacing, base radius, gradient end colours,
 * tick interval and auto-start. computeColors builds one colour per ring once, in the constructor.
 * PulseHandler's self-repeating message advances activeRing and invalidates, and onDraw draws
 * rings 0 to activeRing-1. The loop starts through startPulse, or on attach when autoStart is set,
 * and it stops on detach.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.baijiahulian.live.ui.StyleableIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HaloView extends View {
    private boolean autoStart;
    private Paint paint;
    private List<Integer> colors;
    private int ringCount;
    /**
     * Number of rings drawn, starting at 1 so the first frame already shows the base ring.
     */
    private int activeRing;
    private int startColor;
    private int endColor;
    /**
     * Also used as the stroke width, so each ring's stroke meets the next ring's stroke edge to
     * edge.
     */
    private int ringSpacing;
    private int baseRadius;
    private int interval;
    private int centerX;
    private int centerY;
    /**
     * The static handler holds the view only weakly, so a queued delayed message does not keep a
     * detached view alive.
     */
    private final Handler pulseHandler = new PulseHandler(this);

    public HaloView(Context context) {
        this(context, null);
    }

    public HaloView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.HaloView);
        autoStart = array.getBoolean(StyleableIds.HaloView_autoStart, false);
        ringSpacing = array.getDimensionPixelSize(StyleableIds.HaloView_ringSpacing, 0);
        ringCount = array.getInt(StyleableIds.HaloView_ringCount, 0);
        startColor = array.getColor(StyleableIds.HaloView_startColor, Color.RED);
        endColor = array.getColor(StyleableIds.HaloView_endColor, Color.YELLOW);
        baseRadius = array.getDimensionPixelOffset(StyleableIds.HaloView_baseRadius, 0);
        interval = array.getInt(StyleableIds.HaloView_interval, 100);
        array.recycle();
        colors = new ArrayList<>(ringCount);
        activeRing = 1;
        computeColors();
        paint = new Paint();
        paint.setStrokeWidth(ringSpacing);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Falls back to startColor past the end of the list, for example with ringCount 0, where
     * onDraw still draws ring 0 because activeRing starts at 1.
     */
    private int getRingColor(int ring) {
        if (colors != null && colors.size() > ring) {
            return colors.get(ring);
        }
        return startColor;
    }

    private void computeColors() {
        colors.clear();
        int startA = Color.alpha(startColor);
        int startR = Color.red(startColor);
        int startG = Color.green(startColor);
        int startB = Color.blue(startColor);
        int endA = Color.alpha(endColor);
        int endR = Color.red(endColor);
        int endG = Color.green(endColor);
        int endB = Color.blue(endColor);
        // a single ring has no gradient steps
        int steps = Math.max(ringCount - 1, 1);
        for (int i = 0; i < ringCount; i++) {
            // The multiply happens before the integer division, so the last ring lands on endColor.
            // Red 0 to 100 over 4 rings gives values 0, 33, 66, 100.
            int a = startA + (endA - startA) * i / steps;
            int r = startR + (endR - startR) * i / steps;
            int g = startG + (endG - startG) * i / steps;
            int b = startB + (endB - startB) * i / steps;
            colors.add(Color.argb(a, r, g, b));
        }
    }

    private void stopPulse() {
        pulseHandler.removeMessages(0);
    }

    /**
     * Clearing the queued message first keeps repeated calls from running two loops at double the
     * rate.
     */
    public void startPulse() {
        pulseHandler.removeMessages(0);
        pulseHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            startPulse();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPulse();
        // Also drops any posted runnables, not only message 0.
        pulseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < activeRing; i++) {
            paint.setColor(getRingColor(i));
            // For a base radius of 20 and a spacing of 8, rings 0, 1 and 2 have radii 20, 28 and
            // 36.
            canvas.drawCircle(centerX, centerY, baseRadius + ringSpacing * i, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The centre is taken again on every measure, so the rings follow size changes.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
    }

    private static class PulseHandler extends Handler {
        private WeakReference<HaloView> viewRef;

        private PulseHandler(HaloView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            HaloView view = viewRef.get();
            if (view == null) {
                return;
            }
            // With ringCount 3 the sequence is 1, 2, 3, 1. With ringCount 0 or 1 it stays at 1.
            view.activeRing = (view.activeRing >= view.ringCount) ? 1 : (view.activeRing + 1);
            view.invalidate();
            // Reschedules itself, so the loop runs until message 0 is removed.
            view.pulseHandler.sendEmptyMessageDelayed(0, view.interval);
        }
    }
}
