/*
 * Lays out rows in this order: an optional fetch-more row at position 0, one optional header row
 * holding every added header view, the data rows, and an optional load-more row last. Binding the
 * fetch or load row triggers a request. If none is running and that row's LoadMoreView is in its
 * default state, the adapter marks it loading and posts the listener call to the row's view. The
 * complete, end and fail calls clear the running flag, set the status and refresh the row.
 * Subclasses draw data rows in convert, and holders are built reflectively from the adapter's
 * generic holder type.
 */
package com.ixtavan.ei.library.widget.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.ei.library.widget.recyclerview.loadmore.LoadMoreView;
import com.ixtavan.ei.library.widget.recyclerview.loadmore.SimpleLoadMoreView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that can fetch older items at the top (fetch more) and newer ones at the bottom
 * (load more): when the top or bottom row comes into view it asks its listener, which answers with
 * fetchMoreComplete / fetchMoreEnd / fetchMoreFailed or the loadMore counterparts.
 */
public abstract class BaseFetchLoadAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> implements IRecyclerView {

    /**
     * These view types mark the extra rows. A data row whose getDefItemViewType returns one of
     * these values is created and bound as that extra row.
     */
    public static final int FETCHING_VIEW = 0x00000111;
    public static final int LOADING_VIEW = 0x00000222;
    public static final int HEADER_VIEW = 0x00000333;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface RequestFetchMoreListener {
        void onFetchMoreRequested();
    }

    /**
     * Null when the adapter is built without a RecyclerView. onCreateViewHolder then fills it from
     * the parent.
     */
    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    /**
     * The list passed in is used as it is, not copied, so changes made to it outside the adapter
     * need their own notify calls.
     */
    protected List<T> mData;
    protected RecyclerView mRecyclerView;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    private RequestFetchMoreListener mRequestFetchMoreListener;
    private LoadMoreView mLoadMoreView = new SimpleLoadMoreView();
    private LoadMoreView mFetchMoreView = new SimpleLoadMoreView();
    private boolean mLoadMoreEnable = false;
    private boolean mFetchMoreEnable = false;
    /**
     * Set when a load request is posted and cleared by loadMoreComplete, loadMoreEnd, loadMoreFail
     * or setNewData. While it is set, rebinding the row posts nothing.
     */
    private boolean mLoading = false;
    private boolean mFetching = false;
    /**
     * Created on the first addHeaderView. All headers share this one row.
     */
    private android.widget.LinearLayout mHeaderLayout;

    public BaseFetchLoadAdapter(RecyclerView recyclerView, int layoutResId, List<T> data) {
        this.mRecyclerView = recyclerView;
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
        if (recyclerView != null) {
            this.mContext = recyclerView.getContext();
            this.mLayoutInflater = LayoutInflater.from(mContext);
        }
    }

    protected abstract void convert(K helper, T item, int position, boolean isScrolling);

    // ----- data -----

    public List<T> getData() {
        return mData;
    }

    /** The item at a data position (not counting the fetch row). */
    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /**
     * Resetting both statuses to default lets the fetch and load rows ask again the next time they
     * are bound.
     */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        mLoading = false;
        mFetching = false;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        mFetchMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyDataSetChanged();
    }

    public void appendData(T data) {
        mData.add(data);
        // For example, with the fetch row and header shown (2) and 10 items after the add, the new
        // row is at adapter position 11.
        notifyItemInserted(getHeaderLayoutCount() + mData.size() - 1);
    }

    public void appendData(List<T> data) {
        if (data == null || data.isEmpty()) return;
        // The start is computed before addAll, from the old size.
        int start = getHeaderLayoutCount() + mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void remove(int position) {
        if (position < 0 || position >= mData.size()) return;
        T removed = mData.remove(position);
        onRemove(removed);
        // The data position is turned into an adapter position by adding the rows above the data.
        notifyItemRemoved(position + getHeaderLayoutCount());
    }

    protected void onRemove(T data) {
    }

    /** Adds a view above the data rows (below the fetch-more row). */
    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new android.widget.LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderLayout.addView(header);
        notifyDataSetChanged();
    }

    /** In a grid the header, fetch and load rows take a whole line; each data row one cell. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof androidx.recyclerview.widget.GridLayoutManager) {
            androidx.recyclerview.widget.GridLayoutManager grid = (androidx.recyclerview.widget.GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, with 2 rows before the data and 5 items, positions 2–6 take one
                    // cell each, while 0, 1 and 7 take the whole line.
                    int data = position - getHeaderLayoutCount();
                    return data >= 0 && data < mData.size() ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    private int getHeaderViewCount() {
        // All header views count as one row, and that row only appears once a header has been
        // added.
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    /** The rows before the first data row: the fetch-more row and the header. */
    @Override
    public int getHeaderLayoutCount() {
        return getFetchMoreViewCount() + getHeaderViewCount();
    }

    /** The adapter position of the last data item. */
    public int getBottomDataPosition() {
        // With no data this gives the header count minus one.
        return getHeaderLayoutCount() + mData.size() - 1;
    }

    // ----- fetch more (top) -----

    public void setOnFetchMoreListener(RequestFetchMoreListener listener) {
        this.mRequestFetchMoreListener = listener;
        // Setting a listener also turns the row back on, even after fetchMoreEnd hid it.
        this.mFetchMoreEnable = true;
        notifyDataSetChanged();
    }

    public void setFetchMoreView(LoadMoreView view) {
        this.mFetchMoreView = view;
    }

    public void fetchMoreComplete(List<T> data) {
        addFront(data);
        mFetching = false;
        mFetchMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        // The fetch row stays at position 0 above the inserted items, so this redraws it with its
        // new status.
        notifyItemChanged(0);
    }

    public void fetchMoreEnd(List<T> data, boolean gone) {
        addFront(data);
        mFetching = false;
        mFetchMoreView.setLoadMoreEndGone(gone);
        mFetchMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
        if (gone) {
            // Read before the flag is cleared, because clearing it drops the fetch row from the
            // count.
            boolean shown = getFetchMoreViewCount() == 1;
            mFetchMoreEnable = false;
            if (shown) notifyItemRemoved(0);
        } else {
            // A row left showing the end status is not in its default state, so binding it asks
            // for nothing more.
            notifyItemChanged(0);
        }
    }

    public void fetchMoreFailed() {
        mFetching = false;
        mFetchMoreView.setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
        notifyItemChanged(0);
    }

    private void addFront(List<T> data) {
        if (data == null || data.isEmpty()) return;
        // For example, 3 items with the fetch row and header shown are inserted at positions 2–4,
        // above the existing data.
        mData.addAll(0, data);
        notifyItemRangeInserted(getHeaderLayoutCount(), data.size());
    }

    public int getFetchMoreViewCount() {
        return mRequestFetchMoreListener != null && mFetchMoreEnable ? 1 : 0;
    }

    // ----- load more (bottom) -----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        this.mRequestLoadMoreListener = listener;
        // As with fetch, setting a listener re-enables the row.
        this.mLoadMoreEnable = true;
        notifyDataSetChanged();
    }

    public void setLoadMoreView(LoadMoreView view) {
        this.mLoadMoreView = view;
    }

    public void setEnableLoadMore(boolean enable) {
        this.mLoadMoreEnable = enable;
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void loadMoreComplete(List<T> data) {
        appendData(data);
        mLoading = false;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        // The load row is last, so after the append its position is getItemCount() - 1.
        notifyItemChanged(getItemCount() - 1);
    }

    public void loadMoreEnd(List<T> data, boolean gone) {
        appendData(data);
        mLoading = false;
        mLoadMoreView.setLoadMoreEndGone(gone);
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
        if (gone) {
            // Read before the load row is disabled, because disabling it shrinks the count by one.
            int last = getItemCount() - 1;
            boolean shown = getLoadMoreViewCount() == 1;
            mLoadMoreEnable = false;
            if (shown) notifyItemRemoved(last);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void loadMoreFail() {
        mLoading = false;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
        notifyItemChanged(getItemCount() - 1);
    }

    private int getLoadMoreViewCount() {
        return mRequestLoadMoreListener != null && mLoadMoreEnable ? 1 : 0;
    }

    // ----- adapter -----

    @Override
    public int getItemCount() {
        // For example, a fetch row, a header, 10 items and a load row give 13.
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in row order: the fetch row at 0, the header right after it, and the load row
        // last. Every other position is data and goes to getDefItemViewType as a data position.
        if (getFetchMoreViewCount() == 1 && position == 0) return FETCHING_VIEW;
        if (getHeaderViewCount() == 1 && position == getFetchMoreViewCount()) return HEADER_VIEW;
        if (getLoadMoreViewCount() == 1 && position == getItemCount() - 1) return LOADING_VIEW;
        return getDefItemViewType(position - getHeaderLayoutCount());
    }

    @Override
    public int getViewType(int position) {
        return getItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        // RecyclerView.Adapter's default returns 0 for every position.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
            mLayoutInflater = LayoutInflater.from(mContext);
        }
        if (viewType == FETCHING_VIEW) return createBaseViewHolder(getItemView(mFetchMoreView.getLayoutId(), parent));
        if (viewType == LOADING_VIEW) return createBaseViewHolder(getItemView(mLoadMoreView.getLayoutId(), parent));
        if (viewType == HEADER_VIEW) {
            // The single header layout can have only one parent, so it is detached from any
            // earlier holder before a new holder takes it.
            if (mHeaderLayout.getParent() instanceof ViewGroup) ((ViewGroup) mHeaderLayout.getParent()).removeView(mHeaderLayout);
            return createBaseViewHolder(mHeaderLayout);
        }
        return onCreateDefViewHolder(parent, viewType);
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(getItemView(mLayoutResId, parent));
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // Walks up the adapter's superclasses for a type argument that is a BaseViewHolder
        // subclass and constructs it with the view. If none is found, or every attempt throws, it
        // falls back to a plain BaseViewHolder.
        Class<?> c = getClass();
        while (c != null) {
            java.lang.reflect.Type t = c.getGenericSuperclass();
            if (t instanceof java.lang.reflect.ParameterizedType) {
                for (java.lang.reflect.Type a : ((java.lang.reflect.ParameterizedType) t).getActualTypeArguments()) {
                    if (a instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) a) && a != BaseViewHolder.class) {
                        try {
                            // An inner holder class of the adapter takes the adapter first.
                            Class<?> h = (Class<?>) a;
                            boolean inner = h.isMemberClass() && !java.lang.reflect.Modifier.isStatic(h.getModifiers());
                            // A non-static member holder needs its enclosing instance, so this
                            // adapter is passed as that instance.
                            Constructor<?> ctor = inner ? h.getDeclaredConstructor(h.getEnclosingClass(), View.class) : h.getDeclaredConstructor(View.class);
                            ctor.setAccessible(true);
                            return (K) (inner ? ctor.newInstance(this, view) : ctor.newInstance(view));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            c = c.getSuperclass();
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == FETCHING_VIEW) {
            mFetchMoreView.convert(holder);
            // A request is made only from the default state. Loading, end and fail statuses all
            // skip it, so rebinding a failed row does not retry.
            if (!mFetching && mFetchMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_DEFAULT && mRequestFetchMoreListener != null) {
                mFetching = true;
                mFetchMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
                final RequestFetchMoreListener l = mRequestFetchMoreListener;
                // Posting runs the listener after this bind returns, so adapter changes it makes
                // happen outside the bind.
                holder.itemView.post(l::onFetchMoreRequested);
            }
        } else if (viewType == LOADING_VIEW) {
            mLoadMoreView.convert(holder);
            if (!mLoading && mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_DEFAULT && mRequestLoadMoreListener != null) {
                mLoading = true;
                mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
                final RequestLoadMoreListener l = mRequestLoadMoreListener;
                holder.itemView.post(l::onLoadMoreRequested);
            }
        } else if (viewType != HEADER_VIEW) {
            // Turns the adapter position into a data position by removing the fetch and header
            // rows. The scroll flag tells convert whether the list is still moving.
            int dataPosition = position - getHeaderLayoutCount();
            boolean scrolling = mRecyclerView != null && mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
            convert(holder, mData.get(dataPosition), dataPosition, scrolling);
        }
    }
}
