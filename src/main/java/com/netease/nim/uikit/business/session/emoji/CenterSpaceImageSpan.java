/*
 * An ImageSpan that centres its drawable vertically in the line and pads it with left and right
 * margins. getSize reserves the width and reshapes the font metrics so the line is tall enough,
 * and draw shifts the canvas so the drawable sits mid-line.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 在一行的中央垂直显示图片
 */
public class CenterSpaceImageSpan extends ImageSpan {
    private final int mMarginLeft;
    private final int mMarginRight;

    public CenterSpaceImageSpan(Drawable b) {
        this(b, 0, 0);
    }

    public CenterSpaceImageSpan(Drawable b, int marginLeft, int marginRight) {
        super(b);
        mMarginLeft = marginLeft;
        mMarginRight = marginRight;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Uses bounds.bottom as the height, so the bounds are expected to start at top 0.
        int heightDrawable = drawable.getBounds().bottom;
        int heightLayout = bottom - top;
        // Example: line top 10, bottom 70, drawable 40 tall gives (60 - 40) / 2 + 10 = 20.
        int transY = (heightLayout - heightDrawable) / 2;
        transY += top;
        canvas.translate(x + mMarginLeft, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect drawableRect = getDrawable().getBounds();
        // fm is null when only the width is being measured, and then the metrics are left alone.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHalfHeight = (drawableRect.bottom - drawableRect.top) / 2;
            int fontQuarter = fontHeight / 4;
            // Example: drawable 40 tall, font 20 tall gives half 20 and quarter 5, so ascent -25
            // and descent 15, a 40-pixel line placed a little above the baseline.
            int bottom = drHalfHeight - fontQuarter;
            fm.ascent = -(drHalfHeight + fontQuarter);
            fm.top = fm.ascent;
            fm.bottom = bottom;
            fm.descent = bottom;
        }
        // Width uses bounds.right, so the bounds are expected to start at left 0.
        return mMarginLeft + drawableRect.right + mMarginRight;
    }
}
