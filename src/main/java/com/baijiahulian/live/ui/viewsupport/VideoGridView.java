/*
 * Places video tiles in two columns, choosing the arrangement by child count: one child fills the
 * view, two sit side by side in the vertical middle, three put two on top and center the third
 * below, and more form a grid. onMeasure records the view size and derives one tile width and
 * height, which onLayout uses for every tile in place of the children's measured sizes. Children
 * past maxChildCount are left out of the row count and never placed. hideLoading and
 * removeViewsByTag match VideoRenderView children by their tag under
 * VideoSpeakFragment.viewTagKey.
 */
package com.baijiahulian.live.ui.viewsupport;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baijiahulian.live.ui.StyleableIds;
import com.baijiahulian.live.ui.utils.DensityUtils;
import com.baijiahulian.live.ui.videoSpeak.VideoSpeakFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class VideoGridView extends LinearLayout {
    private int horizontalSpacing = 0; // 横向间隔
    private int verticalSpacing = 0; // 竖向间隔
    private int childWidth; // 子控件的 width
    private int childHeight; // 子控件的 height
    private int columns = 2; // 列数,只能等于2
    private int maxChildCount = 9; // 最大子控件数
    private boolean fixedSize;

    private LinearLayout.LayoutParams smallLayoutParams;
    private LinearLayout.LayoutParams largeLayoutParams;

    private int viewWidth;
    private int viewHeight;

    public VideoGridView(Context context) {
        this(context, null);
    }

    public VideoGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.VideoGridView);
        // Both spacings come from the single spacing attribute, so they are always equal;
        // onMeasure relies on this when it subtracts horizontalSpacing for row gaps.
        horizontalSpacing = (int) typedArray.getDimension(StyleableIds.VideoGridView_spacing, horizontalSpacing);
        verticalSpacing = (int) typedArray.getDimension(StyleableIds.VideoGridView_spacing, verticalSpacing);
        maxChildCount = typedArray.getInteger(StyleableIds.VideoGridView_maxChildCount, maxChildCount);
        fixedSize = typedArray.getBoolean(StyleableIds.VideoGridView_fixedSize, false);

        typedArray.recycle();

        // Fixed tile sizes for refreshChildLayout: 90 x 68 dp normally, 180 x 136 dp for a lone
        // child.
        smallLayoutParams = new LayoutParams(DensityUtils.dpToPx(getContext(), 90f), DensityUtils.dpToPx(getContext(), 68f));
        largeLayoutParams = new LayoutParams(DensityUtils.dpToPx(getContext(), 180f), DensityUtils.dpToPx(getContext(), 136f));
    }

    public void hideLoading(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof VideoRenderView) {
                // A VideoRenderView child without a tag under viewTagKey would throw here; every
                // matching child is handled, not just the first.
                if (getChildAt(i).getTag(VideoSpeakFragment.viewTagKey).equals(tag)) {
                    View view = ((VideoRenderView) getChildAt(i)).getLoadingView();
                    view.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(view, GONE);
                }
            }
        }
    }

    public void removeViewsByTag(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof VideoRenderView) {
                if (getChildAt(i).getTag(VideoSpeakFragment.viewTagKey).equals(tag)) {
                    // Steps the index back because removal shifts the next child into slot i;
                    // without it, the second of two adjacent matches would be skipped.
                    removeViewAt(i--);
                }
            }
        }
    }

    // 刷新组件布局
    public void refreshChildLayout() {
        // 只有一个组件则使用大的
        int childLayout = 0;
        if (getChildCount() == 1) {
            childLayout = 1;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (childLayout == 1) {
                // All children share one LayoutParams instance, so an edit to it reaches every
                // child holding it.
                getChildAt(i).setLayoutParams(largeLayoutParams);
            } else {
                getChildAt(i).setLayoutParams(smallLayoutParams);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childTop = 0, childLeft = 0, childCount;
        if ((childCount = Math.min(getChildCount(), maxChildCount)) <= 0) {
            return;
        }

        childLeft += getPaddingLeft();
        childTop += getPaddingTop();

        if (childCount == 1) {
            // The lone child is sized to the whole measured view, viewWidth by viewHeight,
            // starting at the top-left padding.
            getChildAt(0).layout(childLeft, childTop, childLeft + viewWidth, childTop + viewHeight);
        } else if (childCount == 2) {
            // onMeasure sized tiles for two rows even here, so this offset centers the single row:
            // viewHeight 400 and childHeight 195 start it at 102 px.
            childTop += (int) (((float) viewHeight - childHeight) / 2);

            for (int i = 0; i < childCount; i++) {
                View createView = getChildAt(i);
                if (createView.getVisibility() != GONE) {
                    createView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
                    childLeft += childWidth + horizontalSpacing;
                    // 到最后一列换行
                    if ((i + 1) % columns == 0) {
                        childLeft = getPaddingLeft();
                        childTop += childHeight + verticalSpacing;
                    }
                }
            }
        } else if (childCount == 3) {
            // 第一行
            for (int i = 0; i < 2; i++) {
                View createView = getChildAt(i);
                if (createView.getVisibility() != GONE) {
                    createView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
                    childLeft += childWidth + horizontalSpacing;
                    // 到最后一列换行
                    if ((i + 1) % columns == 0) {
                        childLeft = getPaddingLeft();
                        childTop += childHeight + verticalSpacing;
                    }
                }
            }
            // 第二行
            int padding = (int) (((float) viewWidth - childWidth) / 2);
            // Placed even when GONE, unlike the first two children.
            View createView = getChildAt(2);
            createView.layout(0 + padding, childTop, 0 + childWidth + padding, childTop + childHeight);
        } else {
            // 网格布局
            for (int i = 0; i < childCount; i++) {
                View createView = null;
                if ((createView = getChildAt(i)).getVisibility() != GONE) {
                    createView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
                    childLeft += childWidth + horizontalSpacing; // 根据列数累计
                    // 到最后一列换行
                    if ((i + 1) % columns == 0) {
                        childLeft = getPaddingLeft();
                        childTop += childHeight + verticalSpacing;
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super lets LinearLayout measure the children, but onLayout places them by the tile sizes
        // computed below instead.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the spec sizes whatever the mode, so the grid expects an exact or bounded size
        // from its parent.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        int childCount = getChildCount();

        int useWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        // Two columns with one gap: width 400, no padding and spacing 10 give (400 - 10) / 2 =
        // 195.
        childWidth = (useWidth - horizontalSpacing * (columns - 1)) / columns;

        // A lone child takes the full height. Up to four split it into two rows; more get one row
        // per columns tiles, rounded up.
        int lineNumber = (childCount == 1) ? 1 : Math.max(2, (Math.min(childCount, maxChildCount) + columns - 1) / columns);
        // One gap less than the rows, at least one, is taken from horizontalSpacing, which equals
        // verticalSpacing.
        int useHeight = viewHeight - getPaddingBottom() - getPaddingTop() - horizontalSpacing * Math.max(1, lineNumber - 1);
        // Five children in 600 px with spacing 10 need three rows, so (600 - 20) / 3 = 193 px per
        // tile; three children get two rows of (600 - 10) / 2 = 295.
        childHeight = useHeight / lineNumber;
    }

}
