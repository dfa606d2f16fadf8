/*
 * Adds a border around each RecyclerView item by insetting every item by half the border on all
 * four sides. The Drawer then paints the four edges of each attached child before the items
 * themselves are drawn.
 */
package com.ixtavan.ei.library.widget.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BorderItemDecoration extends RecyclerView.ItemDecoration {

    private final int mWidth;
    private final int mHeight;
    private final Drawer mDrawer;

    public BorderItemDecoration( int color) {
        this(color,4,4);
    }

    public BorderItemDecoration(int color,int widthDp,int heightDp) {
        // Each side of an item gets half the border, so adjacent items add up to the full width.
        this.mWidth = Math.round(widthDp/2.0f);
        // Math.round rounds halves up, so the default 4 gives 2 per side, and 5 gives round(2.5) =
        // 3 per side, or 6 between neighbours.
        this.mHeight = Math.round(heightDp/2.0f);
        this.mDrawer = new ColorDrawer(color,mWidth,mHeight);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mWidth,mHeight,mWidth,mHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The save and restore around the loop keep any clip or transform the drawer applies from
        // reaching later drawing.
        canvas.save();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Only children attached through the layout manager are visited, so off-screen items get
        // no border.
        int childCount = layoutManager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            mDrawer.drawLeft(child,canvas);
            mDrawer.drawTop(child,canvas);
            mDrawer.drawRight(child,canvas);
            mDrawer.drawBottom(child,canvas);
        }
        canvas.restore();
    }
}
