/*
 * Lists meetings that have not started, one row per model in the list held by MeetingAdapter. Each
 * row shows theme, originator, speaker and the begin–end time text, with dividers marking the
 * first and last rows. Unlike GoMeetingAdapter, it binds every item the same way whatever its
 * meeting type, and it attaches no click handlers. Rows are inflated against the parent, and each
 * holder caches its child views once.
 */
package com.ixtavan.ei.workbench.meeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.workbench.R;
import com.ixtavan.ei.workbench.meeting.view.AdapterListener;
import com.ixtavan.ei.workbench.meeting.viewmodel.VideoMeetingViewModel;
import com.ixtavan.ei.workbench.meeting.vo.MeetingMessageModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class  NotStartedMeetingAdapter extends MeetingAdapter<NotStartedMeetingAdapter.NotStartedMeetingHolder> {
    private static int  MEETING_COMMON_TYPE = 0;
    private static int MEETING_IMMEDIATE_TYPE = 1;
    private static int MEETING_NOT_START = 0;
    private static int MEETING_START = 1;
    private static int MEETING_OVER = 2;
    public NotStartedMeetingAdapter(Context context, List<MeetingMessageModel> meetingList, VideoMeetingViewModel viewModel, AdapterListener listener) {
        super(context, meetingList, viewModel, listener);
    }

    @Override
    public int getItemCount() {
        // Overrides the base class's zero count so every model in the list gets a row.
        return mMeetingList.size();
    }

    @Override
    public void onBindViewHolder(NotStartedMeetingHolder holder, int position) {
        try {
            // Clears the previous item's text and hides the date first. If a later step throws,
            // the recycled row shows blanks rather than stale values.
            holder.meetingOriginator.setText("");
            holder.meetingSpeaker.setText("");
            holder.meetingDate.setVisibility(View.GONE);
            // The first row shows the top divider and the last row the bottom one; a single item
            // shows only the top divider.
            if (position == 0) {
                holder.topDivider.setVisibility(View.VISIBLE);
                holder.bottomDivider.setVisibility(View.GONE);
            } else if (position == mMeetingList.size() - 1) {
                holder.topDivider.setVisibility(View.GONE);
                holder.bottomDivider.setVisibility(View.VISIBLE);
            } else {
                holder.topDivider.setVisibility(View.GONE);
                holder.bottomDivider.setVisibility(View.GONE);
            }
            holder.meetingTheme.setText(mMeetingList.get(position).getSubject());
            // Keeps only the text before the first underscore: "abc_12" shows as "abc".
            holder.meetingOriginator.setText("发起人: " + mMeetingList.get(position).getOriginatorName().split("_")[0]);
            holder.meetingSpeaker.setVisibility(View.VISIBLE);
            holder.meetingSpeaker.setText("主讲人: " + mMeetingList.get(position).getSpeakerDisplayName().split("_")[0]);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
            SimpleDateFormat endDate = new SimpleDateFormat("yy-MM-dd HH:mm");
            // beginTime must parse as epoch milliseconds. A null or non-numeric value throws
            // before the date is shown, so the date stays hidden from the reset above.
            String start = dateFormat.format(new Date(Long.parseLong(mMeetingList.get(position).getBeginTime())));
            holder.meetingDate.setVisibility(View.VISIBLE);
            holder.meetingDate.setText(mMeetingList.get(position).getBeginTimeStr() + "-" + mMeetingList.get(position).getEndTimeStr());
        } catch (Exception e) {
            // Only prints the error. The row keeps whatever was set before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public NotStartedMeetingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent applies the root's layout_ attributes in this item layout.
        View view = LayoutInflater.from(context).inflate(R.layout.workbench_item_not_started_meeting, parent, false);

        return new NotStartedMeetingHolder(view);
    }

    /**
     * Caches child views for a not-started row. The divider ids differ from those used in
     * GoMeetingAdapter's row layout.
     */
    class NotStartedMeetingHolder extends RecyclerView.ViewHolder {
        TextView meetingTheme;
        TextView meetingDate;
        TextView meetingOriginator;
        /**
         * Here the enter view is a TextView, whereas GoMeetingAdapter's layout uses an ImageView
         * under the same id.
         */
        TextView enterRoom;
        TextView meetingSpeaker;
        LinearLayout editorLL;
        LinearLayout deleteLL;
        RelativeLayout contentRL;
        View topDivider,bottomDivider;

        NotStartedMeetingHolder(View itemView) {
            super(itemView);
            meetingTheme = itemView.findViewById(R.id.tv_meeting_theme);
            meetingDate = itemView.findViewById(R.id.tv_meeting_open_date);
            meetingOriginator = itemView.findViewById(R.id.tv_meeting_originator);
            meetingSpeaker = itemView.findViewById(R.id.tv_meeting_speaker);
            enterRoom = itemView.findViewById(R.id.tv_meeting_enter_common_room);
            contentRL = itemView.findViewById(R.id.item_surface_rl);
            topDivider = itemView.findViewById(R.id.item_not_started_top_divider);
            bottomDivider = itemView.findViewById(R.id.item_not_started_bottom_divider);
        }
    }
}
