/*
 * Draws alphabetic section headers over a RecyclerView, with the header of the topmost visible
 * group pinned to the top edge and pushed up by the next group's header. getItemOffsets reserves a
 * bar topGap pixels high above the first row of each group, and onDrawOver paints the bar and its
 * label into that space. Both ask DecorationCallback for group ids and labels by adapter position.
 * Rows whose group id is "-1" get neither space nor header. The setters change the colors and
 * height used by later layout and draw passes.
 */
package com.netease.nim.uikit.business.team.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.message.R;

public class TeamMemberListBarDecoration extends RecyclerView.ItemDecoration {

    private final static String TAG = "SectionDecoration";

    private DecorationCallback callback;
    //paint object for draw
    private Paint paint;
    //paint object for draw
    private TextPaint textPaint;
    //bar's height
    private int topGap;
    //text's left margin
    private int alignBottom;

    private Paint.FontMetrics fontMetrics;

    public TeamMemberListBarDecoration(Context context, DecorationCallback callback) {
        Resources res = context.getResources();
        this.callback = callback;
        paint = new Paint();
        paint.setColor(Color.parseColor("#F2F3F4"));
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(res.getDimensionPixelOffset(R.dimen.sp_12));
        textPaint.setColor(Color.parseColor("#9899A8"));
        textPaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics = new Paint.FontMetrics();
        topGap = res.getDimensionPixelSize(R.dimen.dp_28);
        alignBottom = res.getDimensionPixelSize(R.dimen.dp_16);

    }

    /**
     * Compares the group ids at pos and pos - 1, so with ids A, A, B only positions 0 and 2 start
     * a group; position 0 always does.
     */
    private boolean isFirstInGroup(int pos) {
        if (pos == 0) {
            return true;
        } else {
            String prevGroupId = callback.getGroupId(pos - 1);
            String currGroupId = callback.getGroupId(pos);
            return !prevGroupId.equals(currGroupId);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        Log.i(TAG, "getItemOffsets：" + pos);
        // A view with no adapter position keeps the offsets set by super.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }

        if (callback.getGroupId(pos).equals("-1")) {
            return;
        }

        if (pos == 0 || isFirstInGroup(pos)) {
            outRect.top = topGap;
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        final int itemCount = state.getItemCount();
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        String preGroupId;
        // Seeded with "-1", a value the header check skips anyway. Only a child whose group
        // differs from the child above it draws a header, so the topmost visible child draws the
        // sticky header for its group.
        String groupId = "-1";
        View child;
        int position;
        textPaint.getTextSize();
        float textHeight = fontMetrics.descent;
        for (int i = 0; i < childCount; ++i) {
            child = parent.getChildAt(i);
            position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            preGroupId = groupId;
            groupId = callback.getGroupId(position);
            if (groupId.equals("-1") || groupId.equals(preGroupId)) {
                continue;
            }
            String text = callback.getGroupFirstLine(position).toUpperCase();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            int viewBottom = child.getBottom();
            // The bar's bottom edge sits at the child's top but never above topGap, which pins the
            // first visible group's header to the top of the list while its rows scroll under it.
            float textY = Math.max(topGap, child.getTop());
            // When this child is the last of its group and its bottom has risen above the bar
            // bottom, the bar follows that bottom up. With topGap 28, top -10 and bottom 20, textY
            // drops from 28 to 20 and the bar spans -8 to 20.
            if (position + 1 < itemCount) { //下一个和当前不一样移动当前
                String nextGroupId = callback.getGroupId(position + 1);
                if (!nextGroupId.equals(groupId) && viewBottom < textY) {
                    textY = viewBottom;
                }
            }

            c.drawRect(left, textY-topGap, right, textY, paint);
            Rect r = new Rect();
            textPaint.getTextBounds(text,0,text.length(),r);
            // The baseline sits half the spare height above the bar's bottom, in integer math.
            // With topGap 28 and text bounds 10 high, (28 - 10) / 2 = 9, so the text is drawn at
            // textY - 9. alignBottom is the left inset from the padding.
            c.drawText(text, left + alignBottom, textY - ((topGap - r.height()) / 2), textPaint);
        }
    }

    public void setBackgroundColor(int color) {
        paint.setColor(color);
    }

    public void setTextAttributes(int color, int textSize) {
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
    }

    public void setTopGap(int topGap) {
        this.topGap = topGap;
    }


    public interface DecorationCallback {

        String getGroupId(int position);

        String getGroupFirstLine(int position);

    }
}
