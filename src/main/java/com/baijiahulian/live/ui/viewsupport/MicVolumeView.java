/*
 * Draws a full-circle track arc and, over it, an arc whose sweep is ratio of a full turn, both
 * starting at 150 degrees and running counter-clockwise. While attached, VolumeHandler wakes every
 * 500 ms, sets level to a random 1 to maxLevel and ratio to a random value below 350/360, and
 * invalidates. The displayed arc therefore changes on a timer with random values. setColors stores
 * the colours without invalidating, so they appear on the next tick.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Random;

public class MicVolumeView extends View {
    private float ratio;
    private int level;
    private int activeColor;
    private int trackColor;
    private int maxLevel;
    private Paint paint;
    private RectF arcBounds;
    private final Random random;
    private final Handler handler = new VolumeHandler(this);

    public MicVolumeView(Context context) {
        this(context, null);
    }

    public MicVolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A colour of 0 is fully transparent, so nothing is visible until setColors is called.
        activeColor = 0;
        trackColor = 0;
        maxLevel = 10;
        random = new Random();
        initPaint();
    }

    private static class VolumeHandler extends Handler {
        private WeakReference<MicVolumeView> viewRef;

        private VolumeHandler(MicVolumeView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MicVolumeView view = viewRef.get();
            if (view == null) {
                return;
            }

            // nextInt(maxLevel) gives 0 to 9, and adding 1 makes it 1 to 10.
            view.level = view.random.nextInt(view.maxLevel) + 1;
            // Scheduled before the view is updated, so the loop continues at 500 ms intervals
            // until stopUpdates removes message 0.
            view.handler.sendEmptyMessageDelayed(0, 500);
            // A draw of 180 gives a ratio of 0.5, which is a half-turn sweep.
            view.setRatio((float) view.random.nextInt(350) / 360f);
            view.invalidate();
        }
    }

    private void startUpdates() {
        handler.sendEmptyMessage(0);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(12);
        arcBounds = new RectF();
    }

    private void stopUpdates() {
        handler.removeMessages(0);
    }

    public float getRatio() {
        return ratio;
    }

    public void setColors(int active, int track) {
        activeColor = active;
        trackColor = track;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startUpdates();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopUpdates();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Insetting by the stroke width keeps the stroke inside the view: with height 60 and
        // stroke 12 the radius is 18.
        int radius = height / 2 - (int) paint.getStrokeWidth();
        arcBounds.set(width / 2 - radius, height / 2 - radius, width / 2 + radius, height / 2 + radius);
        paint.setColor(trackColor);
        // A negative sweep draws counter-clockwise, and -360 closes the full ring.
        canvas.drawArc(arcBounds, 150, -360, false, paint);
        paint.setColor(activeColor);
        canvas.drawArc(arcBounds, 150, -360 * ratio, false, paint);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
