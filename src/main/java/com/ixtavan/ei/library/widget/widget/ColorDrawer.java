/*
 * Fills rectangles just outside a child's bounds with one paint. Side strips are width thick, and
 * top and bottom strips are height thick.
 */
package com.ixtavan.ei.library.widget.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** Paints each border strip (width on the sides, height on top and bottom) in one colour. */
public class ColorDrawer implements Drawer {

    private final Paint paint = new Paint();
    private final int width;
    private final int height;

    public ColorDrawer(int color, int width, int height) {
        this.paint.setColor(color);
        this.width = width;
        this.height = height;
    }

    @Override
    public void drawLeft(View child, Canvas canvas) {
        // Side strips run height past the child's top and bottom, so they also fill the corners
        // that the top and bottom strips leave empty, since those span only the child's own width.
        // Example: width 4, height 2 and a child at 10,20,110,70 give a left strip from 6,18 to
        // 10,72.
        canvas.drawRect(child.getLeft() - width, child.getTop() - height, child.getLeft(), child.getBottom() + height, paint);
    }

    @Override
    public void drawTop(View child, Canvas canvas) {
        canvas.drawRect(child.getLeft(), child.getTop() - height, child.getRight(), child.getTop(), paint);
    }

    @Override
    public void drawRight(View child, Canvas canvas) {
        canvas.drawRect(child.getRight(), child.getTop() - height, child.getRight() + width, child.getBottom() + height, paint);
    }

    @Override
    public void drawBottom(View child, Canvas canvas) {
        canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
    }
}
