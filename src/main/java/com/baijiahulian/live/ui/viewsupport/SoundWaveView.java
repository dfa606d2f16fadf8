/*
 * Draws a row of rounded bars that rise in height from left to right, coloring the first progress
 * bars with progressColor and the rest with progressBgColor. The attribute constructor reads every
 * size, color and speed setting and derives the per-bar height step that onMeasure and onDraw rely
 * on. progress is set either by setProgress, scaled to a bar count, or by SoundWaveHandler, which
 * while running picks a random count and reposts itself. The loop starts on attach when autoStart
 * is set and stops on detach.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.baijiahulian.live.ui.StyleableIds;

import java.lang.ref.WeakReference;
import java.util.Random;

public class SoundWaveView extends View {
    private final Random random = new Random();
    /**
     * Built on the constructing thread's Looper, so the view must be created on a thread that has
     * one, normally the main thread.
     */
    private final Handler handler = new SoundWaveHandler(this);
    private int progress;
    private int barCount;
    private int maxProgress;
    private int barWidth;
    private int minBarHeight;
    private int maxBarHeight;
    private int cornerRadius;
    private int progressBgColor;
    private int progressColor;
    private boolean autoStart;
    private int speedLevel;
    private int barStep;
    private Paint paint;
    private RectF rect;

    public SoundWaveView(Context context) {
        super(context);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.SoundWaveView);
        progress = array.getInt(StyleableIds.SoundWaveView_progress, 0);
        barCount = array.getInt(StyleableIds.SoundWaveView_barCount, 10);
        maxProgress = array.getInt(StyleableIds.SoundWaveView_maxProgress, 100);
        barWidth = array.getDimensionPixelSize(StyleableIds.SoundWaveView_barWidth, 20);
        minBarHeight = array.getDimensionPixelSize(StyleableIds.SoundWaveView_minBarHeight, 50);
        maxBarHeight = array.getDimensionPixelSize(StyleableIds.SoundWaveView_maxBarHeight, 100);
        cornerRadius = array.getDimensionPixelSize(StyleableIds.SoundWaveView_cornerRadius, 0);
        progressBgColor = array.getColor(StyleableIds.SoundWaveView_progressBgColor, 0xFF888888);
        progressColor = array.getColor(StyleableIds.SoundWaveView_progressColor, 0xFF00FF00);
        autoStart = array.getBoolean(StyleableIds.SoundWaveView_autoStart, false);
        speedLevel = array.getInteger(StyleableIds.SoundWaveView_speedLevel, 0);
        array.recycle();
        // Bar i stands minBarHeight + barStep * i tall; with defaults (100 - 50) / 10 = 5, heights
        // run 50, 55, ... 95 px. barCount must be positive since it divides here.
        barStep = (maxBarHeight - minBarHeight) / barCount;
        // With 10 bars, an XML progress of 25 wraps to 5 and 20 wraps to 10 rather than 0.
        if (progress > barCount)
            progress = progress % barCount == 0 ? barCount : progress % barCount;
        paint = new Paint();
        paint.setColor(0xFF00FF00);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        rect = new RectF();
    }

    private void startAnimation() {
        handler.sendEmptyMessage(0);
    }

    private void stopAnimation() {
        handler.removeMessages(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
        // Also clears any other pending messages, so no tick reaches the view after it leaves the
        // window.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < barCount; ++i) {
            paint.setColor(i < progress ? progressColor : progressBgColor);
            // Bar i starts 2 * i * barWidth right of the left padding and is barWidth wide,
            // leaving a one-bar gap between bars; all bars share the bottom edge and grow upward.
            rect.set(getPaddingLeft() + 2 * i * barWidth, getMeasuredHeight() - getPaddingBottom() - (minBarHeight + barStep * i), getPaddingLeft() + (2 * i + 1) * barWidth, getMeasuredHeight() - getPaddingBottom());
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // barCount bars plus barCount - 1 gaps: with defaults 19 * 20 = 380 px plus horizontal
        // padding.
        int width = (barCount * 2 - 1) * barWidth + getPaddingLeft() + getPaddingRight();
        int height = maxBarHeight + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : width, heightMode == MeasureSpec.EXACTLY ? heightSize : height);
    }

    /**
     * 设置当前进度，范围[0, maxProgress]
     *
     * @param progress 当前的进度
     */
    public void setProgress(int progress) {
        // Multiplying first keeps the scale: 50 of 100 with 10 bars gives 5, while 9 truncates to
        // 0. maxProgress must be non-zero.
        this.progress = progress * barCount / maxProgress;
        invalidate();
    }

    public void setProgressBgColor(int color) {
        progressBgColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    private static class SoundWaveHandler extends Handler {
        private WeakReference<SoundWaveView> viewRef;

        private SoundWaveHandler(SoundWaveView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SoundWaveView view = viewRef.get();
            if (view != null) {
                // Ranges from 1 to barCount inclusive, so at least one bar stays lit while
                // animating.
                view.progress = view.random.nextInt(view.barCount) + 1;
                view.invalidate();
                // Next tick comes after 100 to (speedLevel + 1) * 100 + 99 ms, so speedLevel 0
                // gives 100–199 ms and 2 gives 100–399 ms. speedLevel must not be negative, as
                // nextInt needs a positive bound.
                view.handler.sendEmptyMessageDelayed(0, view.random.nextInt((view.speedLevel + 1) * 100) + 100);
            }
        }
    }
}
