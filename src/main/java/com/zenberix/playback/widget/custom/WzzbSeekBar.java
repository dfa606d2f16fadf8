/*
 * Seek bar that draws marker bars over its track at progress positions taken from
 * PBDotModel.second, and treats a short tap on a marker as a marker click rather than a seek.
 * onLayout caches the view size, onDraw computes each marker's x and writes its hit range back
 * into the model, and onTouchEvent tests taps against those stored ranges through
 * findPointPosition, so markers become clickable only after being drawn while shown. Seek events
 * reach outside code only through setOnMarkPointSeekBarChangeListener, because the constructor
 * installs its own change listener.
 */
package com.zenberix.playback.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.listener.OnSBClickListener;
import com.zenberix.playback.ui.listener.OnSBStateChangeListener;

import java.util.ArrayList;
import java.util.List;

public class WzzbSeekBar extends AppCompatSeekBar {
    private Paint markPaint;
    private List<PBDotModel> markPoints = new ArrayList<>();

    private float pointRadius;
    private int pointColor;
    private int strokePintColor;
    private int markPaddingLeft;
    private int markPaddingRight;
    /**
     * Value of markPointClickPosition meaning no marker is selected.
     */
    private static final int NO_CLICK_EVERY_THING = -1;
    private int markPointClickPosition = -1;
    float clickX = 0;//记录ACTION_DOWN拿到的坐标
    float nowClickX = 0;

    private float viewHeight;
    private float viewWidth;
    private Paint stockPaint;

    public WzzbSeekBar(Context context) {
        this(context, null);
    }

    public WzzbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WzzbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WzzbSeekBar, 0, 0);
        pointRadius = typedArray.getFloat(R.styleable.WzzbSeekBar_mark_radius, 10);
        pointColor = typedArray.getColor(R.styleable.WzzbSeekBar_mark_color, getResources().getColor(R.color.liveback_blue_150));
        strokePintColor = typedArray.getColor(R.styleable.WzzbSeekBar_mark_stroke_color, getResources().getColor(R.color.liveback_white));
        markPaddingLeft = typedArray.getInteger(R.styleable.WzzbSeekBar_mark_paddingLeft, 0);
        markPaddingRight = typedArray.getInteger(R.styleable.WzzbSeekBar_mark_paddingRight, 0);
        typedArray.recycle();
        // Left and right padding are replaced by the mark paddings; onDraw and the touch code
        // measure x from getPaddingLeft.
        setPadding(markPaddingLeft, getPaddingTop(), markPaddingRight, getPaddingBottom());
        initPaint();
        initListener();
    }

    private void initListener() {
        // Calling setOnSeekBarChangeListener from outside would replace this listener and stop
        // both the marker redraws and the forwarding.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Redraws so the markers are repainted together with the moved thumb.
                invalidate();
                if (onMarkPointSeekBarChangeListener != null)
                    onMarkPointSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (onMarkPointSeekBarChangeListener != null)
                    onMarkPointSeekBarChangeListener.onStartTrackingTouch(seekBar);
            }

            @Override
            @Instrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                VdsAgent.onStopTrackingTouch(this, seekBar);
                if (onMarkPointSeekBarChangeListener != null)
                    onMarkPointSeekBarChangeListener.onStopTrackingTouch(seekBar);
            }
        });
    }

    private void initPaint() {
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setAlpha(255);
        markPaint.setColor(pointColor);

        stockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stockPaint.setAlpha(255);
        stockPaint.setColor(Color.WHITE);
    }

    private int maxProgress;

    /**
     * 进度显示
     */
    public void setMarkProgress(int max) {
        this.maxProgress = max;
        // onDraw reads getMax on each draw, so changing the maximum moves existing markers.
        setMax(max);
    }

    private RectF rectF = new RectF();
    private float zoomWidth = 5f;
    /**
     * With zoomHeight 2 a marker's half height is viewHeight / 10.
     */
    private float zoomHeight = 2f;
    /**
     * Markers start hidden; until showPoint none are drawn and no hit range is refreshed.
     */
    private volatile boolean isHidePoint = true;

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isHidePoint)
            return;
        if (markPoints != null) {
            for (int i = 0; i < markPoints.size(); i++) {
                if (markPoints.get(i).second<0||markPoints.get(i).second>getMax())
                    continue;
                // Marker x relative to the left padding; e.g. viewWidth 1000, paddings 20 and 20,
                // max 200 and second 50 give 960 / 200 * 50 = 240.
                float width = (viewWidth - getPaddingLeft() - getPaddingRight()) / getMax() * markPoints.get(i).second;
                // Type "1" is white and "0" red; any other type keeps the colour set for the
                // previous marker, or pointColor for the first.
                if (markPoints.get(i).dotType.equals("1")) {
                    markPaint.setColor(ContextCompat.getColor(getContext(),R.color.liveback_white));
                } else if (markPoints.get(i).dotType.equals("0")) {
                    markPaint.setColor(ContextCompat.getColor(getContext(),R.color.liveback_red));
                }
                // The selected marker is drawn 2 px wider and 5 px taller on each side. Otherwise,
                // with viewHeight 44, it spans 4 px wide and 8.8 px tall around its x.
                if (markPointClickPosition != NO_CLICK_EVERY_THING && markPointClickPosition == i) {
                    rectF.set(getPaddingLeft() + width - viewHeight / 22 - 2, viewHeight / 2 - viewHeight / (5 * zoomHeight) - 5, getPaddingLeft() + width + viewHeight / 22 + 2, viewHeight / 2 + viewHeight / (5 * zoomHeight) + 5);
                    canvas.drawRect(rectF, markPaint);
                } else {
                    rectF.set(getPaddingLeft() + width - viewHeight / 22, viewHeight / 2 - viewHeight / (5 * zoomHeight), getPaddingLeft() + width + viewHeight / 22, viewHeight / 2 + viewHeight / (5 * zoomHeight));
                    canvas.drawRect(rectF, markPaint);
                }
                /**
                 * 点的可滑动位置
                 */
                markPoints.get(i).startPosition = width - pointRadius * 3;
                // The hit range is x ± 3 × pointRadius in the same padding-free frame as clickX;
                // the default radius 10 gives a 60 px range.
                markPoints.get(i).endPosition = width + pointRadius * 3;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for onDraw; both are zero before the first layout.
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    public void addMarkPoint(List<PBDotModel> markPoint) {
        // Appends without checking for duplicates.
        markPoints.addAll(markPoint);
        invalidate();
    }

    public void invalidateMarkPoint(List<PBDotModel> markPoints) {
        this.markPoints.clear();
        this.markPoints.addAll(markPoints);
        invalidate();
    }

    public void clearAllDot() {
        if (markPoints != null) {
            markPoints.clear();
            invalidate();
        }

    }

    /**
     * Removes the first entry equal to dot.
     */
    public void deletePoint(PBDotModel dot) {
        if (markPoints.indexOf(dot) != -1) {
            markPoints.remove(dot);
            invalidate();
        }

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // A tap is a DOWN and UP within 10 px of each other; larger movement is handed to the base
        // class as a normal drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickX = event.getX() - getPaddingLeft();
                // The base seek bar never sees DOWN; it only gets MOVEs past 10 px, some UPs and
                // CANCEL.
                return true;// 在事件处理完毕的时候返回true
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - getPaddingLeft() - clickX) > 10) {
                    return super.onTouchEvent(event);//交给系统处理
                } else {
                    return true;// 在事件处理完毕的时候返回true
                }
            case MotionEvent.ACTION_UP:
                float upLocation = event.getX() - getPaddingLeft();
                if (Math.abs(clickX - upLocation) > 10) {
                    return super.onTouchEvent(event);//交给系统处理
                } else {
                    // The selection stays until another tap, setClickNothing or setPosition resets
                    // it.
                    markPointClickPosition = findPointPosition(clickX);
                    if (markPointClickPosition == NO_CLICK_EVERY_THING)
                        return super.onTouchEvent(event);//交给系统处理
                    // Passes the index, the marker's x in view coordinates (range midpoint plus
                    // left padding, e.g. 240 + 20 = 260) and the model.
                    if (onPointClickListener != null)
                        onPointClickListener.click(markPointClickPosition, (markPoints.get(markPointClickPosition).startPosition + markPoints.get(markPointClickPosition).endPosition) / 2f + getPaddingLeft(), markPoints.get(markPointClickPosition));
                }
                invalidate();
                return true;// 在事件处理完毕的时候返回true
            case MotionEvent.ACTION_CANCEL:
                // Lets the base class end any drag it started.
                return super.onTouchEvent(event);
            default:
                // Other actions are consumed without effect.
                return true;
        }
    }

    /**
     * Searches from the last marker so a later one wins where hit ranges overlap; returns -1 when
     * none contains clickX.
     */
    private int findPointPosition(float clickX) {
        if (markPoints != null) {//从后往前查找
            for (int i = markPoints.size() - 1; i >= 0; i--) {
                if (clickX >= markPoints.get(i).startPosition && clickX <= markPoints.get(i).endPosition) {
                    return i;
                }
            }
        }
        return NO_CLICK_EVERY_THING;
    }

    public void setClickNothing() {
        markPointClickPosition = NO_CLICK_EVERY_THING;//kill点击状态
        invalidate();
    }

    /**
     * Clears the selection like setClickNothing but without redrawing, so the highlight stays
     * until the next draw.
     */
    public void setPosition() {
        markPointClickPosition = NO_CLICK_EVERY_THING;//kill点击状态
    }

    private OnSBClickListener onPointClickListener;

    public void setOnPointClickListener(OnSBClickListener onPointClickListener) {
        this.onPointClickListener = onPointClickListener;
    }


    private OnSBStateChangeListener onMarkPointSeekBarChangeListener;

    public void setOnMarkPointSeekBarChangeListener(OnSBStateChangeListener onMarkPointSeekBarChangeListener) {
        this.onMarkPointSeekBarChangeListener = onMarkPointSeekBarChangeListener;
    }

    /**
     * Enables marker drawing and hit-range updates, then redraws.
     */
    public void showPoint() {
        isHidePoint = false;
        invalidate();
    }

    public void hidePoint() {
        isHidePoint = true;
        invalidate();
    }

}
