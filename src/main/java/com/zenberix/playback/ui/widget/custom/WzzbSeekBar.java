/*
 * Seek bar that draws mark rectangles over its track and lets a short tap select one. onDraw
 * places each mark at its second value scaled by track width over getMax and colors it by dotType.
 * It enlarges the selected mark and writes a hit range of three radii on each side back into the
 * model. onTouchEvent reads those ranges: a tap that travels no more than 10 pixels picks the last
 * matching mark and notifies the click listener, while drags and taps away from marks go to the
 * superclass. Marks can be hit only after one draw has filled their ranges.
 */
package com.zenberix.playback.ui.widget.custom;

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

import com.zenberix.playback.model.PBDotModel;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.listener.OnSBClickListener;
import com.zenberix.playback.ui.listener.OnSBStateChangeListener;

import java.util.ArrayList;
import java.util.List;

public class WzzbSeekBar extends AppCompatSeekBar {
    /**
     * Means no selected mark; findPointPosition also returns -1 on a miss.
     */
    private static final int NO_CLICK_EVERY_THING = -1;

    /**
     * 云端标记
     */
    public static final String TYPE_OF_CLOUD_MARK = "1";
    /**
     * 本地标记
     */
    public static final String TYPE_OF_LOCAL_MARK = "0";

    /**
     * 最大进度
     */
    private int maxProgress;

    /**
     * Held by reference, and onDraw writes startPosition and endPosition into these models, so the
     * caller's objects change.
     */
    private List<PBDotModel> markPoints = new ArrayList<>();

    private Paint markPaint;
    private Paint stockPaint;

    private OnSBClickListener onPointClickListener;
    private OnSBStateChangeListener onMarkPointSeekBarChangeListener;


    /**
     * Index into markPoints; it stays meaningful only while that list is unchanged.
     */
    private int markPointClickPosition = NO_CLICK_EVERY_THING;
    private int markPaddingLeft;
    private int markPaddingRight;

    // 点击事件中用来存放当前手指的初始按下位置
    float clickX = 0;
    float nowClickX = 0;


    /**
     * Set in onLayout; onDraw sizes every mark from the height.
     */
    private float viewHeight;
    private float viewWidth;
    // 色点半径
    private float pointRadius;

    private int pointColor;
    private int strokePintColor;

    /**
     * Reused for every rectangle, so onDraw allocates nothing per mark.
     */
    private RectF rectF = new RectF();

    private float zoomWidth = 5;
    private float zoomHeight = 2;

    public WzzbSeekBar(Context context) {
        this(context, null);
    }

    public WzzbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WzzbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each attribute falls back to the default given here when it is absent from the layout.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WzzbSeekBar, 0, 0);
        pointRadius = typedArray.getFloat(R.styleable.WzzbSeekBar_mark_radius, 10);
        pointColor = typedArray.getColor(R.styleable.WzzbSeekBar_mark_color, getResources().getColor(R.color.liveback_blue_150));
        strokePintColor = typedArray.getColor(R.styleable.WzzbSeekBar_mark_stroke_color, getResources().getColor(R.color.liveback_white));
        markPaddingLeft = typedArray.getInteger(R.styleable.WzzbSeekBar_mark_paddingLeft, 0);
        markPaddingRight = typedArray.getInteger(R.styleable.WzzbSeekBar_mark_paddingRight, 0);
        typedArray.recycle();
        // The mark paddings replace the horizontal padding, so the track and the marks share the
        // same inset.
        setPadding(markPaddingLeft, getPaddingTop(), markPaddingRight, getPaddingBottom());
        initPaint();
        initListener();
    }

    // 设置最大进度
    public void setMarkProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        setMax(this.maxProgress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }


    private void initPaint() {
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setAlpha(255);
        markPaint.setColor(pointColor);
        stockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stockPaint.setAlpha(255);
        stockPaint.setColor(Color.WHITE);
    }

    public void setOnPointClickListener(OnSBClickListener onPointClickListener) {
        this.onPointClickListener = onPointClickListener;
    }

    public void setOnMarkPointSeekBarChangeListener(OnSBStateChangeListener onMarkPointSeekBarChangeListener) {
        this.onMarkPointSeekBarChangeListener = onMarkPointSeekBarChangeListener;
    }

    private void initListener() {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Redraws on every progress change so the marks are painted again over the track.
                invalidate();
                if (onMarkPointSeekBarChangeListener != null) {
                    onMarkPointSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (onMarkPointSeekBarChangeListener != null) {
                    onMarkPointSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (onMarkPointSeekBarChangeListener != null) {
                    onMarkPointSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; markPoints != null && i < markPoints.size(); i++) {
            // Example: width 1000, paddings 20 each, max 100 and second 25 give 960 / 100 * 25 =
            // 240 pixels past the left padding.
            float markPosition = (viewWidth - getPaddingLeft() - getPaddingRight()) / getMax() * markPoints.get(i).second;
            // A dotType other than the two constants keeps whatever color the paint last had.
            if (markPoints.get(i).dotType.equals(TYPE_OF_CLOUD_MARK)) {
                markPaint.setColor(ContextCompat.getColor(getContext(), R.color.liveback_white));
            } else if (markPoints.get(i).dotType.equals(TYPE_OF_LOCAL_MARK)) {
                markPaint.setColor(ContextCompat.getColor(getContext(), R.color.liveback_red));
            }
            // Example with height 44: a normal mark is 4 by 8.8 pixels, and the selected one grows
            // 2 pixels sideways and 5 vertically on each side, to 8 by 18.8.
            if (markPointClickPosition != NO_CLICK_EVERY_THING && markPointClickPosition == i) {
                rectF.set(getPaddingLeft() + markPosition - viewHeight / 22 - 2, viewHeight / 2 - viewHeight / 10 - 5,
                        getPaddingLeft() + markPosition + viewHeight / 22 + 2, viewHeight / 2 + viewHeight / 10 + 5);
                canvas.drawRect(rectF, markPaint);
            } else {
                rectF.set(getPaddingLeft() + markPosition - viewHeight / 22, viewHeight / 2 - viewHeight / 10,
                        getPaddingLeft() + markPosition + viewHeight / 22, viewHeight / 2 + viewHeight / 10);
                canvas.drawRect(rectF, markPaint);
            }
            // The range is relative to the left padding, matching clickX, which subtracts that
            // padding too.
            markPoints.get(i).startPosition = markPosition - pointRadius * 3;
            markPoints.get(i).endPosition = markPosition + pointRadius * 3;
        }
    }

    /**
     * 清除选中的标记点并重绘
     */
    public void setClickNothing() {
        markPointClickPosition = NO_CLICK_EVERY_THING;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stored relative to the left padding so it compares directly with the stored hit
                // ranges.
                clickX = event.getX() - getPaddingLeft();
                break;
            case MotionEvent.ACTION_UP:    //判断没有时移动
                float nowClickX = event.getX() - getPaddingLeft();
                // More than 10 pixels of travel counts as a drag and is handed to the superclass.
                if (Math.abs(clickX - nowClickX) > 10) {
                    return super.onTouchEvent(event);
                }
                // The mark is picked from the down position, not the up position.
                markPointClickPosition = findPointPosition(clickX);
                if (markPointClickPosition != NO_CLICK_EVERY_THING) {
                    // No null check, so a click listener must be set before a mark can be tapped.
                    // The x passed is the mark centre in view coordinates: the midpoint of its
                    // range plus the left padding.
                    onPointClickListener.click(markPointClickPosition,
                            (markPoints.get(markPointClickPosition).startPosition + markPoints.get(markPointClickPosition).endPosition) / 2 + getPaddingLeft(),
                            markPoints.get(markPointClickPosition));
                    invalidate();
                } else {
                    // At this point markPointClickPosition is already -1, and the old highlight
                    // stays on screen until the next redraw.
                    return super.onTouchEvent(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float nowClickX1 = event.getX() - getPaddingLeft();
                // Small moves are consumed so finger jitter during a tap is ignored; larger ones
                // go to the superclass.
                if (Math.abs(nowClickX1 - clickX) > 10) {
                    return super.onTouchEvent(event);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return super.onTouchEvent(event);
        }
        // ACTION_DOWN and the remaining actions end here, consumed without passing to the SeekBar.
        return true;
    }

    /**
     * Searches from the end, so where ranges overlap the later mark wins; for example, ranges
     * 100–160 and 140–200 at x 150 return the second. A null list gives -1.
     */
    private int findPointPosition(float position) {
        if (markPoints != null) {
            for (int i = markPoints.size() - 1; i >= 0; i--) {
                if (position >= markPoints.get(i).startPosition && position <= markPoints.get(i).endPosition) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A null list draws no marks. The selected index is not reset here.
     */
    public void invalidateMarkPoint(List<PBDotModel> markPoints) {
        this.markPoints = markPoints;
        invalidate();
    }

    /**
     * Clears the list object passed to invalidateMarkPoint in place, so the caller's list is
     * emptied too.
     */
    public void clearAllDot(){
        if(markPoints!=null){
            markPoints.clear();
            invalidate();
        }
    }

    /**
     * 清除选中的标记点
     */
    public void setPosition() {
        // Unlike setClickNothing, this does not redraw, so the highlight stays until the next
        // invalidate.
        markPointClickPosition = NO_CLICK_EVERY_THING;
    }
}
