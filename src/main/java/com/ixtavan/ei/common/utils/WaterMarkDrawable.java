/*
 * Draws a watermark string twice, along two rising diagonals, onto a bitmap sized from the text
 * width. The bitmap is wrapped in a BitmapDrawable that repeats in both directions to tile a
 * background. The text size comes from the 13 sp constant. The diagonal's horizontal and vertical
 * spans are derived from the measured string length. sWitchPx and sHigthPx are filled only on an
 * instance's first call, so a reused instance keeps the second line's slope from its first string.
 * Any exception yields null.
 */
package com.ixtavan.ei.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.ixtavan.ei.library.utils.ScreenUtil;

public class WaterMarkDrawable {
    int offset = 80;//水印间的间距
    int right = 40;//右线的偏移
    int oneTextPx;
    final int textSize = 13;

    int textLength;
    int sWitchPx;
    int sHigthPx;

    public static int ceilInt(double d) {
        return (int) Math.ceil(d);
    }

    //求高
    private int measurementHigth(int r) {
        // Rise of a diagonal of length r whose run is three times its rise, using integer
        // division; e.g. r = 100 gives sqrt(1000), which rounds up to 32.
        return ceilInt(Math.sqrt(r * r / 10));
    }

    //求宽
    private int measurementWitch(int r) {
        // Run chosen so that run squared plus rise squared is about r squared, letting the text
        // fit the diagonal; r = 100 gives sqrt(9000), which rounds up to 95.
        return ceilInt(Math.sqrt(r * r - r * r / 10));
    }

    public BitmapDrawable createWaterMarkDrawable(Context context, String str) {
        try {
            Paint tmpPaint = new Paint();
            float scale = context.getResources().getDisplayMetrics().scaledDensity;
            // Converts 13 sp to pixels, rounding to the nearest pixel; e.g. scaledDensity 3 gives
            // 39.
            oneTextPx = (int) (textSize * scale + 0.5);
            tmpPaint.setTextSize(oneTextPx);
            textLength = (int) tmpPaint.measureText(str);
            int sTextPx = (int) tmpPaint.measureText(str);
            if (sWitchPx == 0) {
                sWitchPx = measurementWitch(sTextPx);
                sHigthPx = measurementHigth(sTextPx);
            }
            // The bitmap is wide enough for both diagonals, the margins, offset and right; it is
            // tall enough for the rise plus one text height and 100 px.
            int witchTextPx = measurementWitch(textLength);
            int HigthTextPx = measurementHigth(textLength);
            //准备创建空白的图片
            Bitmap oldBmp = Bitmap.createBitmap(witchTextPx + sWitchPx +
                            oneTextPx * 2 + offset + right
                    , HigthTextPx + oneTextPx + 100, Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas(oldBmp);
            Paint newPaint = new Paint();
            if (ScreenUtil.isDarkMode(context)) {
                // Same grey with alpha 0x33, about 20% opacity, in dark mode.
                newPaint.setColor(Color.parseColor("#33F2F3F4"));
            } else {
                newPaint.setColor(Color.parseColor("#F2F3F4"));
            }
            newPaint.setAntiAlias(true);
            newPaint.setTextAlign(Paint.Align.LEFT);
            newPaint.setTextSize(oneTextPx);
            Path path = new Path();
            // The first line starts near the bottom-left and rises by HigthTextPx over
            // witchTextPx.
            path.moveTo(10, HigthTextPx + oneTextPx);
            path.lineTo(witchTextPx + oneTextPx, oneTextPx);
            //绘制文字
            newCanvas.drawTextOnPath(str, path, 0, 0, newPaint);
            //第二条文字
            path.reset();
            // The second line starts offset px to the right of the first and rises by sHigthPx.
            path.moveTo(witchTextPx + oneTextPx + 10 + offset, HigthTextPx + oneTextPx);
            path.lineTo(witchTextPx + sWitchPx + oneTextPx * 2 + offset,
                    HigthTextPx - sHigthPx + oneTextPx);
            newCanvas.drawTextOnPath(str, path, 0, 0, newPaint);
            //没有保存信息，下面的信息可有可无
            newCanvas.save();
            newCanvas.restore();

            BitmapDrawable rdb = new BitmapDrawable(context.getResources(), oldBmp);
            // Repeat tiling lets one small bitmap cover a background of any size.
            rdb.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            rdb.setDither(true);
            return rdb;
        } catch (Exception e) {
        }
        // Reached only when building the bitmap threw.
        return null;
    }

}
