/*
 * A LinearLayoutManager whose layout and scroll overrides catch IndexOutOfBoundsException from the
 * base class and print its stack trace. They then carry on instead of throwing, so an index
 * mismatch between adapter and layout does not propagate out of these methods.
 */
package com.zenberix.playback.ui.component.chat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 避免线性布局报崩问题
 */
public class LinearLayoutWrapManager extends LinearLayoutManager {
	public LinearLayoutWrapManager(Context context) {
		super(context);
	}

	public LinearLayoutWrapManager(Context context, int orientation,
			boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public LinearLayoutWrapManager(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler,
						  RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
			RecyclerView.State state) {
		// Stays 0 when the base call throws, which reports that no pixels were scrolled in this
		// pass.
		int r = 0;
		try {
			r = super.scrollHorizontallyBy(dx, recycler, state);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * RecyclerView.scrollToPosition, which ChatComponent calls after each refresh, ends up here.
	 * An out-of-range index is logged instead of thrown.
	 */
	@Override
	public void scrollToPosition(int position) {
		try {
			super.scrollToPosition(position);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
			RecyclerView.State state) {
		int r = 0;
		try {
			r = super.scrollVerticallyBy(dy, recycler, state);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return r;
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView,
			RecyclerView.State state, int position) {
		try {
			super.smoothScrollToPosition(recyclerView, state, position);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
}
