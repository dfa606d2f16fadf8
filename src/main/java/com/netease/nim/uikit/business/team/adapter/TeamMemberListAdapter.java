/*
 * Binds the member list's rows to a shared list of TeamMemberItem. Each item's tag picks the view
 * type. DIVIDER and AIT_HEAD rows have their own holders. NORMAL and SELECTED rows share one
 * member layout, and the delegate's list type picks their holder class: remove, @, select, add
 * manager or plain. Each holder receives this adapter, so it can reach the callbacks through the
 * getters, and the event listener is passed on every bind. The dataSource list and the indexes map
 * are kept by reference and not copied, so their owner must notify the adapter after changing
 * them.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.netease.nim.uikit.business.team.viewholder.TeamAddManagerListHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamAitMemberHeadHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamAitMemberListHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberListDividerHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberListHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamRemoveMemberListHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamSelectMemberListHolder;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.common.ui.liv.LivIndexForRecyclerView;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群成员列表适配器: one row per member of AdvancedTeamMemberListPanel's dataSource; the row kind
 * follows the screen's list type (TeamMemberDelegate), group headers are DIVIDER items and the
 * "@all" row is the AIT_HEAD item.
 */
public class TeamMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Handed out by reference through getIndexes and createLivIndex, so entries added later are
     * seen by the letter index.
     */
    private final HashMap<String, Integer> indexes = new HashMap<>();
    /**
     * The caller's own list; the adapter never changes it, and its row count is always this list's
     * size.
     */
    private final List<TeamMemberItem> dataSource;
    private final TeamMemberDelegate delegate;
    private final RemoveMemberCallback removeMemberCallback;
    private final AddMemberCallback addMemberCallback;
    private final isMultiAitCallback isMultiAitCallback;
    /**
     * Null until setEventListener runs; holders receive it on each bind, so a listener set later
     * reaches rows at their next bind.
     */
    private TeamMemberHolderEventListener eventListener;

    public TeamMemberListAdapter(Context context, List<TeamMemberItem> dataSource, TeamMemberDelegate delegate,
                                 RemoveMemberCallback removeMemberCallback, AddMemberCallback addMemberCallback,
                                 isMultiAitCallback isMultiAitCallback) {
        this.context = context;
        this.dataSource = dataSource;
        this.delegate = delegate;
        this.removeMemberCallback = removeMemberCallback;
        this.addMemberCallback = addMemberCallback;
        this.isMultiAitCallback = isMultiAitCallback;
    }

    /**
     * The index view reads the same indexes map and dataSource, so it stays in step with this
     * adapter's rows.
     */
    public final LivIndexForRecyclerView createLivIndex(RecyclerView recyclerView, LetterIndexView indexView, TextView tv, ImageView img) {
        return new LivIndexForRecyclerView(recyclerView, indexView, tv, img, getIndexes(), dataSource);
    }

    public Map<String, Integer> getIndexes() {
        return indexes;
    }

    public void setEventListener(TeamMemberHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public AddMemberCallback getAddMemberCallback() {
        return addMemberCallback;
    }

    public RemoveMemberCallback getRemoveMemberCallback() {
        return removeMemberCallback;
    }

    public isMultiAitCallback getIsMultiAitCallback() {
        return isMultiAitCallback;
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Tag IDs are used directly as view types.
        TeamMemberItemTag tag = dataSource.get(position).getTag();
        // SELECTED and NORMAL rows share the member row.
        return tag == TeamMemberItemTag.SELECTED ? TeamMemberItemTag.NORMAL.ID : tag.ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // DIVIDER and AIT_HEAD are checked first so they never get the member layout.
        if (viewType == TeamMemberItemTag.DIVIDER.ID) {
            return new TeamMemberListDividerHolder(context, inflater.inflate(R.layout.message_team_member_info_divider_item, parent, false));
        }
        if (viewType == TeamMemberItemTag.AIT_HEAD.ID) {
            // The head holder also receives this adapter.
            return new TeamAitMemberHeadHolder(context, inflater.inflate(R.layout.message_team_ait_all_item, parent, false), this);
        }
        // Every remaining row, whether NORMAL or SELECTED, inflates the same member layout.
        android.view.View view = inflater.inflate(R.layout.message_team_choose_contact_item, parent, false);
        // The list type is read each time a holder is created, so all member rows on one screen
        // share one holder class while the type stays the same.
        switch (delegate.getListViewType()) {
            case REMOVE_LIST:
                return new TeamRemoveMemberListHolder(context, view, this);
            case AIT_LIST:
                return new TeamAitMemberListHolder(context, view, this);
            case SELECT:
                return new TeamSelectMemberListHolder(context, view, this);
            case ADD_MANAGER:
                return new TeamAddManagerListHolder(context, view, this);
            // Any other list type gets the plain member holder.
            default:
                return new TeamMemberListHolder(context, view, this);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TeamMemberItem item = dataSource.get(position);
        // Holder class, not tag, picks the bind path; everything that is not a divider or the head
        // goes through TeamMemberListHolder's refresh with the item and listener.
        if (holder instanceof TeamMemberListDividerHolder) {
            ((TeamMemberListDividerHolder) holder).refresh(item);
        } else if (holder instanceof TeamAitMemberHeadHolder) {
            // Counts every row that is neither a divider nor the head. For example, head, divider
            // A, two members, divider B and one member give 3. The count is redone on every bind
            // of the head.
            int members = 0;
            for (TeamMemberItem i : dataSource) {
                if (i.getTag() != TeamMemberItemTag.DIVIDER && i.getTag() != TeamMemberItemTag.AIT_HEAD) {
                    members++;
                }
            }
            ((TeamAitMemberHeadHolder) holder).refresh(members, eventListener);
        } else {
            ((TeamMemberListHolder) holder).refresh(item, eventListener);
        }
    }

    /**
     * 成员 bean; desc is the member's identity ("owner", "admin" or "normal").
     */
    public static class TeamMemberItem {
        /**
         * The only mutable field, so a row can switch between NORMAL and SELECTED in place; the
         * adapter then needs a notify call to redraw it.
         */
        private TeamMemberItemTag tag;
        private final String startChar;
        private final String tid;
        private final SessionListBean userInfo;
        private final String desc;
        private final String showName;
        private final TeamMember member;

        public TeamMemberItem(TeamMemberItemTag tag, String startChar, String tid, SessionListBean userInfo,
                              String desc, String showName, TeamMember member) {
            this.tag = tag;
            this.startChar = startChar;
            this.tid = tid;
            this.userInfo = userInfo;
            this.desc = desc;
            this.showName = showName;
            this.member = member;
        }

        public TeamMemberItemTag getTag() {
            return tag;
        }

        /**
         * Changing the tag between NORMAL and SELECTED keeps the view type, because
         * getItemViewType maps both to NORMAL.
         */
        public void setTag(TeamMemberItemTag tag) {
            this.tag = tag;
        }

        public String getStartChar() {
            return startChar;
        }

        public String getTid() {
            return tid;
        }

        public SessionListBean getUserInfo() {
            return userInfo;
        }

        public String getDesc() {
            return desc;
        }

        public String getShowName() {
            return showName;
        }

        public TeamMember getMember() {
            return member;
        }
    }

    /**
     * 群成员item类型; the IDs double as view types.
     */
    public enum TeamMemberItemTag {
        /**
         * Never returned as a view type; getItemViewType maps it to NORMAL's ID.
         */
        SELECTED(1),
        NORMAL(2),
        DIVIDER(3),
        AIT_HEAD(4);

        TeamMemberItemTag(int ID) {
            this.ID = ID;
        }

        /**
         * The view type of each tag; onCreateViewHolder compares against DIVIDER's and AIT_HEAD's
         * values.
         */
        public int ID;
    }

    /**
     * Supplied by the screen in the constructor; holders reach it through getAddMemberCallback.
     */
    public interface AddMemberCallback {
        void onAddMember(String account);
    }

    /**
     * Supplied by the screen in the constructor; holders reach it through getRemoveMemberCallback.
     */
    public interface RemoveMemberCallback {
        void onRemoveMember(String account);
    }

    /**
     * Supplied by the screen in the constructor; holders read it through getIsMultiAitCallback.
     */
    public interface isMultiAitCallback {
        boolean isMultiAit();
    }
}
