/*
 * An ImageView that clips its drawing to a rounded rectangle, with a radius read from attributes
 * for each corner. A corner left at 0 takes the shared circle_radius value. onLayout stores the
 * view size, which onDraw uses to build the clip path, and clipping is skipped when the corner
 * radii would not fit.
 */
package com.zenberix.playback.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenberix.playback.ui.R;

public class CircleImageView extends AppCompatImageView {
    float width, height;
    /**
     * A corner radius equal to this value counts as unset and is replaced by radius.
     */
    private int defaultRadius = 0;  // 默认值
    private int radius, leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleImageView, 0, 0);

        radius = a.getDimensionPixelOffset(R.styleable.CircleImageView_circle_radius, defaultRadius);
        leftTopRadius = a.getDimensionPixelOffset(R.styleable.CircleImageView_left_top_radius, defaultRadius);
        rightTopRadius = a.getDimensionPixelOffset(R.styleable.CircleImageView_right_top_radius, defaultRadius);
        rightBottomRadius = a.getDimensionPixelOffset(R.styleable.CircleImageView_right_bottom_radius, defaultRadius);
        leftBottomRadius = a.getDimensionPixelOffset(R.styleable.CircleImageView_left_bottom_radius, defaultRadius);

        // For example, with circle_radius 12dp and only left_top_radius set to 4dp, the top-left
        // corner uses 4dp and the other three corners use 12dp.
        if (defaultRadius == leftTopRadius) {
            leftTopRadius = radius;
        }
        if (defaultRadius == rightTopRadius) {
            rightTopRadius = radius;
        }
        if (defaultRadius == rightBottomRadius) {
            rightBottomRadius = radius;
        }
        if (defaultRadius == leftBottomRadius) {
            leftBottomRadius = radius;
        }

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The larger corner on each side is summed. For example, with left-top 8, left-bottom 4,
        // right-top 6 and right-bottom 6, both horizontalRadius and verticalRadius are 14, so
        // clipping needs a width of at least 14 and a height greater than 14.
        int horizontalRadius = Math.max(leftTopRadius, leftBottomRadius) + Math.max(rightTopRadius, rightBottomRadius);
        int verticalRadius = Math.max(leftTopRadius, rightTopRadius) + Math.max(leftBottomRadius, rightBottomRadius);

        //保证view的宽度和高度大于水平和垂直方向上的圆角半径的和
        if (width >= horizontalRadius && height > verticalRadius) {

            Path path = new Path();

            // 从左上角开始绘制
            path.moveTo(leftTopRadius, 0);
            // 绘制上边线和右上角
            path.lineTo(width - rightTopRadius, 0);
            // Each corner is a quadratic curve with its control point at the corner itself, which
            // gives a rounded rather than a true circular arc.
            path.quadTo(width, 0, width, rightTopRadius);
            // 绘制右边线和右下角
            path.lineTo(width, height - rightBottomRadius);
            path.quadTo(width, height, width - rightBottomRadius, height);
            // 绘制下边线和左下角
            path.lineTo(leftBottomRadius, height);
            path.quadTo(0, height, 0, height - leftBottomRadius);
            // 绘制左边线和左上角
            path.lineTo(0, leftTopRadius);
            path.quadTo(0, 0, leftTopRadius, 0);

            // The clip must be set before super.onDraw so that the image is drawn inside the
            // rounded path.
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Cached here for onDraw. Before the first layout both are 0, and clipping then happens
        // only if all radii are 0.
        width = getWidth();
        height = getHeight();
    }
}
