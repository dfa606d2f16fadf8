/*
 * Wraps any adapter that is set in an inner adapter. The wrapper puts each original row's view
 * inside a SwipeMenuLayout and forwards counts, view types, ids and change notifications between
 * itself and the original. On each bind it builds fresh SwipeMenus from the creator, hands the
 * right one to the row's layout, sets the row click listener, and then binds the original holder.
 * The creator, listeners and enabled flag are read at bind time, so changing them affects rows as
 * they are next bound.
 */
package com.ixtavan.ei.library.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView whose rows can carry swipe menus (from a SwipeMenuCreator) and report taps by
 * position. The adapter given to setAdapter is wrapped: each row sits in a SwipeMenuLayout.
 */
public class SwipeRecyclerView extends RecyclerView {

    private SwipeMenuCreator swipeMenuCreator;
    private OnItemMenuClickListener menuClickListener;
    private OnItemClickListener itemClickListener;
    private Adapter<?> originAdapter;
    private boolean swipeItemMenuEnabled = true;

    public SwipeRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.swipeMenuCreator = creator;
    }

    /** Whether rows build their swipe menus (on by default). */
    public void setSwipeItemMenuEnabled(boolean enabled) {
        this.swipeItemMenuEnabled = enabled;
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** The adapter given to setAdapter (not the wrapper). */
    public Adapter<?> getOriginAdapter() {
        return originAdapter;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Kept so that callers can reach it through getOriginAdapter, since the RecyclerView
        // itself only sees the wrapper.
        originAdapter = adapter;
        super.setAdapter(adapter == null ? null : new Wrapper(adapter));
    }

    private final class Wrapper extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> origin;
        private final AdapterDataObserver observer;

        @SuppressWarnings("unchecked")
        Wrapper(Adapter<?> origin) {
            this.origin = (Adapter<ViewHolder>) origin;
            // Mirrored in the constructor, before any observer has been registered on the wrapper.
            setHasStableIds(origin.hasStableIds());
            // Relays each change from the original to the same positions on the wrapper, which
            // adds no rows of its own. Moves are relayed as a full refresh.
            this.observer = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // Listens to the original only while attached, and stops in
            // onDetachedFromRecyclerView.
            origin.registerAdapterDataObserver(observer);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            origin.unregisterAdapterDataObserver(observer);
        }

        @Override
        public int getItemViewType(int position) {
            return origin.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return origin.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return origin.getItemCount();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // createViewHolder, rather than onCreateViewHolder, lets RecyclerView record the view
            // type on the inner holder.
            ViewHolder inner = origin.createViewHolder(parent, viewType);
            SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext());
            ViewGroup.LayoutParams lp = inner.itemView.getLayoutParams();
            // The inner view always fills the row's width. It keeps its own height when it has
            // layout params and wraps otherwise.
            layout.content.addView(inner.itemView, new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                    lp == null ? android.widget.FrameLayout.LayoutParams.WRAP_CONTENT : lp.height));
            return new Holder(layout, inner);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Full binds take the payload path with an empty list.
            onBindViewHolder(holder, position, java.util.Collections.emptyList());
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position, @NonNull List<Object> payloads) {
            final Holder h = (Holder) holder;
            SwipeMenuLayout layout = (SwipeMenuLayout) h.itemView;
            // Both menus are new on every bind, so a creator that adds nothing, or a disabled or
            // absent creator, leaves the row with no buttons and no swipe.
            SwipeMenu left = new SwipeMenu();
            SwipeMenu right = new SwipeMenu();
            if (swipeMenuCreator != null && swipeItemMenuEnabled) swipeMenuCreator.onCreateMenu(left, right, position);
            // Only the right menu is handed to the row's layout.
            layout.setMenu(right, h, menuClickListener);
            // Passing null clears a listener left from a previous bind of this recycled holder.
            h.inner.itemView.setOnClickListener(itemClickListener == null ? null
                    : v -> itemClickListener.onItemClick(v, h.getAdapterPosition()));
            // The original is bound without the payloads, so it always gets a full bind.
            origin.bindViewHolder(h.inner, position);
        }
    }

    /**
     * The outer holder owns the SwipeMenuLayout. The inner holder belongs to the original adapter,
     * and its view sits in the layout's content frame.
     */
    private static final class Holder extends ViewHolder {
        final ViewHolder inner;

        Holder(SwipeMenuLayout layout, ViewHolder inner) {
            super(layout);
            this.inner = inner;
        }
    }
}
