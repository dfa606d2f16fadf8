/*
 * Feeds the touches that pass through a RecyclerView to a GestureDetector. A single tap or a long
 * press on a row is turned into a data position by subtracting the adapter's header count, then
 * handed to onItemClick or onItemLongClick. The adapter must implement IRecyclerView; otherwise
 * taps are ignored.
 */
package com.ixtavan.ei.library.widget.recyclerview.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.widget.recyclerview.adapter.IRecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into item clicks with the data position
 * (header rows excluded).
 */
public abstract class SimpleClickListener<T extends IRecyclerView> implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // The detector is made on the first event and made again when a different RecyclerView
        // sends events, so dispatch reads from the list that produced the gesture.
        if (recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    return dispatch(ev, false);
                }

                @Override
                public void onLongPress(MotionEvent ev) {
                    dispatch(ev, true);
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the event with the RecyclerView and its children, so scrolling
        // and the rows' own clicks keep working.
        return false;
    }

    @SuppressWarnings("unchecked")
    private boolean dispatch(MotionEvent e, boolean longPress) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null || !(recyclerView.getAdapter() instanceof IRecyclerView)) return false;
        T adapter = (T) recyclerView.getAdapter();
        // Example: with 2 header rows, adapter position 5 becomes data position 3, and a header at
        // position 1 gives -1. A child with no adapter position also comes out negative.
        int position = recyclerView.getChildAdapterPosition(child) - adapter.getHeaderLayoutCount();
        if (position < 0) return false;
        if (longPress) onItemLongClick(adapter, child, position);
        else onItemClick(adapter, child, position);
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(T adapter, View view, int position);

    public abstract void onItemLongClick(T adapter, View view, int position);

    public abstract void onItemChildClick(T adapter, View view, int position);

    public abstract void onItemChildLongClick(T adapter, View view, int position);
}
