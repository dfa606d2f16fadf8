/*
 * Adapter that shows one flat list of member rows, where each row's TeamMemberItemTag decides
 * whether it is a divider or a selectable contact. getItemViewType returns the tag's ID,
 * onCreateViewHolder uses that ID to choose a divider holder or a contact holder (the contact
 * holder also gets the add and remove callbacks), and onBindViewHolder casts back by the same
 * test. The list passed to the constructor is kept as is and read on every call, so callers change
 * rows by editing that list. A letter-to-position map, refilled through updateIndexes, is handed
 * to the LivIndexForRecyclerView that createLivIndex builds.
 */
package com.netease.nim.uikit.business.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.search.data.SessionMemberBean;
import com.netease.nim.uikit.business.search.view.FilterMemberListDividerHolder;
import com.netease.nim.uikit.business.search.view.FilterMemberListHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberListDividerHolder;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.common.ui.liv.LivIndexForRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 群成员管理/添加群成员 通讯录List适配器
 */
public class FilterMemberListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Final, so createLivIndex always passes this one instance; updateIndexes clears and refills
     * it in place rather than swapping it, which keeps any earlier reference to it current.
     */
    private final HashMap<String, Integer> indexes = new HashMap<>();

    private List<TeamMemberItem> dataSource;

    // 移除成员
    private RemoveMemberCallback removeMemberCallback;

    // 添加成员
    private AddMemberCallback addMemberCallback;


    public FilterMemberListAdapter(Context context, List<TeamMemberItem> dataSource,
                                   RemoveMemberCallback removeMemberCallback,
                                   AddMemberCallback addMemberCallback) {
        this.context = context;
        this.dataSource = dataSource;
        this.removeMemberCallback = removeMemberCallback;
        this.addMemberCallback = addMemberCallback;
    }

    public final LivIndexForRecyclerView createLivIndex(RecyclerView recyclerView, LetterIndexView indexView, TextView tv, ImageView img) {
        // Gets the same map and list objects this adapter holds, not snapshots of them.
        return new LivIndexForRecyclerView(recyclerView, indexView, tv, img, getIndexes(), dataSource);
    }

    public AddMemberCallback getAddMemberCallback() {
        return addMemberCallback;
    }


    public Map<String, Integer> getIndexes() {
        return indexes;
    }


    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the tag's ID (1, 2 or 3); a row whose tag is null throws here.
        return dataSource.get(position).getTag().ID;
    }

    public RemoveMemberCallback getRemoveMemberCallback() {
        return removeMemberCallback;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow the slot rather than the member in it.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        // Must use the same test as onCreateViewHolder, or the cast below fails with
        // ClassCastException.
        if (viewType == TeamMemberItemTag.DIVIDER.ID) {
            FilterMemberListDividerHolder teamMemberListDividerHolder = (FilterMemberListDividerHolder) holder;
            teamMemberListDividerHolder.refresh(dataSource.get(position));
        } else {
            FilterMemberListHolder teamMemberListHolder = (FilterMemberListHolder) holder;
            teamMemberListHolder.refresh(dataSource.get(position));
            // 下一条目为分隔条时 隐藏当前条目分割线
            if (position < dataSource.size() - 1) {
                int nextPosition = position + 1;
                int nextViewType = getItemViewType(nextPosition);
                if (nextViewType == TeamMemberItemTag.DIVIDER.ID) {
                    teamMemberListHolder.hideDividerView();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TeamMemberItemTag.DIVIDER.ID) {
            // Inflated against the parent but not attached, because RecyclerView attaches the view
            // itself.
            return new FilterMemberListDividerHolder(context, LayoutInflater.from(context).inflate(R.layout.message_team_member_info_divider_item, parent, false));
        } else {
            return new FilterMemberListHolder(context, LayoutInflater.from(context).inflate(R.layout.message_team_choose_contact_item, parent, false), addMemberCallback, removeMemberCallback);
        }
    }


    /**
     * Replaces every entry, so letters that are missing from the new map are dropped.
     */
    public void updateIndexes(Map<String, Integer> map) {
        indexes.clear();
        indexes.putAll(map);
    }


    /**
     * 成员 bean
     */
    public static class TeamMemberItem {

        private SessionMemberBean member;
        private TeamMemberItemTag tag;
        private String tid;
        private String startChar;

        /**
         * tag picks the row kind and can change later through setTag; startChar and tid are only
         * stored and returned.
         */
        public TeamMemberItem(TeamMemberItemTag tag, String startChar, String tid, SessionMemberBean member) {
            this.tag = tag;
            this.tid = tid;
            this.member = member;
            this.startChar = startChar;
        }

        /**
         * Two items are equal when their members' imCode values match, whatever their tag, tid or
         * startChar; a null member throws.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TeamMemberItem that = (TeamMemberItem) o;
            return Objects.equals(member.getImCode(), that.member.getImCode());
        }

        public String getStartChar() {
            return startChar;
        }

        public TeamMemberItemTag getTag() {
            return tag;
        }

        public String getTid() {
            return tid;
        }

        public SessionMemberBean getUserInfo() {
            return member;
        }

        @Override
        public int hashCode() {
            // Hashes the same imCode that equals compares, so the two agree.
            return Objects.hash(member.getImCode());
        }

        public void setTag(TeamMemberItemTag tag) {
            this.tag = tag;
        }
    }

    /**
     * 群成员item类型
     */
    public enum TeamMemberItemTag {
        /**
         * Each ID is used directly as a RecyclerView view type, so the three must stay distinct.
         */
        SELECTED(1),
        NORMAL(2),
        DIVIDER(3);
        TeamMemberItemTag(int ID) {
            this.ID = ID;
        }
        public int ID;
    }


    public interface AddMemberCallback {
        void onAddMember(SessionMemberBean member);
    }

    public interface RemoveMemberCallback {
        void onRemoveMember(SessionMemberBean member);
    }

}
