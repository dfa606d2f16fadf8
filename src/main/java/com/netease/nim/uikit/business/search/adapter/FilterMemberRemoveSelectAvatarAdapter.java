/*
 * Adapter for the strip of avatars that shows which members are currently selected. The selection
 * is an ArrayList that the adapter owns. addContact appends to it, removeContact drops entries by
 * imCode and removeAll empties it, and each of them then redraws the whole list with
 * notifyDataSetChanged. Tapping an avatar passes that member to the listener set through
 * setEventListener.
 */
package com.netease.nim.uikit.business.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.ei.message.R;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.business.search.data.SessionMemberBean;
import com.netease.nim.uikit.business.search.view.FilterMemberHolderEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 添加/删除 上面选中区域 列表
 */
public class FilterMemberRemoveSelectAvatarAdapter extends RecyclerView.Adapter<FilterMemberRemoveSelectAvatarAdapter.GalleryItemViewHolder> {

    private Context context;
    private List<SessionMemberBean> selectedContactItems;
    private FilterMemberHolderEventListener teamMemberHolderEventListener;

    public FilterMemberRemoveSelectAvatarAdapter(Context context) {
        this.context = context;
        this.selectedContactItems = new ArrayList<>();
    }

    public void addContact(SessionMemberBean contactItem) {
        // No duplicate check: adding the same member twice shows two avatars.
        selectedContactItems.add(contactItem);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return selectedContactItems.size();
    }

    /**
     * Returns the live list, so any change a caller makes skips the notify calls.
     */
    public List<SessionMemberBean> getSelectedContactItems() {
        return selectedContactItems;
    }

    public void removeAll() {
        selectedContactItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes every entry whose imCode matches, not only the first; a null argument does nothing,
     * not even a redraw.
     */
    public void removeContact(SessionMemberBean contactItem) {
        if (contactItem == null) {
            return;
        }
        // Removing through the iterator avoids a ConcurrentModificationException while looping.
        Iterator<SessionMemberBean> iterator = selectedContactItems.iterator();
        while (iterator.hasNext()) {
            SessionMemberBean selectedItem = iterator.next();
            if (selectedItem == null) {
                continue;
            }
            if (selectedItem.getImCode().equals(contactItem.getImCode())) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void setEventListener(FilterMemberHolderEventListener teamMemberHolderEventListener) {
        this.teamMemberHolderEventListener = teamMemberHolderEventListener;
    }

    @Override
    public void onBindViewHolder(GalleryItemViewHolder viewHolder, int position) {
        final SessionMemberBean contactItem = selectedContactItems.get(position);

        Glide.with(context).load(contactItem.getAvatarThumb())
                .apply(GlideUtils.getCommonRequestOptions())
                .into(viewHolder.avatarImageView);

        // The listener field is read when the tap happens, so a listener set after binding still
        // receives it.
        viewHolder.avatarImageView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (teamMemberHolderEventListener != null) {
                teamMemberHolderEventListener.onHeadImageViewClick(contactItem);
            }
        });
    }

    @Override
    public GalleryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the item layout's root layout_ attributes are not turned into layout
        // params; RecyclerView gives the view default ones.
        View view = LayoutInflater.from(context).inflate(R.layout.nim_contact_select_area_item, null);
        GalleryItemViewHolder viewHolder = new GalleryItemViewHolder(view);
        return viewHolder;
    }

    class GalleryItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarImageView;

        public GalleryItemViewHolder(View view) {
            super(view);
            avatarImageView = (RoundedImageView) view.findViewById(R.id.contact_select_area_image);
        }
    }
}
