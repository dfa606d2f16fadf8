/*
 * Binds one team member row. refresh takes the avatar, department path and robot flag from the
 * item's SessionListBean, and the shown name and role from the item itself. It then wires taps on
 * the row and on the avatar to the listener passed in. refresh resets every view it touches,
 * listeners included, so it must run again each time the row is reused. The holder keeps the
 * adapter it belongs to, for code that holds only the holder.
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

/**
 * Member row of the team member list: avatar, shown name, role label (owner, admin, BOT) and
 * department; a tap reports the member's account to the list's event listener.
 */
public class TeamMemberListHolder extends RecyclerView.ViewHolder {

    /**
     * Used only to start the Glide load of the avatar.
     */
    private final Context context;
    private final TeamMemberListAdapter adapter;
    private final ImageView avatarImageView;
    private final TextView groupShowNameTextView;
    private final TextView positionTextView;
    private final TextView signatureTextView;

    public TeamMemberListHolder(Context context, View view, TeamMemberListAdapter adapter) {
        super(view);
        this.context = context;
        this.adapter = adapter;
        avatarImageView = view.findViewById(R.id.avatarImageView);
        groupShowNameTextView = view.findViewById(R.id.groupShowNameTextView);
        positionTextView = view.findViewById(R.id.positionTextView);
        signatureTextView = view.findViewById(R.id.signatureTextView);
    }

    public TeamMemberListAdapter getAdapter() {
        return adapter;
    }

    public void refresh(TeamMemberListAdapter.TeamMemberItem item, TeamMemberHolderEventListener listener) {
        SessionListBean userInfo = item.getUserInfo();
        Glide.with(context).load(userInfo.getAvatar()).apply(GlideUtils.getCommonRequestOptions()).into(avatarImageView);
        groupShowNameTextView.setText(item.getShowName());
        signatureTextView.setText(userInfo.getDepartmentPathName());
        // The robot flag is checked before the role, so a robot whose desc is owner or admin still
        // shows BOT.
        if (userInfo.isRobot()) {
            positionTextView.setText("BOT");
            positionTextView.setTextColor(Color.parseColor("#006EF7"));
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_robot_bg);
        } else if ("owner".equals(item.getDesc())) {
            positionTextView.setText("群主");
            positionTextView.setTextColor(Color.parseColor("#FF8933"));
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_admin_bg);
        } else if ("admin".equals(item.getDesc())) {
            positionTextView.setText("群管理员");
            positionTextView.setTextColor(Color.parseColor("#F7B500"));
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_manager_bg);
        } else {
            // Rows are recycled, so clearing the text and background matters: without it a plain
            // member would keep the label of the member bound to this row before.
            positionTextView.setText(null);
            positionTextView.setBackground(null);
        }
        // Each lambda captures this binding's userInfo and is replaced on every refresh, so a
        // recycled row reports the account it shows now. With a null listener, taps do nothing.
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onHolderViewClick(userInfo.getAccount());
            }
        });
        // The avatar has its own click listener, so it consumes its taps: a tap on the avatar
        // calls onHeadImageViewClick and not onHolderViewClick.
        avatarImageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onHeadImageViewClick(userInfo.getAccount());
            }
        });
    }
}
