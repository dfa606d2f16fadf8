/*
 * Binds each RecentContact in the caller's list to a row. The name and avatar come from the team
 * provider or the user info provider, depending on the session type. The optional
 * RecentContactsCallback supplies digest text. The adapter uses the caller's list itself, so
 * changes go through getData() followed by a notify call. A team or user not found falls back to
 * the contact id and the default avatar.
 */
package com.netease.nim.uikit.business.recent.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtavan.ei.library.utils.TimeUtil;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

/**
 * The recent sessions: avatar, name, digest of the last message, its time (kept as the time view's
 * tag so the list can refresh "n minutes ago"), unread count. The drawer entry (contact id "-1")
 * shows as the message box. Sessions on top are tinted.
 */
public class RecentContactAdapter extends RecyclerView.Adapter<RecentContactAdapter.Holder> {

    /**
     * Bit in RecentContact.getTag() that marks a session kept on top.
     */
    private static final long RECENT_TAG_STICKY = 1;

    private final List<RecentContact> data;
    private RecentContactsCallback callback;

    public RecentContactAdapter(RecyclerView recyclerView, List<RecentContact> data) {
        this.data = data;
    }

    public List<RecentContact> getData() {
        return data;
    }

    public RecentContactsCallback getCallback() {
        return callback;
    }

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_recent_contact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RecentContact recent = data.get(position);
        String name;
        String avatar = null;
        // The drawer row sets no avatar, so it keeps null and shows the default picture.
        if ("-1".equals(recent.getContactId())) {
            name = holder.itemView.getContext().getString(R.string.message_not_disturb_drawer);
        } else if (recent.getSessionType() == SessionTypeEnum.Team) {
            Team team = NimUIKit.getTeamProvider().getTeamById(recent.getContactId());
            name = team != null ? team.getName() : recent.getContactId();
            avatar = team != null ? team.getIcon() : null;
        } else {
            // The provider may return null for a user not cached yet; the row then shows the
            // contact id until it is bound again.
            UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(recent.getContactId());
            name = info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : recent.getContactId();
            avatar = info != null ? info.getAvatar() : null;
        }
        holder.name.setText(name);
        holder.message.setText(digest(recent));
        holder.time.setTag(recent.getTime());
        holder.time.setText(TimeUtil.getTimeShowString(recent.getTime()));
        int unread = recent.getUnreadCount();
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // For example 150 unread shows "99+", 7 shows "7", and 0 hides the badge.
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        // Tag 3 has bit 1 set, so the row is tinted; tag 2 does not, so it is white. The colour is
        // set on every bind because rows are recycled.
        holder.itemView.setBackgroundColor((recent.getTag() & RECENT_TAG_STICKY) != 0 ? 0xFFF3F4F8 : 0xFFFFFFFF);
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(holder.avatar).load(avatar).into(holder.avatar);
        } else {
            // Resetting the image keeps a recycled row from showing the previous session's avatar.
            holder.avatar.setImageResource(R.drawable.message_recent_avatar_default);
        }
    }

    private String digest(RecentContact recent) {
        // Text messages and messages without an attachment use getContent(). Any other message
        // asks the callback for an attachment digest and falls back to getContent(), for example
        // an image whose callback returns null.
        if (recent.getMsgType() == MsgTypeEnum.text || recent.getAttachment() == null) {
            // A tip reaches this branch only without an attachment; a tip carrying one goes to the
            // attachment digest instead.
            if (recent.getMsgType() == MsgTypeEnum.tip && callback != null) {
                String tip = callback.getDigestOfTipMsg(recent);
                if (tip != null) return tip;
            }
            return recent.getContent();
        }
        String digest = callback != null ? callback.getDigestOfAttachment(recent, recent.getAttachment()) : null;
        return digest != null ? digest : recent.getContent();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView message;
        final TextView time;
        final TextView unread;

        Holder(View v) {
            super(v);
            avatar = v.findViewById(R.id.img_head);
            name = v.findViewById(R.id.tv_nickname);
            message = v.findViewById(R.id.tv_message);
            time = v.findViewById(R.id.tv_date_time);
            unread = v.findViewById(R.id.unread_number_tip);
        }
    }
}
