/*
 * Custom view that keeps the latest audio byte array and, on each draw, passes it with the view
 * bounds to every registered renderer. setmFFTBytes stores new data and requests a redraw on the
 * UI thread, so the view's context must be an Activity.
 */
package com.baijiahulian.live.ui.startalk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class VisualizerView extends View {
    /**
     * A set, so adding the same renderer instance twice draws it only once.
     */
    private Set<VisualizerBase> renderers;
    private Rect rect = new Rect();
    private byte[] fftBytes;
    private Paint paint = new Paint();

    public VisualizerView(Context context) {
        this(context, null, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is accepted but not passed on to the superclass.
        super(context, attrs);
        initState();
    }

    private void initState() {
        fftBytes = null;
        paint.setColor(Color.argb(153, 255, 255, 255));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        renderers = new HashSet<VisualizerBase>();
    }

    public void addRenderer(VisualizerBase renderer) {
        if (renderer != null) {
            renderers.add(renderer);
        }
    }

    public void clearRenderers() {
        renderers.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getWidth(), getHeight());
        // Nothing is drawn until the first data arrives; the bounds rect is still refreshed to the
        // current size.
        if (fftBytes == null) {
            return;
        }
        for (VisualizerBase r : renderers) {
            r.render(canvas, fftBytes, rect);
        }
    }

    public void setmFFTBytes(byte[] mFFTBytes) {
        // The array is kept by reference, not copied; the capture thread allocates a new array per
        // chunk, so later reads do not overwrite it.
        this.fftBytes = mFFTBytes;
        ((Activity) getContext()).runOnUiThread(VisualizerView.this::invalidate);
    }
}
