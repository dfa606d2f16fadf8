/*
 * Sizes an image view from one measured side and a ratio. onMeasure derives the other side from
 * the spec size, or from a fixed width near the screen width. The setters change the basis or
 * ratio, write the new size into the layout params and request a new layout.
 */
package com.ixtavan.ei.message.widget.imageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.message.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PercentImageView extends RoundCornerImageView {

    @Retention(RetentionPolicy.SOURCE)
    @interface Basics {

    }

    /**
     * 根据宽 设置高
     */
    public static final int BASICS_WIDTH = 0;

    /**
     * 根据高 设置 宽
     */
    public static final int BASICS_HEIGHT = 1;

    /**
     * 根据屏幕宽计算高
     * 特定为AI管家图片使用
     */
    public static final int BASICS_WIDTH_FOR_SERVICENUM = 2;

    /**
     * 图片最大宽度固定值
     * 比屏幕宽度少26dp
     */
    private final int maxPictureWidth = ScreenUtil.getScreenMin() - ScreenUtil.dip2px(26f);

    /**
     * 测量宽度
     */
    private int mWidthMeasureSize;

    /**
     * 测量高度
     */
    private int mHeightMeasureSize;

    /**
     * 选择根据宽 还是 高进行计算 默认 宽
     */
    private int mBasics;

    /**
     * 宽高比
     */
    private float mPercent;

    public PercentImageView(Context context) {
        this(context, null);
    }

    public PercentImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PercentImageView);
        // With no attributes set, the width is the basis and the ratio is 1, which makes the view
        // square.
        mBasics = typedArray.getInt(R.styleable.PercentImageView_piv_basics, BASICS_WIDTH);
        mPercent = typedArray.getFloat(R.styleable.PercentImageView_piv_percent, 1);
        typedArray.recycle();
    }

    /**
     * Starts from the last measured spec sizes. With the width basis, a width of 300 and a ratio
     * of 0.5 give 300x150. With the height basis, a height of 200 and a ratio of 1.5 give 300x200.
     * The service mode ignores the measured width and uses the smaller screen side minus 26dp. Any
     * other basis value returns the measured sizes unchanged.
     */
    private int[] calculateNewSize() {
        int[] size = new int[2];
        size[0] = mWidthMeasureSize;
        size[1] = mHeightMeasureSize;

        if (mBasics == BASICS_WIDTH) {
            // The cast truncates, so 333 times 0.5 gives a height of 166.
            size[1] = (int) (size[0] * mPercent);
        } else if (mBasics == BASICS_HEIGHT) {
            size[0] = (int) (size[1] * mPercent);
        } else if (mBasics == BASICS_WIDTH_FOR_SERVICENUM) {
            size[0] = maxPictureWidth;
            size[1] = (int) (size[0] * mPercent);
        }
        return size;
    }

    /**
     * A non-empty computed size is written into the layout params so the parent keeps it, then a
     * new layout is requested.
     */
    private void resetNewSize() {
        int[] resetSize = calculateNewSize();
        // Sizes of zero or less, such as those before the first measure, leave the params
        // untouched, but a layout is still requested.
        if (getLayoutParams() != null && resetSize[0] > 0 && resetSize[1] > 0) {
            getLayoutParams().width = resetSize[0];
            getLayoutParams().height = resetSize[1];
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the spec size is read, not the mode, so UNSPECIFIED or AT_MOST bounds are taken as
        // the base side as they stand.
        mWidthMeasureSize = View.MeasureSpec.getSize(widthMeasureSpec);
        mHeightMeasureSize = View.MeasureSpec.getSize(heightMeasureSpec);

        int[] resetSize = calculateNewSize();

        // The computed size replaces the parent's measurement entirely, and super.onMeasure is not
        // called.
        setMeasuredDimension(resetSize[0], resetSize[1]);
    }

    /**
     * 设置按比例
     *
     * @param basics 参照系
     */
    public void setBasics(@Basics int basics) {
        // An unchanged value returns early to avoid a needless relayout.
        if (mBasics == basics) {
            return;
        }
        mBasics = basics;
        resetNewSize();
    }

    /**
     * 设置比例 宽/高
     *
     * @param percent 百分比
     */
    public void setPercent(float percent) {
        // The float is compared exactly, so only an identical ratio skips the relayout.
        if (mPercent == percent) {
            return;
        }

        mPercent = percent;
        resetNewSize();
    }

    /**
     * 设置按照比例
     *
     * @param basics  参照系
     * @param percent 值
     */
    public void setPercent(@Basics int basics, float percent) {
        // Both values are updated before a single relayout, instead of the two relayouts that
        // separate setter calls would cause.
        if (mBasics == basics && mPercent == percent) {
            return;
        }
        mBasics = basics;
        mPercent = percent;
        resetNewSize();
    }
}
