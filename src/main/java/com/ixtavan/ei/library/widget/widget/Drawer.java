package com.ixtavan.ei.library.widget.widget;

import android.graphics.Canvas;
import android.view.View;

/** Paints the border strips around one item view. */
public interface Drawer {
    void drawLeft(View child, Canvas canvas);

    void drawTop(View child, Canvas canvas);

    void drawRight(View child, Canvas canvas);

    void drawBottom(View child, Canvas canvas);
}
