/*
 * A horizontal segmented selector in which each added child gets an equal share of the width and
 * acts as one option, matched by its tag. A click on a child that is not already selected
 * highlights it through setSelectBg, which also records its index, and then notifies the
 * OnItemClickListener. Children must carry String tags, because tags are compared with equals and
 * cast to String.
 */
package com.zenberix.playback.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.playback.ui.R;

public class MultiStateSelector extends LinearLayout implements View.OnClickListener {
    /**
     * Index of the highlighted child. It starts at 0 and is changed only by setSelectBg, so no
     * child is highlighted until setSelectBg is first called.
     */
    private int selectPosition = 0;
    private int selectBg;

    public MultiStateSelector(Context context) {
        this(context, null);
    }

    public MultiStateSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MultiStateSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private void initView() {
        setOrientation(HORIZONTAL);
        // Runs from onAttachedToWindow, so orientation and background are set again on every
        // attach rather than once in the constructors.
        this.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.wzzb_multi_state_seletor_bg));
    }

    public void addViewToContent(View view) {
        addView(view);
        view.setOnClickListener(this);
        // The cast holds because addView has already given the child this layout's LayoutParams.
        // Setting weight 1 on every child splits the width equally, for example three options get
        // a third each.
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.weight = 1;
        view.setLayoutParams(layoutParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        initView();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Clicking the option that is already selected returns here, so the listener fires only
        // when the selection changes.
        if(getChildAt(selectPosition).getTag().equals(v.getTag())) {
            return;
        }
        // The highlight is updated before the listener runs, so the listener sees the new
        // selection.
        setSelectBg((String)v.getTag());
        if (listener != null) {
            listener.onItemClick(v);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
    public interface OnItemClickListener{
        void onItemClick(View view);
    }

    /**
     * Makes one pass over all children: each child whose tag equals the given tag gets the
     * selected background and orange text, and every other child is cleared to no background and
     * white text. If several children share the tag, the last match becomes selectPosition.
     */
    public void setSelectBg(String tag) {
        for (int i = 0; i < getChildCount(); i++) {

            if (tag.equals(getChildAt(i).getTag())) {
                getChildAt(i).setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.wzzb_multi_state_selector_item_bg));
                if (getChildAt(i) instanceof TextView) {
                    ((TextView) getChildAt(i)).setTextColor(getResources().getColor(R.color.live_orange));
                }
                selectPosition = i;
            } else {
                getChildAt(i).setBackgroundDrawable(null);
                if (getChildAt(i) instanceof TextView) {
                    ((TextView) getChildAt(i)).setTextColor(getResources().getColor(R.color.liveback_white));
                }
            }
        }
    }
}
