package com.ixtavan.ei.library.widget.recyclerview.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.ei.library.widget.recyclerview.holder.RecyclerViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fetch/load adapter whose rows come in several types: each type has a layout and a
 * RecyclerViewHolder class (built with this adapter as its argument) that binds it. Holders are
 * kept per item key, so one item keeps its binder across rebinds.
 */
public abstract class BaseMultiItemFetchLoadAdapter<T, K extends BaseViewHolder> extends BaseFetchLoadAdapter<T, K> {

    private final SparseArray<Integer> layouts = new SparseArray<>();
    private final Map<Integer, Class<? extends RecyclerViewHolder>> holderClasses = new HashMap<>();
    private final Map<Integer, Map<String, RecyclerViewHolder>> multiTypeViewHolders = new HashMap<>();

    public BaseMultiItemFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        super(recyclerView, 0, data);
    }

    protected void addItemType(int type, int layoutResId, Class<? extends RecyclerViewHolder> viewHolderClass) {
        layouts.put(type, layoutResId);
        holderClasses.put(type, viewHolderClass);
        multiTypeViewHolders.put(type, new HashMap<String, RecyclerViewHolder>());
    }

    protected abstract int getViewType(T item);

    protected abstract String getItemKey(T item);

    @Override
    protected int getDefItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        Integer layout = layouts.get(viewType);
        return createBaseViewHolder(getItemView(layout == null ? 0 : layout, parent));
    }

    /** The binder kept for key in the map of viewType, made (with this adapter) when missing. */
    protected RecyclerViewHolder getRecyclerViewHolder(String key, int viewType) {
        Map<String, RecyclerViewHolder> holders = multiTypeViewHolders.get(viewType);
        Class<? extends RecyclerViewHolder> clazz = holderClasses.get(viewType);
        if (holders == null || clazz == null) return null;
        RecyclerViewHolder binder = key == null ? null : holders.get(key);
        if (binder == null) {
            try {
                java.lang.reflect.Constructor<?> c = clazz.getDeclaredConstructors()[0];
                c.setAccessible(true);
                binder = (RecyclerViewHolder) c.newInstance(this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (key != null) holders.put(key, binder);
        }
        return binder;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void convert(K holder, T item, int position, boolean isScrolling) {
        RecyclerViewHolder binder = getRecyclerViewHolder(getItemKey(item), getViewType(item));
        if (binder != null) binder.convert(holder, item, position, isScrolling);
    }
}
