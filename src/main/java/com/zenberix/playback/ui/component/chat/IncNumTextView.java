/*
 * Extends AppCompatTextView to draw each frame twice, first a thick stroke in the outer color,
 * then a fill in the inner color. It can also count up from a start number to an end number one
 * step per timer tick. Callers chain setDuration and setStartAndEndNumber, then call start. An
 * RxJava interval on the main thread drives the count, and each tick plays a short scale pulse
 * through the "scaleXY" property. Detaching cancels the ticker and remembers whether it was
 * running, so reattaching resumes from the current number.
 */
package com.zenberix.playback.ui.component.chat;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenberix.playback.ui.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * description:带描边、数字递增动画的TextView
 */
public class IncNumTextView extends AppCompatTextView {

    // 字的外边框是否绘制
    private boolean m_bDrawSideLine = true;
    /**
     * Kept for reading styled attributes in init.
     */
    private Context context;
    /**
     * Subscription of the running count-up; null when idle.
     */
    private Disposable disposable;
    private boolean resumeTickerOnAttach;
    private TimeInterpolator interpolator;
    /**
     * ObjectAnimator reaches this view through the "scaleXY" property, i.e. setScaleXY.
     */
    private ObjectAnimator mScaleXYAnim;
    // 文字画笔
    TextPaint m_TextPaint;
    int mInnerColor;
    // 外边框颜色
    int mOuterColor;

    /**
     * The ticker advances startNumber, so it always holds the number currently shown.
     */
    private int startNumber;
    private int endNumber;
    private float seconds;

    public TextView borderText;

    public IncNumTextView(Context context) {
        this(context, null);
    }

    public IncNumTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IncNumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderText=new TextView(context,attrs);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // Set before resetScaleXYAnim, which is the only place this field is given to the
        // animator.
        interpolator = new AccelerateDecelerateInterpolator();
        // getPaint returns the view's own paint, so changes made in onDraw affect the drawn text.
        m_TextPaint = this.getPaint();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IncNumTextView);
        // Without attributes, both colors default to white with zero alpha, i.e. invisible.
        mInnerColor = a.getColor(R.styleable.IncNumTextView_innnerColor, 0x00FFFFFF);
        mOuterColor = a.getColor(R.styleable.IncNumTextView_outColor, 0x00FFFFFF);
        a.recycle();
        resetScaleXYAnim();
    }

    public IncNumTextView setStartAndEndNumber(int start, int end) {

        startNumber = start;
        endNumber = end;
        return this;
    }

    private void resetScaleXYAnim() {

        if (null == mScaleXYAnim) {
            mScaleXYAnim = new ObjectAnimator();
        }
        mScaleXYAnim.setTarget(this);
        mScaleXYAnim.setPropertyName("scaleXY");
        // Pulses from 1.0 to 1.3 and back over 200 ms.
        mScaleXYAnim.setFloatValues(1.0f, 1.3f, 1.0f);
        mScaleXYAnim.setDuration(200);
        mScaleXYAnim.setInterpolator(interpolator);
    }

    public IncNumTextView setDuration(float seconds) {

        this.seconds = seconds;
        return this;
    }

    public IncNumTextView setInterpolator(TimeInterpolator interpolator) {

        this.interpolator = interpolator;
        return this;
    }

    public void start() {

        // Disposing any running ticker first keeps two count-ups from advancing the same number.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }

        // A difference of zero or less shows the start number at once with no animation.
        int integer = endNumber - startNumber;
        if (integer <= 0) {
            setText(String.valueOf(startNumber));
            return;
        }
        // 每个间隔加一，总时长约为seconds秒
        disposable = Observable.interval(0, (int) (seconds * 1000 * 1000) / integer, TimeUnit.MICROSECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // The tick after the end number is reached disposes the subscription instead of
                // counting further.
                if (startNumber == endNumber) {
                    disposable.dispose();
                    disposable = null;
                    return;
                }
                mScaleXYAnim.setDuration(200);
                mScaleXYAnim.start();
                startNumber++;
                setText(String.valueOf(startNumber));
            }
        });
    }

    /**
     * Stops both the ticker and the pulse, and restores normal scale.
     */
    private void clearAnimator() {

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        if (mScaleXYAnim != null) {
            mScaleXYAnim.cancel();
        }
        setScaleXY(1.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_bDrawSideLine) {
            // 描外边
            this.setTextColorForDraw(mOuterColor);
            m_TextPaint.setStrokeWidth(8);
            m_TextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            m_TextPaint.setFakeBoldText(true);
            m_TextPaint.setShadowLayer(1, 0, 0, 0);
            super.onDraw(canvas);

            //描内边
            this.setTextColorForDraw(mInnerColor);
            m_TextPaint.setStrokeWidth(0);
            m_TextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            m_TextPaint.setFakeBoldText(false);
            m_TextPaint.setShadowLayer(0, 0, 0, 0);
        }
        super.onDraw(canvas);
    }

    private volatile boolean allowRefresh = true;

    /**
     * setTextColor triggers invalidate; clearing allowRefresh makes the overridden invalidate skip
     * it, so recoloring inside onDraw doesn't schedule another redraw.
     */
    private void setTextColorForDraw(int color) {

        try {
            allowRefresh = false;
            setTextColor(color);
        } finally {
            allowRefresh = true;
        }
        m_TextPaint.setColor(color);
    }

    /**
     * Redraws so both passes use the new colors.
     */
    public void setInnerAndOutColor(int inner, int out) {

        mOuterColor = out;
        mInnerColor = inner;
        invalidate();
    }

    public void setScaleXY(float scaleXY) {

        this.setScaleX(scaleXY);
        this.setScaleY(scaleXY);
    }

    @Override
    protected void onDetachedFromWindow() {

        // Must be read before clearAnimator disposes and nulls the subscription.
        resumeTickerOnAttach = disposable != null && !disposable.isDisposed();
        clearAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        // start() resumes from the current startNumber, not the original one.
        if (resumeTickerOnAttach) {
            resumeTickerOnAttach = false;
            start();
        }
    }

    @Override
    public void invalidate() {

        if (allowRefresh) {
            super.invalidate();
        }
    }
}
