/*
 * Caches the default display's size in static fields and converts a view's on-screen position and
 * size into a Rect.
 */
package com.ixtavan.ei.message.widget.viewpager.popwindow;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.ixtavan.ei.library.config.AppConfig;

/**
 * 视图工具
 */
public class ViewUtils {

    /**
     * Screen size in pixels, filled by setHeightWidth; both stay 0 until it first runs.
     */
    public static int mDeviceWidth;
    public static int mDeviceHeight;

    /**
     * 得到一个组件的screen位置
     */
    public static Rect locateView(View v) {

        // Returns null for a null view instead of throwing.
        if (v == null) {
            return null;
        }
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);// 获取在整个屏幕内的绝对坐标
        Rect rect = new Rect();
        rect.left = loc[0];
        rect.top = loc[1];
        // Uses the laid-out width and height, so a view that has not been laid out yet gives an
        // empty rect at its position.
        rect.right = rect.left + v.getWidth();
        rect.bottom = rect.top + v.getHeight();
        return rect;
    }

    public static void setHeightWidth() {

        WindowManager windowManager = (WindowManager) AppConfig.INSTANCE.getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int w = point.x;
        int h = point.y;
        // A zero size leaves the previous value in place.
        if (w != 0) {
            mDeviceWidth = w;
        }
        if (h != 0) {
            mDeviceHeight = h;
        }
    }

}
