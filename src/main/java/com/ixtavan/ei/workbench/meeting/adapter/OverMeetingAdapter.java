/*
 * Shows finished meetings as RecyclerView rows with subject, originator, speaker, time range and a
 * status icon. The list, context and AdapterListener come from the MeetingAdapter superclass.
 * onCreateViewHolder inflates a row, and OverMeetingHolder looks up its views once.
 * onBindViewHolder then fills those views for each position. Tapping the status icon hands that
 * meeting's id to adapterListener.startOverMeeting.
 */
package com.ixtavan.ei.workbench.meeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.workbench.R;
import com.ixtavan.ei.workbench.meeting.view.AdapterListener;
import com.ixtavan.ei.workbench.meeting.viewmodel.VideoMeetingViewModel;
import com.ixtavan.ei.workbench.meeting.vo.MeetingMessageModel;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OverMeetingAdapter extends MeetingAdapter<OverMeetingAdapter.OverMeetingHolder>{
    private OnItemClickListener itemClickListener;

    public OverMeetingAdapter(Context context, List<MeetingMessageModel> meetingList, VideoMeetingViewModel mViewModel,AdapterListener adapterListener) {
        super(context, meetingList,mViewModel,adapterListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows until a list is supplied.
        return mMeetingList==null?0:mMeetingList.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }
    @Override
    public void onBindViewHolder(@NonNull OverMeetingHolder holder,final int position) {

         // Any failure while binding is printed and reported to Bugly instead of crashing the
         // list: a null name, a non-numeric time or a bad index. The row then keeps whatever
         // values were already set, which may come from a recycled row.
         try {
             holder.meetingTheme.setText(mMeetingList.get(position).getSubject());
             // Only the text before the first underscore is shown after the label, so an
             // originator name "abc_123" shows as "abc". A name with no underscore is shown whole.
             holder.meetingOriginator.setText("发起人:" +mMeetingList.get(position).getOriginatorName().split("_")[0]);
             holder.meetingSpeaker.setText("主讲人:" +mMeetingList.get(position).getSpeakerDisplayName().split("_")[0]);
            // Both formatters use the device's default locale and time zone. The begin and end
            // times are epoch milliseconds held as strings and parsed with Long.parseLong. The end
            // part shows only hours and minutes, joined to the full begin stamp by a dash.
            SimpleDateFormat sdfOpen = new SimpleDateFormat("yy-MM-dd HH:mm");
            SimpleDateFormat sdfEnd = new SimpleDateFormat("HH:mm");

            holder.meetingDate.setText(sdfOpen.format(new Date(Long.parseLong(mMeetingList.get(position).getBeginTime()))) + "-" +
                    sdfEnd.format(new Date(Long.parseLong(mMeetingList.get(position).getEndTime()))));
             // With playback the icon is the play image and is enabled. Otherwise it shows the
             // finished image and is disabled.
             if (mMeetingList.get(position).isHasPlayback()) {
                 holder.meetingStatusIv.setImageResource(R.drawable.workbench_ic_meeting_play);
                 holder.meetingStatusIv.setEnabled(true);

             } else {
                 holder.meetingStatusIv.setImageResource(R.drawable.workbench_ic_meeting_finish);
                 holder.meetingStatusIv.setEnabled(false);

             }
             // The first row gets only the top divider, the last row only the bottom one, and
             // middle rows neither. With a single row, position 0 matches the first branch, so it
             // shows just the top divider.
             if(position==0){
                 holder.topDivider.setVisibility(View.VISIBLE);
                 holder.bottomDivider.setVisibility(View.GONE);
             }else if(position==mMeetingList.size()-1){
                 holder.topDivider.setVisibility(View.GONE);
                 holder.bottomDivider.setVisibility(View.VISIBLE);
             }else {
                 holder.topDivider.setVisibility(View.GONE);
                 holder.bottomDivider.setVisibility(View.GONE);
             }
             // The listener is set again on every bind because holders are recycled. It reads the
             // id at the position captured when this row was bound.
             holder.meetingStatusIv.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if(adapterListener!=null){
                         adapterListener.startOverMeeting(mMeetingList.get(position).getId());
                     }
                 }
             });
         }catch (Exception e){
             e.printStackTrace();
             CrashReport.postCatchedException(e);
         }

    }

    @NonNull
    @Override
    public OverMeetingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout params are resolved.
        return new OverMeetingHolder(LayoutInflater.from(context).inflate(R.layout.workbench_item_over_meeting_room, parent, false));
    }


    /**
     * Caches the row's child views so binding does no repeated findViewById lookups.
     */
    class OverMeetingHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemContainerRl;
        TextView meetingTheme;
        TextView meetingSpeaker;
        TextView meetingOriginator;
        TextView meetingDate;
        ImageView meetingStatusIv;
        View topDivider;
        View bottomDivider;

        public OverMeetingHolder(@NonNull View itemView) {
            super(itemView);
            itemContainerRl=itemView.findViewById(R.id.item_surface_rl);
            meetingTheme = itemView.findViewById(R.id.tv_over_meeting_theme);
            meetingOriginator = itemView.findViewById(R.id.tv_over_meeting_originator);
            meetingSpeaker = itemView.findViewById(R.id.tv_over_meeting_speaker);
            meetingDate = itemView.findViewById(R.id.tv_over_meeting_open_date);
            meetingStatusIv=itemView.findViewById(R.id.item_over_meeting_room_status_iv);
            topDivider=itemView.findViewById(R.id.item_over_top_divider);
            bottomDivider=itemView.findViewById(R.id.item_over_bottom_divider);

        }
    }
    public interface OnItemClickListener{
        void onClick(String meetingId);
    }
}
