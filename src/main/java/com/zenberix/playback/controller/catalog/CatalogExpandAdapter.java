/*
 * Backs an expandable list in which each group is a chapter model and its children are the video
 * items from that chapter's getParamsLists. Group rows show the chapter title. Child rows show the
 * item title, a total-time label and an offline marker, and the title colour depends on the target
 * tag and the state given to setNetState. A tapped child goes to the registered
 * OnItemClickListener unless it matches the target tag. Rows are recycled through holder objects
 * kept as the view tag, so every bind sets each shown field again.
 */
package com.zenberix.playback.controller.catalog;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.playback.model.IChapterModel;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.playback.ui.R;
import com.zenberix.wzzbvideoplayer.util.VideoUtils;

import java.util.List;

public class CatalogExpandAdapter extends BaseExpandableListAdapter {

    /**
     * Kept on the inflated group row through setTag, so a recycled row reuses its looked-up title
     * view.
     */
    public static class CatalogParentViewHolder {
        public TextView chapterTitle;
    }

    /**
     * Kept on the inflated child row through setTag, so a recycled row skips the findViewById
     * calls.
     */
    public static class CatalogChildViewHolder {
        public TextView title;
        public TextView type;
        public TextView time;
        public ImageView download;
    }

    /**
     * Held by reference, not copied. It must be non-null before the list asks for groups, because
     * getGroupCount calls size() on it.
     */
    private List<IChapterModel> chapterModels;

    private Context context;

    /**
     * Entity number of the item treated as current. A matching child is drawn orange and its
     * clicks are ignored. Null or empty turns off both.
     */
    private String targetTag;

    /**
     * Null until setNetState is called. Null counts as connected, because only DISCONNECTED and
     * UNKNOWN grey a title.
     */
    private NetworkInfo.State netState;

    private OnItemClickListener onItemClickListener;

    public CatalogExpandAdapter(Context context, List<IChapterModel> chapterModels, String targetTag) {
        this.chapterModels = chapterModels;
        this.context = context;
        this.targetTag = targetTag;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return chapterModels.get(groupPosition).getParamsLists().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child's position within its group, not a value taken from the item.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CatalogChildViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new CatalogChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wzzb_playback_catalog_child_item, parent, false);
            viewHolder.title = convertView.findViewById(R.id.catalog_title);
            viewHolder.time = convertView.findViewById(R.id.catalog_course_time);
            viewHolder.type = convertView.findViewById(R.id.catalog_course_type);
            viewHolder.download = convertView.findViewById(R.id.catalog_course_isoffine);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CatalogChildViewHolder) convertView.getTag();
        }
        // Declared final so the click listener below captures this row's item rather than whatever
        // the recycled view showed before.
        final IVideoInfoParams videoInfoParams = chapterModels.get(groupPosition).getParamsLists().get(childPosition);
        // The colour rules apply in order: a target match gives orange; otherwise the title is
        // grey when the network is DISCONNECTED or UNKNOWN and the item is not offline; otherwise
        // white. For example, with DISCONNECTED, an offline item stays white while an online-only
        // item turns grey.
        if (!TextUtils.isEmpty(targetTag) && targetTag.equals(videoInfoParams.getVideoInfoParams().getEntityNumber())) {
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.liveback_orange));
        } else {
            if((netState == NetworkInfo.State.DISCONNECTED || netState == NetworkInfo.State.UNKNOWN)
                    && !videoInfoParams.getVideoInfoParams().isOffline()) {
                viewHolder.title.setTextColor(context.getResources().getColor(R.color.liveback_gray_50));
            } else {
                viewHolder.title.setTextColor(context.getResources().getColor(R.color.liveback_white));
            }
        }
        viewHolder.title.setText(videoInfoParams.getBIZParams().title);

        // Both branches are needed because a recycled row keeps the visibility left by its
        // previous item.
        if (videoInfoParams.getVideoInfoParams().isOffline()) {
            viewHolder.download.setVisibility(View.VISIBLE);
        } else {
            viewHolder.download.setVisibility(View.GONE);
        }

        // The time text is the play_total_time string followed directly by the formatted duration.
        viewHolder.time.setText(context.getResources().getString(R.string.play_total_time)
                + VideoUtils.formatDuration(videoInfoParams.getBIZParams().duration));
        // A new listener is set on each bind and replaces the one from the row's previous item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.lambdaOnClick(view);
                // Nothing happens when no listener is set or when the tapped item is the target.
                // With an empty target tag, every child is forwarded.
                if (onItemClickListener != null
                        && (TextUtils.isEmpty(targetTag) || !targetTag.equals(videoInfoParams.getVideoInfoParams().getEntityNumber()))) {
                    onItemClickListener.onItemClick(videoInfoParams);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return chapterModels.get(groupPosition).getParamsLists().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chapterModels.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return chapterModels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain group positions.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CatalogParentViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new CatalogParentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wzzb_playback_catalog_parent_item, parent, false);
            viewHolder.chapterTitle = convertView.findViewById(R.id.catalog_parent_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CatalogParentViewHolder) convertView.getTag();
        }
        viewHolder.chapterTitle.setText(chapterModels.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Does not refresh the list. The new state only shows in rows bound after this call.
     */
    public void setNetState(NetworkInfo.State netState) {
        this.netState = netState;
    }

    /**
     * Read when a click happens, so replacing the listener or setting it to null takes effect at
     * once.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(IVideoInfoParams params);
    }
}
