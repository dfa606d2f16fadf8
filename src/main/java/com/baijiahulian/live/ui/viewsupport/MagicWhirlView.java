/*
 * Draws a circle outline with a filled dot at its top and spins both by rotating the canvas around
 * the centre of a square of side size. A ValueAnimator sweeps rotationAngle from 0 to 360 over
 * 2000 ms at constant speed and repeats indefinitely, invalidating on each update. The view always
 * measures itself as size by size, whatever its parent offers. Setters store the new value,
 * refresh the paint or path and invalidate. The animation starts through start, or on attach when
 * autoStart is set, and detaching cancels and drops the animator.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.baijiahulian.live.ui.StyleableIds;

public class MagicWhirlView extends View {

    private int size;
    private int dotSize;
    private int strokeWidth;
    private int strokeColor;
    private int progressColor;
    private boolean autoStart;
    private int rotationAngle;
    private Path arcPath;
    private Paint dotPaint, strokePaint;
    private ValueAnimator animator;

    public MagicWhirlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.MagicWhirlView);
        size = array.getDimensionPixelSize(StyleableIds.MagicWhirlView_size, 200);
        strokeWidth = array.getDimensionPixelSize(StyleableIds.MagicWhirlView_strokeWidth, 16);
        // When no dot size is given, the dot is as wide as the stroke.
        dotSize = array.getDimensionPixelSize(StyleableIds.MagicWhirlView_dotSize, strokeWidth);
        autoStart = array.getBoolean(StyleableIds.MagicWhirlView_autoStart, false);
        strokeColor = array.getColor(StyleableIds.MagicWhirlView_strokeColor, Color.BLUE);
        progressColor = array.getColor(StyleableIds.MagicWhirlView_progressColor, Color.RED);
        array.recycle();

        strokePaint = new Paint();
        updateStrokeColor();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        dotPaint = new Paint();
        updateDotColor();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        arcPath = new Path();
        rebuildPath();
    }

    private void cancelAnimator() {
        if (animator == null) {
            return;
        }
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
    }

    /**
     * A reused animator first has its listeners stripped by cancelAnimator, so restarting never
     * stacks a second update listener.
     */
    private void setupAnimator() {
        if (animator == null) {
            animator = new ValueAnimator();
        } else {
            cancelAnimator();
        }
        animator.setIntValues(0, 360);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // setIntValues makes the animated value an Integer, which is why this cast holds.
                rotationAngle = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    private void updateDotColor() {
        dotPaint.setColor(progressColor);
    }

    private void rebuildPath() {
        strokePaint.setStrokeWidth(strokeWidth);
        dotPaint.setStrokeWidth(strokeWidth);
        arcPath.reset();
        // The radius is chosen so the circle passes through the dot's centre: with size 200 and
        // dotSize 16 the radius is 92, and its top point sits at y 8, which is dotSize/2, where
        // onDraw centres the dot.
        arcPath.addCircle(size / 2, size / 2, (size - dotSize) / 2, Path.Direction.CCW);
    }

    private void updateStrokeColor() {
        strokePaint.setColor(strokeColor);
    }

    public void start() {
        setupAnimator();
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimator();
        // Dropping the animator makes the next start build a fresh one.
        animator = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Rotating the canvas rather than the path moves the circle and the dot together.
        canvas.rotate(rotationAngle, size / 2, size / 2);
        canvas.drawPath(arcPath, strokePaint);
        // The measured width equals size because of onMeasure, so the dot sits at the top centre
        // of the circle.
        canvas.drawCircle(getMeasuredWidth() / 2, dotSize / 2, dotSize / 2, dotPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setting the dimension directly meets onMeasure's contract without calling super.
        setMeasuredDimension(size, size);
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        updateDotColor();
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        rebuildPath();
        // The measured size changes, so a new layout pass is needed. setStroke only invalidates
        // because size is unchanged.
        requestLayout();
        invalidate();
    }

    public void setStroke(int stroke) {
        this.strokeWidth = stroke;
        rebuildPath();
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateStrokeColor();
        invalidate();
    }
}
