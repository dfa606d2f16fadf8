/*
 * Draws a ring-shaped progress indicator: a full background circle, then a front-colored arc whose
 * sweep is progress divided by max, starting at the top. Colors and stroke width come from XML
 * attributes. When touch is enabled, the view shows pressed colors while a finger is down, and a
 * tap that barely moves calls performClick on the parent view.
 */
package com.ixtavan.ei.message.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavan.ei.message.R;

public class RoundProgressBar extends View implements View.OnTouchListener {
    private Paint mPaint;
    private int mFontColor, mBackColor;
    private float mBorderWidth; // 圆边框宽度
    private int mBackColorDefault;
    private int mBackColorPressed;
    private int mFontColorDefault;
    private int mFontColorPressed;
    private float mHalfBorder;

    private int max = 100; // 最大进度
    private int progress = 100;  // 当前进度
    private int startPos = -90;    //起始角度
    /**
     * Touch-down and touch-up positions, compared on release to decide whether the gesture counts
     * as a tap.
     */
    private float x1, x2, y1, y2;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both axes use a center taken from the width, so the circle is sized by width alone. With
        // width 100 and border 4, center is 50 and radius is 48, and the stroke spans 46 to 50
        // from the center, which keeps it inside the view.
        int center = (int) (getWidth() * 0.5f);
        int radius = (int) (center - mHalfBorder);  //圆半径
        mPaint.setColor(mBackColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, mPaint);
        // Integer percentage, truncated: progress 33 with max 200 gives 16.
        int Progress = (int) (progress * 100f / max);   // 得到的 当前进度百分比
        if (progress > 0) {
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setColor(mFontColor);
            RectF rec = new RectF(center - radius, center - radius, center + radius, center + radius);
            mPaint.setStyle(Paint.Style.STROKE);
            // The -90 start is 12 o'clock, and the sweep scales the percentage to degrees, so 25
            // gives 90. useCenter is false, so only the stroked rim is drawn, with no pie wedge.
            canvas.drawArc(rec, startPos, (int) (Progress * 360 / 100f), false, mPaint);
        }
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        mBackColorDefault = mTypedArray.getColor(R.styleable.RoundProgressBar__backColor, Color.WHITE);
        mBackColorPressed = mTypedArray.getColor(R.styleable.RoundProgressBar__backPressedColor, Color.WHITE);
        mFontColorDefault = mTypedArray.getColor(R.styleable.RoundProgressBar__frontColor, Color.YELLOW);
        mFontColorPressed = mTypedArray.getColor(R.styleable.RoundProgressBar__frontPressedColor, Color.YELLOW);
        // The fallback of 2 is in pixels, since getDimension returns pixels.
        mBorderWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar__borderWidth, 2);
        boolean touchEnabled = mTypedArray.getBoolean(R.styleable.RoundProgressBar__touchEnabled, false);
        // Half the stroke width is subtracted from the radius in onDraw, because the stroke is
        // centered on the circle's path.
        mHalfBorder = mBorderWidth * 0.5f;
        mTypedArray.recycle();
        mBackColor = mBackColorDefault;
        mFontColor = mFontColorDefault;
        // The touchEnabled attribute only decides whether the touch listener is attached.
        setEnabled(touchEnabled);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press swaps in the pressed colors and stores the start point for the tap check.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mBackColor = mBackColorPressed;
            mFontColor = mFontColorPressed;
            x1 = event.getX();
            y1 = event.getY();
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mBackColor = mBackColorDefault;
            mFontColor = mFontColorDefault;
            x2 = event.getX();
            y2 = event.getY();
            // Release or cancel restores the default colors. Movement under 5 px on both axes
            // counts as a tap, and the click goes to the parent rather than to this view.
            if (Math.abs(x1 - x2) < 5 && Math.abs(y1 - y2) < 5) {
                ViewGroup parentView = (ViewGroup) getParent();
                if (parentView != null) {
                    parentView.performClick();
                }
            }
            invalidate();
        }
        // Every event is consumed, so this view keeps receiving the gesture until ACTION_UP
        // arrives.
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
    }

    /**
     * The current progress is not clamped again here; only later setProgress calls are bounded by
     * the new max.
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Clamps to the range 0 to max, so 150 with max 100 becomes 100 and -5 becomes 0.
     * postInvalidate allows the call from a non-UI thread.
     */
    public synchronized void setProgress(int progress) {
        progress = Math.max(0, progress);
        progress = Math.min(max, progress);
        this.progress = progress;
        postInvalidate();
    }
}
