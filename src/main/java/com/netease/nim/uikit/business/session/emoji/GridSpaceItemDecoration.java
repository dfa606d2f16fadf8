/*
 * ItemDecoration that draws grid lines over RecyclerView children: after the children are drawn,
 * each child narrower than the display gets a bottom and a right line of dividerSize in the paint
 * color. Offsets and onDraw keep the defaults, so the lines are painted inside each child's
 * bounds, not in added space.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.api.NimUIKit;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private Paint paint = new Paint();

    private float dividerSize;

    /**
     * @param colorId 颜色值
     * @param size    divider大小
     */
    public GridSpaceItemDecoration(int colorId, float size) {
        paint.setColor(colorId);
        dividerSize = size;
    }

    /**
     * Default color and thickness come from resources read through the NimUIKit context.
     */
    public GridSpaceItemDecoration() {
        paint.setColor(NimUIKit.getContext().getResources().getColor(R.color.color_E9E9EB));
        dividerSize = NimUIKit.getContext().getResources().getDimension(R.dimen.dp_0_5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int left = view.getLeft();
            int right;
            int top;
            float bottom;
            // 整行宽度的子项不画分割线
            if(view.getWidth() != ScreenUtil.getDisplayWidth()){
                right = view.getRight();
                top = view.getTop();
                bottom = view.getBottom();

                // Example: bottom 300 and size 1.5 give a strip from 298.5 to 300.
                float dividerTop = bottom - dividerSize;

                c.drawRect(left, dividerTop, right, bottom, paint);
                // The right strip ends at the child's right edge; nothing is drawn on the left
                // side.
                c.drawRect(right - dividerSize, top, right, bottom, paint);
            }
        }
    }

}
