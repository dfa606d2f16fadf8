/*
 * Draws the labels as repeated rows of text across the drawable's bounds, rotated 30 degrees
 * counterclockwise about the centre. Rows alternate between white and grey and are shifted by one
 * label width in turn, which staggers the pattern. Each row stacks all labels 50 px apart.
 */
package com.zenberix.playback.ui.component.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.List;

public class WaterMarkDrawable extends Drawable {
    private Paint paint = new Paint();
    private Context context;
    private List<String>labels;

    public WaterMarkDrawable(Context context,List<String>labels) {
        this.labels=labels;
        this.context = context;
    }

    /**
     * The result is rounded to the nearest pixel. For example, 18 sp at scaledDensity 2.0 gives 36
     * + 0.5 = 36.5, which truncates to 36 px.
     */
    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getBounds().right;
        int height = getBounds().bottom;
        canvas.drawColor(Color.parseColor("#00000000"));
        canvas.rotate(-30, width / 2, height / 2);
        paint.setAntiAlias(true);
        paint.setTextSize(sp2px(context, 18));
        canvas.save();
        // The row pitch is a fifteenth of the height plus the extra 50 added at the end of the
        // loop. With a height of 1500, rows land at 100, 250, 400 and so on.
        int markWidth = height / 15;
        int scale = 0;
        // labels must not be empty. The first label's width sets both the stagger and the
        // horizontal step, which is 1.5 times that width.
        float fs = paint.measureText(labels.get(0));
        for (int posY = markWidth; posY <= height; posY = posY + markWidth) {
            // Starting at -width leaves room for the rotation. The first row starts at -width in
            // white, and the next row is shifted right by fs and drawn in grey, because scale is
            // read before it is incremented.
            float posX = -width + (scale++ % 2) * fs;
            if (scale % 2 != 0) {
                paint.setColor(Color.parseColor("#FFFFFF"));
            } else {
                paint.setColor(Color.parseColor("#888888"));
            }
            while (posX < width) {
                int isolation = 0;
                for (String value : labels) {
                    canvas.drawText(value, posX, posY + isolation, paint);
                    isolation = isolation + 50;
                }
                posX += (fs * 2) - (fs / 2);
            }
            posY = posY + 50;
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }


    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }


}
