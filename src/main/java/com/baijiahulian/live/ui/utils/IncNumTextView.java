/*
 * Text view that counts an integer up from a start to an end value over a set time and can draw
 * its text with an outline. Callers use setRange and setDurationSeconds, then call startAnimation,
 * which ticks on the main thread, adds one per tick, and disposes its timer at the end value or
 * when the view leaves its window. Outline colors come from the fillColor and strokeColor
 * attributes or from setColors; once outlining is on, onDraw paints the text twice, a thick
 * stroke-color pass under a plain fill-color pass, while invalidate calls caused by those color
 * changes are suppressed.
 */
package com.baijiahulian.live.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import com.baijiahulian.live.ui.StyleableIds;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class IncNumTextView extends AppCompatTextView {

    private Context context;
    public TextView textView;
    private float durationSeconds;
    private int endValue;
    private int startValue;
    /**
     * The running count-up subscription, or null when none is running; each startAnimation
     * replaces it.
     */
    private Disposable timer;
    TextPaint textPaint;
    int strokeColor;
    int fillColor;
    private boolean strokeEnabled = false;

    public IncNumTextView(Context context) {
        this(context, null);
    }

    public IncNumTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        Log.i("ffff","ssss");
    }

    public IncNumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.i("sssss","ssss");
        textView = new TextView(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        textPaint = getPaint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.IncNumTextView);
        // Both defaults have a zero alpha byte, so an unset color draws fully transparent.
        fillColor = typedArray.getColor(StyleableIds.IncNumTextView_fillColor, 0x00FFFFFF);
        strokeColor = typedArray.getColor(StyleableIds.IncNumTextView_strokeColor, 0x00FFFFFF);
        // Outlining is on only when the XML sets at least one of the two colors.
        strokeEnabled = typedArray.hasValue(StyleableIds.IncNumTextView_fillColor)
                || typedArray.hasValue(StyleableIds.IncNumTextView_strokeColor);
        typedArray.recycle();
    }

    private void setTextColorForDraw(int color) {
        // 特别注意，这里为了避免因修改文字颜色而触发重绘，使用了一个开关
        try {
            invalidateEnabled = false;
            setTextColor(color);
        } finally {
            invalidateEnabled = true;
        }
        textPaint.setColor(color);
    }

    /**
     * While false, invalidate requests are dropped; the finally block turns the switch back on
     * even if setTextColor throws.
     */
    private volatile boolean invalidateEnabled = true;

    @Override
    public void invalidate() {
        if (invalidateEnabled) {
            super.invalidate();
        }
    }
    public IncNumTextView setDurationSeconds(float durationSeconds) {
        this.durationSeconds = durationSeconds;
        return this;
    }
    public void setColors(@ColorInt int fillColor, @ColorInt int strokeColor) {
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        // Calling setColors turns outlining on even for a view whose XML set neither color.
        this.strokeEnabled = true;
        invalidate();
    }

    public IncNumTextView setRange(int startValue, int endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
        return this;
    }

    public void startAnimation() {
        // Any earlier run is cancelled first, so two timers never advance the same counter.
        if (timer != null) {
            if (!timer.isDisposed())
                timer.dispose();
            timer = null;
        }
        int diffValue = endValue - startValue;
        // An empty or reversed range, such as 10 to 5, shows the start value and starts no timer.
        if (diffValue <= 0) {
            setText(String.valueOf(startValue));
            return;
        }
        // Microseconds per step: 2 seconds over 0 to 100 gives 2,000,000 / 100 = 20,000, so each
        // step lasts 20 ms.
        int delay = (int) (durationSeconds * 1000 * 1000) / diffValue;
        // The first tick comes at once, so the text shows start+1 right away and this method never
        // shows the start value itself.
        timer = Observable.interval(0, delay, TimeUnit.MICROSECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (startValue == endValue) {
                            timer.dispose();
                            timer = null;
                            return;
                        }
                        // startValue itself advances, so after a run it equals endValue, and
                        // another startAnimation without setRange only shows the end value.
                        startValue++;
                        setText(String.valueOf(startValue));
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks, so no text updates run after the view leaves its window.
        if (timer != null) {
            if (!timer.isDisposed())
                timer.dispose();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

@Override
protected void onDraw(Canvas canvas) {
    if (strokeEnabled) {
        // First pass: a thick, bold stroke in the stroke color draws the outline.
        setTextColorForDraw(strokeColor);
        textPaint.setStrokeWidth(8);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setFakeBoldText(true);
        textPaint.setShadowLayer(1, 0, 0, 0);
        // 绘制描边
        super.onDraw(canvas);
        // Puts the paint back to a thin plain fill, so the final draw below lays the fill color
        // over the outline; without outlining only that final draw runs.
        setTextColorForDraw(fillColor);
        textPaint.setStrokeWidth(0);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setFakeBoldText(false);
        textPaint.setShadowLayer(0, 0, 0, 0);
    }
    super.onDraw(canvas);
}
}
