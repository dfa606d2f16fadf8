/*
 * Draws a six-bar volume meter. setVolume caps the level at 6 and requests a redraw. onMeasure
 * records the measured height. onDraw then paints that many bars in the active color, followed by
 * the remaining bars in the inactive color, each as tall as the view.
 */
package com.baijiahulian.live.ui.mentoring.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.utils.DensityUtils;

public class VolumeChangeView extends View {

    private Paint paint;
    private int volume;
    private RectF bounds;
    private int height;

    public VolumeChangeView(Context context) {
        super(context);
        initPaint();
    }

    public VolumeChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        bounds = new RectF();
    }

    public void setVolume(int volume) {
        // Only the upper bound is capped: 9 becomes 6, while values of 6 or less are kept as
        // given.
        this.volume = volume > 6 ? 6 : volume;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each bar is 2dp wide, and x advances by twice that, giving 2dp gaps. Example: at density
        // 2, bars are 4 px wide and start at 0, 8, 16 …, so all six span 44 px.
        int actWidth = DensityUtils.dpToPx(getContext(), 2.0f);
        int x = 0;
        for (int i = 0; i < volume; i++) {
            paint.setColor(getResources().getColor(ColorIds.volumeActive));
            bounds.set(x, 0, x + actWidth, height);
            canvas.drawRoundRect(bounds, 3.0f, 3.0f, paint);
            x += actWidth * 2;
        }

        for (int i = 0; i < 6 - volume; i++) {
            paint.setColor(getResources().getColor(ColorIds.volumeInactive));
            bounds.set(x, 0, x + actWidth, height);
            canvas.drawRoundRect(bounds, 3.0f, 3.0f, paint);
            x += actWidth * 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Kept so that onDraw can make every bar the full measured height.
        height = getMeasuredHeight();
    }
}
