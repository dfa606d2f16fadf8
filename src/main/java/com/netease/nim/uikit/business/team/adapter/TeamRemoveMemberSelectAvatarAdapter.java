/*
 * Drives the horizontal strip of selected-member avatars, backed by a list of account strings.
 * addContact, removeContact and removeAll change that list and then redraw the whole strip.
 * Binding looks up each account's user info to load its avatar, or a default image when none is
 * known. Avatar taps are passed to an optional listener, which the host uses to clear the pick.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.common.R;
import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TeamRemoveMemberSelectAvatarAdapter extends
    RecyclerView.Adapter<TeamRemoveMemberSelectAvatarAdapter.GalleryItemViewHolder> {
  private TeamMemberHolderEventListener teamMemberHolderEventListener;
  private Context context;
  /**
   * Keeps insertion order. addContact does not check for duplicates.
   */
  private List<String> selectedContactItems;

  class GalleryItemViewHolder extends RecyclerView.ViewHolder {

    RoundedImageView avatarImageView;

    public GalleryItemViewHolder(View itemView) {
      super(itemView);
      avatarImageView = itemView.findViewById(com.ixtavan.ei.message.R.id.contact_select_area_image);
    }
  }

  public TeamRemoveMemberSelectAvatarAdapter(Context context) {
    this.context = context;
    this.selectedContactItems = new ArrayList<>();
  }

  public void addContact(String contactItem) {
    selectedContactItems.add(contactItem);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return selectedContactItems.size();
  }

  /**
   * Returns the field itself, so callers see and share later changes.
   */
  public List<String> getSelectedContactItems() {
    return selectedContactItems;
  }

  public void removeAll() {
    selectedContactItems.clear();
    notifyDataSetChanged();
  }

  public void removeContact(String contactItem) {
    // A null account is ignored, and list entries that are null are never removed here.
    if (contactItem == null) {
      return;
    }
    // The iterator allows removal while looping, and it drops every equal entry, not just the
    // first.
    Iterator<String> iterator = selectedContactItems.iterator();
    while (iterator.hasNext()) {
      String item = iterator.next();
      if (item != null && item.equals(contactItem)) {
        iterator.remove();
      }
    }
    notifyDataSetChanged();
  }

  public void setEventListener(TeamMemberHolderEventListener teamMemberHolderEventListener) {
    this.teamMemberHolderEventListener = teamMemberHolderEventListener;
  }

  @Override
  public void onBindViewHolder(GalleryItemViewHolder holder, final int position) {
    String contactItem = selectedContactItems.get(position);
    UserInfo item = NimUIKit.getUserInfoProvider().getUserInfo(contactItem);
    String avatarUrl = null;
    // If the provider has no info, the URL stays null and the default drawable is loaded.
    if (item != null) {
      avatarUrl = item.getAvatar();
    }

    Glide.with(context).load(
        TextUtils.isEmpty(avatarUrl) ? Integer.valueOf(R.drawable.common_avatar_default) : avatarUrl)
        .apply(GlideUtils.getCommonRequestOptions()).into(holder.avatarImageView);

    holder.avatarImageView.setOnClickListener(v -> {
      VdsAgent.lambdaOnClick(v);
      // With no listener set, taps are ignored.
      if (teamMemberHolderEventListener != null) {
        teamMemberHolderEventListener.onHeadImageViewClick(contactItem);
      }
    });
  }

  @Override
  public GalleryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context)
        .inflate(com.ixtavan.ei.message.R.layout.nim_contact_select_area_item, null);
    return new GalleryItemViewHolder(itemView);
  }
}
